/*
 * Gathers five vertical scales that tune the conversion of a bezier mesh into a point mesh:
 * density, scale factor, resolution and two split counts. Density and scale are read as doubles,
 * and the other three are truncated to int when read.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class BezierScaleGroup extends VerticalScaleGroup
{
	public BezierScaleGroup(Composite parent, String label, double factor, double density, double scale, int bezResolution, int minSplits, int maxSplits, int maxDensity, int maxScale, int maxBezResolution, int maxMinSplits, int maxMaxSplits, int length, boolean fillVertical)
	{
		// Density and scale pass -factor to linear, while the three integer settings pass -1, each
		// paired with its maximum. The resolution's upper int is maxBezResolution - 1, so a
		// maximum of 10 gives 9. The other four scales use their maximum unchanged.
		super(parent, label, new String[] {"Density (number of mesh-points per\n1 pixel distance of two bezier-mesh\ndefinition points)", "Scale factor", "Resolution for bezier to point mesh conversion (no conversion is done for values < 2)", "How many times each segment should be split up into 2x2 smaller segments?", "How many times segments connected to \"irregular\" points should be split up?" }, Icons.getSWTImages(parent.getDisplay(), "density_focus.png", "scale_focus.png", "density_focus.png", "split_focus.png", "split_focus.png"), new double[] {density, scale, bezResolution, minSplits, maxSplits}, new Function[] {linear(-factor, maxDensity), linear(-factor, maxScale), linear(-1, maxBezResolution), linear(-1, maxMinSplits), linear(-1, maxMaxSplits) }, new int[] {0, 0, 0, 0, 0 } , new int[] { maxDensity, maxScale, maxBezResolution - 1, maxMinSplits, maxMaxSplits }, new int[] { 512, 512, 512, 512, 512 }, new int[] {length, length, length, length, length}, fillVertical);
	}

	public double getDensity()
	{
		return getValue(0);
	}
	
	public double getScaleFactor()
	{
		return getValue(1);
	}
	
	public int getBezierResolution()
	{
		return (int)getValue(2);
	}
	
	public int getMinSplits()
	{
		return (int)getValue(3);
	}
	
	public int getMaxSplits()
	{
		return (int)getValue(4);
	}
}

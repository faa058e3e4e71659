/*
 * Holds a single vertical scale for the 100%-level, an integer read back by truncating the stored
 * double.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class DWTScaleGroup extends VerticalScaleGroup
{
	public DWTScaleGroup(Composite parent, String label, int level100Percent, int length, boolean fillVertical)
	{
		// Only index 0 is given a value, an icon and a function, with 255 passed both to linear
		// and as the upper int.
		super(parent, label, new String[] { "100%-level", "delta", "radius", "levels" }, Icons.getSWTImages(parent.getDisplay(), "percent_focus.png"), new double[] { level100Percent }, new Function[] { linear(-1, 255) }, new int[] { 0 } , new int[] { 255 }, new int[] { 512 }, new int[] { length }, fillVertical);
	}
	
	public int get100PercentLevel()
	{
		return (int)getValue(0);
	}
}

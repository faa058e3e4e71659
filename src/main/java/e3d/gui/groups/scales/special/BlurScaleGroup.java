/*
 * Offers three vertical integer scales for a blur: maximum color delta, radius and number of
 * levels, each cast to int when read.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class BlurScaleGroup extends VerticalScaleGroup
{
	public BlurScaleGroup(Composite parent, String label, int blurMaxColorDelta, int blurRadius, int blurLevels, int length, boolean fillVertical)
	{
		// Levels is the only scale with a lower int of 1 rather than 0, and its linear offset of
		// 11 sits one above its upper int of 10. Delta and radius use 255 and 20 for both.
		super(parent, label, new String[] { "delta", "radius", "levels" }, Icons.getSWTImages(parent.getDisplay(), "delta_focus.png", "radius_focus.png", "levels_focus.png"), new double[] { blurMaxColorDelta, blurRadius, blurLevels }, new Function[] { linear(-1, 255), linear(-1, 20), linear(-1, 11) }, new int[] { 0, 0, 1 } , new int[] { 255, 20, 10 }, new int[] { 512, 512, 512 }, new int[] { length, length, length }, fillVertical);
	}
	
	public int getBlurMaxDelta()
	{
		return (int)getValue(0);
	}
	
	public int getBlurRadius()
	{
		return (int)getValue(1);
	}
	
	public int getBlurLevels()
	{
		return (int)getValue(2);
	}
}

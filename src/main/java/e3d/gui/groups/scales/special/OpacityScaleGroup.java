/*
 * Wraps a single horizontal opacity scale that callers read and write as a double through index 0,
 * although the constructor takes an int start value.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.HorizontalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class OpacityScaleGroup extends HorizontalScaleGroup
{
	public OpacityScaleGroup(Composite parent, String label, int opacity, int length, boolean fillHorizontal)
	{
		// linear is given -10 and 10, and the scale gets 0 and 10 as its int pair.
		super(parent, label, new String[] { "Opacity" }, Icons.getSWTImages(parent.getDisplay(), "opacity_focus.png"), new double[] {opacity}, new Function[] {linear(-10,10)}, new int[] {0} , new int[] {10}, new int[] {256}, new int[] {length}, fillHorizontal);
	}

	public double getOpacity()
	{
		return getValue(0);
	}
	
	public void setOpacity(double opacity)
	{
		setValue(0, opacity);
	}
}

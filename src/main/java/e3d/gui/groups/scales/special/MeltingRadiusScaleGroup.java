/*
 * Wraps a single horizontal scale for the melting radius, read and written through index 0.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.HorizontalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class MeltingRadiusScaleGroup extends HorizontalScaleGroup
{
	public MeltingRadiusScaleGroup(Composite parent, String label, double radius, int length, boolean fillHorizontal)
	{
		// linear is given -100 and 100, and the scale gets 0 and 100 as its int pair.
		super(parent, label, new String[] { "Radius where points/needles are melted together" }, Icons.getSWTImages(parent.getDisplay(), "radius_focus.png"), new double[] {radius}, new Function[] {linear(-100,100)}, new int[] {0} , new int[] {100}, new int[] {256}, new int[] {length}, fillHorizontal);
	}

	public double getRadius()
	{
		return getValue(0);
	}
	
	public void setRadius(double radius)
	{
		setValue(0, radius);
	}
}

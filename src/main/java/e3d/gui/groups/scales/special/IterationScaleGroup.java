/*
 * Presents three vertical scales for an iterative computation: a maximum iteration count read as
 * int, and a bail-out and a smoothing distance read as doubles.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class IterationScaleGroup extends VerticalScaleGroup
{
	public IterationScaleGroup(Composite parent, String label, int maxIter, double bailOut, double dist, int length, boolean fillVertical)
	{
		// Each scale's upper int equals linear's second argument (200, 40 and 100), while the
		// first arguments are -0.2, -10 and -10.
		super(parent, label, new String[] { "max. number of iterations", "bail-out (0 means +Infinity)", "distance (smoothing radius in [px])" }, Icons.getSWTImages(parent.getDisplay(), "max_focus.png", "radius_focus.png", "distance_focus.png"), new double[] { maxIter, bailOut, dist }, new Function[] { linear(-0.2, 200), linear(-10, 40), linear(-10, 100) }, new int[] { 0, 0, 0 } , new int[] { 200, 40, 100 }, new int[] { 512, 512, 512 }, new int[] { length, length, length }, fillVertical);
	}
	
	public int getMaxIter()
	{
		return (int)getValue(0);
	}
	
	public double getBailOut()
	{
		return getValue(1);
	}
	
	public double getDistance()
	{
		return getValue(2);
	}
}

/*
 * Builds a vertical group of four scales for x, y, z and t, each seeded with its start value, and
 * reads them back by index 0 to 3, one at a time or packed into a Quaternion in x, y, z, t order.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.numbers.Quaternion;

import org.eclipse.swt.widgets.Composite;

public class XYZTScaleGroup extends VerticalScaleGroup
{
	public XYZTScaleGroup(Composite parent, String label, double factor, double x, double y, double z, double t, int minX, int minY, int minZ, int minT, int maxX, int maxY, int maxZ, int maxT, int length, boolean fillVertical)
	{
		// x and y pass factor with the negated minimum to linear, while z and t pass the negated
		// factor with their maximum. Each upper int is the span max - min, so minZ = -10 and maxZ
		// = 30 give 40.
		super(parent, label, new String[] { "x", "y", "z", "t" }, Icons.getSWTImages(parent.getDisplay(), "x_focus.png", "y_focus.png", "z_focus.png", "t_focus.png"), new double[] {x, y, z, t}, new Function[] {linear(factor, -minX), linear(factor, -minY), linear(-factor, maxZ), linear(-factor, maxT) }, new int[] {0, 0, 0, 0 } , new int[] { maxX - minX, maxY - minY, maxZ - minZ, maxT - minT }, new int[] { 256, 512, 512, 512 }, new int[] {length, length, length, length}, fillVertical);
	}

	public double getX()
	{
		return getValue(0);
	}

	public double getY()
	{
		return getValue(1);
	}

	public double getZ()
	{
		return getValue(2);
	}

	public double getT()
	{
		return getValue(3);
	}

	public Quaternion getXYZT()
	{
		return new Quaternion(getX(), getY(), getZ(), getT());
	}
}

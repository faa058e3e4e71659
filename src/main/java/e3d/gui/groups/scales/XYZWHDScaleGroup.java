/*
 * Builds a vertical group of six scales for a box's corner x, y, z and its width, height and
 * depth, and turns the current values into an E3DBoundingBox whose far corner is each coordinate
 * plus its matching size.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.visualization.util.E3DBoundingBox;

import org.eclipse.swt.widgets.Composite;

public class XYZWHDScaleGroup extends VerticalScaleGroup
{
	public XYZWHDScaleGroup(Composite parent, String label, double factor, double x, double y, double z, double w, double h, double d, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int width, int height, int depth, int length, boolean fillVertical)
	{
		// Only x and width pass the positive factor to linear, with -minX and 0. The others pass
		// the negated factor with their maximum or their size. Width, height and depth serve
		// directly as the upper ints of the size scales.
		super(parent, label, new String[] { "x (left)", "y (top)", "z (front)", "width", "height", "depth" }, Icons.getSWTImages(parent.getDisplay(), "x_focus.png", "y_focus.png", "z_focus.png", "width_focus.png", "height_focus.png", "depth_focus.png"), new double[] {x, y, z, w, h, d}, new Function[] {linear(factor, -minX), linear(-factor, maxY), linear(-factor, maxZ), linear(factor, 0), linear(-factor, height), linear(-factor, depth) }, new int[] {0, 0, 0, 0, 0, 0 } , new int[] { maxX - minX, maxY - minY, maxZ - minZ, width, height, depth }, new int[] { 256, 512, 512, 256, 512, 512 }, new int[] {length, length, length, length, length, length}, fillVertical);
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

	public double getWidth()
	{
		return getValue(3);
	}
	
	public double getHeight()
	{
		return getValue(4);
	}
	public double getDepth()
	{
		return getValue(5);
	}
	
	public E3DBoundingBox getBounds()
	{
		// Each far corner is the coordinate plus its size, so x = 10 and width = 5 give a box
		// spanning 10 to 15 on that axis.
		return new E3DBoundingBox(getX(), getY(), getZ(), getX() + getWidth(), getY() + getHeight(), getZ() + getDepth());
	}
}

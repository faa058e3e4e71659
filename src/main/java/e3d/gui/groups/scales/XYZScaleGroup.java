/*
 * Three scales for x, y and z, with value getters and a silent setXYZ. x and y use linear(factor,
 * -min), so selection 0 shows min/factor; with factor 10 and minX -50, an x of 2.5 selects 75. z
 * uses a negative factor, so selection 0 shows maxZ/factor.
 */
package e3d.gui.groups.scales;

import e3d.euclidean.E3DVector;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class XYZScaleGroup extends VerticalScaleGroup {
	public XYZScaleGroup(
		Composite parent, String text, double factor, double x, double y, double z,
			int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int length,
				boolean fillVertical) {
		super(
			parent, text, new String[]{
					"x",
					"y",
					"z",
			},
			Icons.getSWTImages(parent.getDisplay(), "x_focus.png", "y_focus.png", "z_focus.png"),
				new double[]{x, y, z}, new Function[]{
								linear(factor, -minX),
								linear(factor, -minY),
								linear(-factor, maxZ)
							}, new int[3], new int[]{maxX-minX, maxY-minY, maxZ-minZ},
				new int[]{256, 512, 512}, new int[]{length, length, length}, fillVertical);
	}

	public double getX(){return getValue(0);}
	public double getY(){return getValue(1);}
	public double getZ(){return getValue(2);}
	public E3DVector getXYZ(){return new E3DVector(getX(), getY(), getZ());}
	/**
	 * Sets each coordinate through setValue, so no listener is notified.
	 */
	public void setXYZ(double x, double y, double z){
		setValue(0, x);
		setValue(1, y);
		setValue(2, z);
	}
}

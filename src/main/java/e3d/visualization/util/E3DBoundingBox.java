/*
 * Axis-aligned box kept as public min/max fields, with size, center and bounding-sphere radius
 * computed on demand.
 */
package e3d.visualization.util;

import e3d.euclidean.E3DVector;

public class E3DBoundingBox {

	public double x0, x1, y0, y1, z0, z1;
	
	public E3DBoundingBox() {
	}
	
	/**
	 * Maps left/right to x0/x1, top/bottom to y0/y1 and front/back to z0/z1; a reversed pair makes
	 * that size negative.
	 */
	public E3DBoundingBox(double left, double top, double front, double right, double bottom, double back) {
		this.x0 = left;
		this.x1 = right;
		this.y0 = top;
		this.y1 = bottom;
		this.z0 = front;
		this.z1 = back;
	}
	
	public double width() {
		return x1 - x0;
	}

	public double height() {
		return y1 - y0;
	}

	public double depth() {
		return z1 - z0;
	}
	
	public E3DVector center() {
		return new E3DVector((x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2);
	}
	
	/**
	 * Half the space diagonal; a 2 by 3 by 6 box gives sqrt(4 + 9 + 36) / 2 = 3.5.
	 */
	public double radius() {
		double w = x1 - x0;
		double h = y1 - y0;
		double d = z1 - z0;
		return Math.sqrt(w * w + h * h + d * d) / 2;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("BOUNDS: (").append(x0).append(", ").append(y0).append(", ").append(z0).append(") - (").append(x1).append(", ").append(y1).append(", ").append(z1).append(")").toString();
	}
	
}

/*
 * Precomputes cell borders and cell centers along each axis of a grid of size cells between two
 * corner coordinates, by recursive halving. Border i is the low edge of cell i, and border size is
 * the upper bound. One extra border and one extra center past the end hold +infinity, so lookups
 * just beyond the grid return infinity rather than going out of range. The toggled views share the
 * same arrays with two axes swapped.
 */
package e3d.visualization.space;

import e3d.visualization.util.E3DBoundingBox;

public final class Coords {

	private static final class XYZ {

		private final double x[];
		private final double y[];
		private final double z[];

		private XYZ(int size) {
			this.x = new double[size];
			this.y = new double[size];
			this.z = new double[size];
		}

		private XYZ(double x[], double y[], double z[]) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

	}

	private final XYZ borders;
	private final XYZ centers;

	protected Coords(E3DBoundingBox bounds, int size) {
		this(bounds.x0, bounds.y0, bounds.z0, bounds.x1, bounds.y1, bounds.z1, size);
	}

	protected Coords(double x1, double y1, double z1, double x2, double y2, double z2, int size) {

		// Holds size+1 borders for size cells plus a +infinity sentinel; centers need one per cell
		// plus the sentinel.
		this.borders = new XYZ(size + 2);
		this.centers = new XYZ(size + 1);
		this.borders.x[0] = x1;
		this.borders.y[0] = y1;
		this.borders.z[0] = z1;
		this.borders.x[size] = x2;
		this.borders.y[size] = y2;
		this.borders.z[size] = z2;
		this.borders.x[size + 1] = Double.POSITIVE_INFINITY;
		this.borders.y[size + 1] = Double.POSITIVE_INFINITY;
		this.borders.z[size + 1] = Double.POSITIVE_INFINITY;
		// center of an element outside of this space is +infinity
		this.centers.x[size] = Double.POSITIVE_INFINITY;
		this.centers.y[size] = Double.POSITIVE_INFINITY;
		this.centers.z[size] = Double.POSITIVE_INFINITY;

		// Fills the interior borders and the centers from the two outer borders set above.
		divide(0, size);
	}

	private Coords(XYZ borders, XYZ centers) {
		this.borders = borders;
		this.centers = centers;
	}

	final Coords getXZToggled() {
		// Swaps the x and z arrays by reference, so the new Coords reads the same values with
		// those axes exchanged and copies nothing.
		final XYZ borders2 = new XYZ(borders.z, borders.y, borders.x);
		final XYZ centers2 = new XYZ(centers.z, centers.y, centers.x);
		return new Coords(borders2, centers2);
	}

	final Coords getYZToggled() {
		final XYZ borders2 = new XYZ(borders.x, borders.z, borders.y);
		final XYZ centers2 = new XYZ(centers.x, centers.z, centers.y);
		return new Coords(borders2, centers2);
	}

	final Coords getXYToggled() {
		final XYZ borders2 = new XYZ(borders.y, borders.x, borders.z);
		final XYZ centers2 = new XYZ(centers.y, centers.x, centers.z);
		return new Coords(borders2, centers2);
	}

	public double x1() {
		return borders.x[0];
	}

	public double y1() {
		return borders.y[0];
	}

	public double z1() {
		return borders.z[0];
	}

	public double x2() {
		// length - 2 skips the sentinel, giving the upper bound stored at index size.
		return borders.x[borders.x.length - 2];
	}

	public double y2() {
		return borders.y[borders.y.length - 2];
	}

	public double z2() {
		return borders.z[borders.z.length - 2];
	}

	public double x1(int i) {
		return borders.x[i];
	}

	public double y1(int j) {
		return borders.y[j];
	}

	public double z1(int k) {
		return borders.z[k];
	}

	public double x2(int i) {
		// The upper edge of cell i is the lower edge of cell i+1; for i = size this is the
		// +infinity sentinel.
		return borders.x[i + 1];
	}

	public double y2(int j) {
		return borders.y[j + 1];
	}

	public double z2(int k) {
		return borders.z[k + 1];
	}

	public double x(int i) {
		return centers.x[i];
	}

	public double y(int j) {
		return centers.y[j];
	}

	public double z(int k) {
		return centers.z[k];
	}

	private void divide(int a, int n) {
		// Sets the midpoint border of span a..a+n, then halves both sides; a span of two cells
		// also fills both centers. With size 4 over 0..8, borders become 0,2,4,6,8 and centers
		// 1,3,5,7.
		int m = n >> 1;
		int b = a + m;
		int c = a + n;
		borders.x[b] = (borders.x[a] + borders.x[c]) / 2;
		borders.y[b] = (borders.y[a] + borders.y[c]) / 2;
		borders.z[b] = (borders.z[a] + borders.z[c]) / 2;

		if (m > 1) {
			divide(a, m);
			divide(b, m);
		} else {
			centers.x[a] = (borders.x[a] + borders.x[b]) / 2;
			centers.y[a] = (borders.y[a] + borders.y[b]) / 2;
			centers.z[a] = (borders.z[a] + borders.z[b]) / 2;

			centers.x[b] = (borders.x[b] + borders.x[c]) / 2;
			centers.y[b] = (borders.y[b] + borders.y[c]) / 2;
			centers.z[b] = (borders.z[b] + borders.z[c]) / 2;
		}
	}

}

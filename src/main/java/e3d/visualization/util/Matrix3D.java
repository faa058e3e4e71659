package e3d.visualization.util;

import e3d.utils.ArrayFactory;
import e3d.utils.ObjectFactory;

/**
 *
 *
 * See if we need a way to perform vectorial actions: transpost, det, multiply
 * by vector, etc.
 */
public class Matrix3D<V> extends Matrix2D<V> {

	/**
	 * depth is a double used only to map z into the domain. The elements stay the width * height
	 * cells of Matrix2D.
	 */
	protected double depth, front /* the left of z */, back/* the right of z */;

	public Matrix3D(ArrayFactory<V> arrayFactory, ObjectFactory<V> valueFactory) {
		super(arrayFactory, valueFactory);
	}

	public Matrix3D(Matrix3D<V> matrix) {
		super(matrix);
		this.front = matrix.front;
		this.back = matrix.back;
		this.depth = matrix.depth;
	}

	/**
	 * front and back stay 0 here, so zZoom() and z() divide by zero until setBounds is called.
	 */
	public Matrix3D(int width, int height, double depth, ArrayFactory<V> arrayFactory, ObjectFactory<V> valueFactory) {
		super(width, height, arrayFactory, valueFactory);
		this.depth = depth;
	}

	@Override
	public Matrix3D<V> clone() {
		return new Matrix3D<>(this);
	}

	/**
	 * Only depth is reset here; front and back keep their values.
	 */
	@Override
	public void clear() {
		super.clear();
		this.depth = 0;
	}

	/**
	 * Resizes the matrix
	 *
	 * @param width
	 * @param height
	 * @param depth
	 */
	public void setSize(int width, int height, double depth) {
		super.setSize(width, height);
		this.depth = depth;
	}

	/**
	 * @see Matrix2D#setBounds(double, double, double, double)
	 * @param left
	 * @param top
	 * @param front
	 * @param right
	 * @param bottom
	 * @param back
	 */
	public void setBounds(double left, double top, double front, double right, double bottom, double back) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.front = front;
		this.back = back;
	}

	/**
	 * @see Matrix2D#setBounds(double, double, double, double)
	 * @param boundingBox
	 */
	public void setBounds(E3DBoundingBox boundingBox) {
		this.left = boundingBox.x0;
		this.right = boundingBox.x1;
		this.top = boundingBox.y0;
		this.bottom = boundingBox.y1;
		this.front = boundingBox.z0;
		this.back = boundingBox.z1;
	}

	public double front() {
		return this.front;
	}

	public double back() {
		return this.back;
	}

	/**
	 * Depth units per domain unit, e.g. depth 50 over front 0 to back 5 gives 10.
	 */
	public double zZoom() {
		return this.depth / (this.back - this.front);
	}

	public double zZoom(double z) {
		return z / this.zZoom() + this.front();
	}

	public void setDepth(double dep) {
		this.depth = dep;
	}

	public double depth() {
		return this.depth;
	}

	/**
	 * This method returns the z value that corresponds to <i>z</i> in the
	 * matrix domain.
	 *
	 * @param z
	 *            a real value between this.front and this.back.
	 * @return the corresponding z position in the matrix.
	 */
	protected double z(double z) {
		// Unlike x() and y(), the result is not truncated, e.g. z 2.5 with the values above gives
		// 25.0.
		return (z - this.front) / (this.back - this.front) * this.depth;
	}

	// Do not add y() and x() methods.

}

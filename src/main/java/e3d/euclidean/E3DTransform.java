package e3d.euclidean;

/**
 * A 4x4 affine placement, stored row by row as Java 3D's Transform3D takes it
 */
public class E3DTransform {

	protected final double[] matrix = new double[16];

	/**
	 * The identity
	 */
	public E3DTransform() {
		matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
	}

	public E3DTransform(E3DTransform transform) {
		System.arraycopy(transform.matrix, 0, matrix, 0, 16);
	}

	/**
	 * The matrix itself (16 values, row by row), so changing it changes this transform
	 */
	public double[] getMatrix() {
		return matrix;
	}

	/**
	 * Becomes a pure translation by delta
	 */
	public void setToTranslation(E3DVector delta) {
		java.util.Arrays.fill(matrix, 0);
		matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
		matrix[3] = delta.x;
		matrix[7] = delta.y;
		matrix[11] = delta.z;
	}

	/**
	 * Sets the linear part to the rotation by angle (radians) about axis; the translation stays
	 */
	public void setRotation(E3DVector axis, double angle) {
		final double length = axis.length();
		final double x = axis.x / length, y = axis.y / length, z = axis.z / length;
		final double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		matrix[0] = t * x * x + c;
		matrix[1] = t * x * y - s * z;
		matrix[2] = t * x * z + s * y;
		matrix[4] = t * x * y + s * z;
		matrix[5] = t * y * y + c;
		matrix[6] = t * y * z - s * x;
		matrix[8] = t * x * z - s * y;
		matrix[9] = t * y * z + s * x;
		matrix[10] = t * z * z + c;
	}

	/**
	 * Applies the linear part to the normal, in place
	 */
	public void transformNormal(E3DVector normal) {
		normal.set(matrix[0] * normal.x + matrix[1] * normal.y + matrix[2] * normal.z,
				matrix[4] * normal.x + matrix[5] * normal.y + matrix[6] * normal.z,
				matrix[8] * normal.x + matrix[9] * normal.y + matrix[10] * normal.z);
	}
}

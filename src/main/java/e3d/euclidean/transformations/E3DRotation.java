/*
 * Rotates points in place about the x axis and then the y axis, storing cosine and sine pairs
 * instead of angles; the default constructor gives the identity and set derives both pairs from a
 * view direction.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DRotation extends E3DTransformation {
	
	// rotation around the x axis (elevation)
	public double cosX, sinX;
	
	// rotation around the y axis (azimuth)
	public double cosY, sinY;

	public E3DRotation() {
		cosX = 1;
		sinX = 0;
		cosY = 1;
		sinY = 0;
	}

	public E3DRotation(E3DRotation rotation) {
		set(rotation);
	}
	
	public E3DRotation(E3DVector viewPoint, boolean revertX, boolean revertY, boolean revertZ) {
		set(viewPoint, revertX, revertY, revertZ);
	}

	public void set(E3DRotation rotation) {
		cosX = rotation.cosX;
		sinX = rotation.sinX;
		cosY = rotation.cosY;
		sinY = rotation.sinY;
	}
	
	public void set(E3DVector viewPoint, boolean revertX, boolean revertY, boolean revertZ) {
		E3DVector vector = new E3DVector(viewPoint);
		// The flips act on a copy: x and y are negated unless their revert flag is set, z only
		// when revertZ is set.
		if (!revertX) {
			vector.x = -vector.x;
		}
		if (!revertY) {
			vector.y = -vector.y;
		}
		if (revertZ) {
			vector.z = -vector.z;
		}
		// The y pair turns the vector into the y-z plane with non-negative z: for (3, 0, 4),
		// distXZ is 5, cosY 0.8 and sinY -0.6, and the next lines give z 5 and x 0.
		double distXZ = Math.sqrt(vector.z * vector.z + vector.x * vector.x);
		// A vector on the y axis has no x-z direction, so the identity pair avoids a division by
		// zero.
		if (distXZ == 0) {
			cosY = 1;
			sinY = 0;
		} else {
			cosY =	vector.z / distXZ;
			sinY = -vector.x / distXZ;
		}
		double z = vector.z;
		vector.z = z * cosY - vector.x * sinY;
		vector.x = z * sinY + vector.x * cosY;
		// The x pair likewise turns the y-z result onto the positive z axis.
		double distYZ = Math.sqrt(vector.y * vector.y + vector.z * vector.z);
		if (distYZ == 0) {
			cosX = 1;
			sinX = 0;
		} else {
			cosX =	vector.z / distYZ;
			sinX = -vector.y / distYZ;
		}
	}

	@Override
	public void transform(E3DVector point) {
		double z = point.z;
		point.z = z * cosX - point.y * sinX;
		point.y = z * sinX + point.y * cosX;
		z = point.z;
		point.z = z * cosY - point.x * sinY;
		point.x = z * sinY + point.x * cosY;
	}
}

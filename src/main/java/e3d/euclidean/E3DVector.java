package e3d.euclidean;

import e3d.utils.MathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A 3D vector
 */
public class E3DVector implements Cloneable {
	/** x-coordinate */
	public double x;
	/** y-coordinate */
	public double y;
	/** z-coordinate */
	public double z;

	public E3DVector() {
	}

	/**
	 * creates a vector from scalar values (diagonal of a cube)
	 * 
	 * @param xyz
	 *            x=y=z
	 */
	public E3DVector(final double xyz) {
		this.set(xyz);
	}

	/**
	 * creates a vector from another vector
	 * 
	 * @param vector
	 *            the vector to copy
	 */
	public E3DVector(final E3DVector vector) {
		this.set(vector);
	}

	/**
	 * Copies the vector and rescales it to length; a zero vector leads to NaN coordinates.
	 */
	public E3DVector(final E3DVector vector, final double length) {
		this.set(vector, length);
	}

	/**
	 * creates a vector from three coordinates (x, y, z)
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @param z
	 *            z coordinate
	 */
	public E3DVector(final double x, final double y, final double z) {
		this.set(x, y, z);
	}

	/**
	 * creates a vector that is the sum of list of vectors
	 * 
	 * @param summands
	 *            vector array
	 */
	public E3DVector(final E3DVector... summands) {
		// A call with exactly one vector resolves to the copy constructor, since Java prefers the
		// non-varargs overload.
		this.set(summands);
	}
	/**
	 * create a copy of the vector
	 */
	
	@Override
	public E3DVector clone() {
    	return new E3DVector(this);
	}
	/**
	 * create a new vector from three coordinates
	 */
	public E3DVector clone(final double x, final double y, final double z) {
		return new E3DVector(x,y,z);
	}
	public E3DVector clone(final double length) {
		// A copy rescaled to the given length; this vector is not changed, and a zero vector gives
		// NaN coordinates.
		return new E3DVector(this, length);
	}

	public void set(final double xyz) {
		this.x = this.y = this.z = xyz;
	}

	public void set(final E3DVector vector) {
		this.set(vector.x, vector.y, vector.z);
	}

	public void set(final E3DVector vector, final double length) {
		this.set(vector);
		this.norm(length);
	}

	public void set(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * set vector to sum of vectors
	 */
	public void set(final E3DVector... summands) {
		// Zeroing first means an empty list yields the origin. If this vector is among the
		// summands, it adds its partial sum at that point, not its old value.
		this.x = this.y = this.z = 0.0;
		this.add(summands);
	}

	public void reverse() {
		this.set(-this.x, -this.y, -this.z);
	}

	public void reverse(final E3DVector vector) {
		this.set(-vector.x, -vector.y, -vector.z);
	}

	/**
	 * The squared length of the sum is |a|²+|b|²+2a·b, so this is true only when the scalar
	 * product is positive. Perpendicular vectors, or a zero vector, give false here and in
	 * isOppose.
	 */
	public boolean isAlong(final E3DVector vector) {
		final E3DVector s = this.sum(vector);
		if (s.squareLength() > this.squareLength() + vector.squareLength()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the scalar product is negative, by the same identity as isAlong.
	 */
	public boolean isOppose(final E3DVector vector) {
		final E3DVector s = this.sum(vector);
		if (s.squareLength() < this.squareLength() + vector.squareLength()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reverses this vector when its scalar product with the given one is negative. A zero product
	 * leaves it unchanged.
	 */
	public void along(final E3DVector vector) {
		final E3DVector s = this.sum(vector);
		if (s.squareLength() < this.squareLength() + vector.squareLength()) {
			this.reverse();
		}
	}

	/**
	 * Reverses this vector when the scalar product is positive. A zero product leaves it
	 * unchanged.
	 */
	public void oppose(final E3DVector vector) {
		final E3DVector s = this.sum(vector);
		if (s.squareLength() > this.squareLength() + vector.squareLength()) {
			this.reverse();
		}
	}

	/**
	 * sets the distance of the vector to a reference vector
	 * 
	 * @param ref
	 *            reference vector
	 * @param d
	 *            distance to reference vector
	 */
	public void setDist(final E3DVector ref, final double d) {
		// Skipping equal vectors avoids dividing by a zero length. Example: this (3,4,0), ref at
		// the origin and d 10 give (6,8,0). A negative d puts the point on the far side of ref.
		if (!this.equals(ref)) {
			this.substract(ref);
			this.multiplicate(d / this.length());
			this.add(ref);
		}
	}

	/**
	 * Rejects NaN and both infinities in any coordinate, which norm, division and intersection can
	 * produce.
	 */
	public boolean isValid() {
		return(	!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z) &&
				!Double.isInfinite(x) && !Double.isInfinite(y) && !Double.isInfinite(z));
	}
	
	/**
	 * cheks if this vector lays on the axes origin
	 * 
	 * @return result of the check
	 */
	public boolean isOrigin() {
		// -0.0 == 0.0 holds, so negative zeros count as the origin.
		if (this.x == 0.0 && this.y == 0.0 && this.z == 0.0) {
			return true;
		} else {
			return false;
		}
	}

	public double squareLength() {
		return (this.x * this.x) + (this.y * this.y) + (this.z * this.z);
	}

	public double length() {
		return Math.sqrt(this.squareLength());
	}

	/**
	 * returns squared distance to another vector
	 * 
	 * @param vector
	 *            reference vector
	 * @return squared distance
	 */
	public double squareDist(final E3DVector vector) {
		final double dx = this.x - vector.x;
		final double dy = this.y - vector.y;
		final double dz = this.z - vector.z;
		return (dx * dx) + (dy * dy) + (dz * dz);
	}

	/**
	 * returns squared distance to another vector
	 * 
	 * @param x
	 *            x corrdinate of the reference vector
	 * @param y
	 *            y corrdinate of the reference vector
	 * @param z
	 *            z corrdinate of the reference vector
	 * @return squared distance
	 */
	public double squareDist(final double x, final double y, final double z) {
		final double dx = this.x - x;
		final double dy = this.y - y;
		final double dz = this.z - z;
		return (dx * dx) + (dy * dy) + (dz * dz);
	}

	/**
	 * returns distance to another vector
	 * 
	 * @param vector
	 *            reference vector
	 * @return distance
	 */
	public double dist(final E3DVector vector) {
		return Math.sqrt(this.squareDist(vector));
	}

	/**
	 * returns distance to another vector
	 * 
	 * @param x
	 *            x corrdinate of the reference vector
	 * @param y
	 *            y corrdinate of the reference vector
	 * @param z
	 *            z corrdinate of the reference vector
	 * @return distance
	 */
	public double dist(final double x, final double y, final double z) {
		return Math.sqrt(this.squareDist(x, y, z));
	}

	/**
	 * normalizes the length of the vector to 1
	 * 
	 * @return old length of the vector
	 */
	public double norm() {
		// A zero vector gives 0/0 and leaves all coordinates NaN, while the returned old length is
		// 0.
		final double oldLength = this.length();
		this.divide(oldLength);
		return oldLength;
	}

	/**
	 * A negative length also flips the direction. A zero vector turns NaN, as in norm().
	 */
	public double norm(final double length) {
		final double oldLength = this.length();
		this.multiplicate(length / oldLength);
		return oldLength;
	}

	public E3DVector normalized() {
		return this.clone(1.0);
	}

	public E3DVector normalized(final double length) {
		return this.clone(length);
	}

	public void spinZ(final double alpha) {
		// x0 keeps the old x because x is overwritten before y is computed from it.
		final double x0 = this.x;
		this.x = (x0 * Math.cos(alpha)) - (this.y * Math.sin(alpha));
		this.y = (x0 * Math.sin(alpha)) + (this.y * Math.cos(alpha));
	}

	public void spinY(final double alpha) {
		// Rotates in the z-x plane. z0 keeps the old z for the x update.
		final double z0 = z;
		this.z = (z0 * Math.cos(alpha)) - (this.x * Math.sin(alpha));
		this.x = (z0 * Math.sin(alpha)) + (this.x * Math.cos(alpha));
	}

	public void spinX(final double alpha) {
		// y0 keeps the old y because the z update needs it.
		final double y0 = this.y;
		this.y = (y0 * Math.cos(alpha)) - (this.z * Math.sin(alpha));
		this.z = (y0 * Math.sin(alpha)) + (this.z * Math.cos(alpha));
	}

	/**
	 * calculates the angle between this vector and another (vectors must not be zero vectors)
	 * 
	 * @param vector
	 *            refernce vector
	 * @return angle between the vectors
	 */
	public double angle(final E3DVector vector) {
		// Math.acos returns NaN when rounding pushes the cosine past ±1. A zero vector already
		// makes the cosine NaN.
		return Math.acos(this.cosinus(vector));
	}

	/**
	 * calculates cosinus of angle between this vector and another
	 * 
	 * @param vector
	 *            refernce vector (must not be zero vector)
	 * @return cosinus
	 */
	public double cosinus(final E3DVector vector) {
		return this.scalarProduct(vector) / (this.length() * vector.length());
	}

	/**
	 * sets this vector to the intersection between a line and a plane
	 * 
	 * @param line
	 *            line
	 * @param plane
	 *            plane
	 */
	public void intersection(final E3DLine line, final E3DPlane plane) {
		// Solves n·(a + t·b) = d for t = (d − n·a)/(n·b). Example: a at the origin, b (0,0,2), n
		// (0,0,1) and d 3 give t 1.5 and the point (0,0,3). When b is parallel to the plane, n·b
		// is zero and the coordinates become infinite or NaN.
		final double t0a = plane.d - plane.n.scalarProduct(line.a);
		final double t0b = plane.n.scalarProduct(line.b);
		this.set(line.a);
		this.add(line.b.product(t0a / t0b));
	}

	/**
	 * sets this vector to the projection of a point onto a line
	 * @param point the point that should be projected onto the line
	 * @param line the line the point should be projected onto
	 */
	public void projection(final E3DVector point, final E3DLine line) {
		// The plane through the point, with the unit line direction as its normal, crosses the
		// line at the foot of the perpendicular. A zero direction gives NaN coordinates.
		final E3DVector nb = new E3DVector(line.b, 1.0);
		final double d = nb.scalarProduct(point);
		this.intersection(line, new E3DPlane(nb, d));
	}

	@Override
    public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof E3DVector)) {
			return false;
		}
		final E3DVector v = (E3DVector) object;
		if (this.x == v.x && this.y == v.y && this.z == v.z) {
			return true;
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		// Summing makes the hash independent of coordinate order, so (1,2,3) and (3,2,1) share a
		// hash. The coordinates are public and mutable, so the hash changes whenever they do.
		// Adding 0.0 turns -0.0 into 0.0, matching equals.
		return Double.valueOf(this.x + 0.0).hashCode() + Double.valueOf(this.y + 0.0).hashCode() +
				Double.valueOf(this.z + 0.0).hashCode();
	}

	/**
	 * Identity hash from Object, unaffected by coordinate changes.
	 */
	public int objectHashCode() {
		return super.hashCode();
	}

	/**
	 * adds this vector another vector
	 * 
	 * @param summand
	 *            the vector to add
	 */
	public void add(final E3DVector summand) {
		this.x += summand.x;
		this.y += summand.y;
		this.z += summand.z;
	}

	/**
	 * adds other vectors to this vector
	 * 
	 * @param summands
	 *            the vectors to add
	 */
	public void add(final E3DVector... summands) {
		for (final E3DVector summand : summands) {
			this.x += summand.x;
			this.y += summand.y;
			this.z += summand.z;
		}
	}

	public void add(final double summand) {
		this.x += summand;
		this.y += summand;
		this.z += summand;
	}

	/**
	 * A null summand leaves the vector unchanged and returns 0.0; otherwise the factor is
	 * returned.
	 */
	public double add(final double factor, final E3DVector summand) {
		if (summand != null) {
			this.x += factor * summand.x;
			this.y += factor * summand.y;
			this.z += factor * summand.z;
			return factor;
		} else {
			return 0.0;
		}
	}

	public void add(final double x, final double y, final double z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	public E3DVector sum(final E3DVector summand) {
		return this.clone(this.x + summand.x, this.y + summand.y, this.z + summand.z);
	}

	public E3DVector sum(final E3DVector... summands) {
		final E3DVector sum = this.clone();
		sum.add(summands);
		return sum;
	}

	public E3DVector sum(final double summand) {
		return this.clone(this.x + summand, this.y + summand, this.z + summand);
	}

	public E3DVector sum(final double x, final double y, final double z) {
		return this.clone(this.x + x, this.y + y, this.z + z);
	}

	public E3DVector sum(final double factor, final E3DVector summand) {
		return this.clone(this.x + (factor * summand.x), this.y + (factor * summand.y), this.z + (factor * summand.z));
	}

	/**
	 * subtracts another vector from this vector
	 * 
	 * @param v
	 *            the vector to subtract
	 */
	public void substract(final E3DVector v) {
		this.x -= v.x;
		this.y -= v.y;
		this.z -= v.z;
	}

	public void substract(final double d) {
		this.x -= d;
		this.y -= d;
		this.z -= d;
	}

	public void substract(final double x, final double y, final double z) {
		this.x -= x;
		this.y -= y;
		this.z -= z;
	}

	/**
	 * Same null handling and return value as add(factor, summand).
	 */
	public double substract(final double factor, final E3DVector summand) {
		if (summand != null) {
			this.x -= factor * summand.x;
			this.y -= factor * summand.y;
			this.z -= factor * summand.z;
			return factor;
		} else {
			return 0.0;
		}
	}

	public E3DVector diff(final E3DVector v) {
		return this.clone(this.x - v.x, this.y - v.y, this.z - v.z);
	}

	public E3DVector diff(final double d) {
		return this.clone(this.x - d, this.y - d, this.z - d);
	}

	public E3DVector diff(final double x, final double y, final double z) {
		return this.clone(this.x - x, this.y - y, this.z - z);
	}

	public E3DVector diff(final double factor, final E3DVector summand) {
		return this.clone(this.x - (factor * summand.x), this.y - (factor * summand.y), this.z - (factor * summand.z));
	}

	public void multiplicate(final E3DVector multiplicator) {
		this.x *= multiplicator.x;
		this.y *= multiplicator.y;
		this.z *= multiplicator.z;
	}

	public void multiplicate(final double multiplicator) {
		this.x *= multiplicator;
		this.y *= multiplicator;
		this.z *= multiplicator;
	}

	public void multiplicate(final double x, final double y, final double z) {
		this.x *= x;
		this.y *= y;
		this.z *= z;
	}

	public E3DVector product(final E3DVector multiplicator) {
		return this.clone(this.x * multiplicator.x, this.y * multiplicator.y, this.z * multiplicator.z);
	}

	public E3DVector product(final double x, final double y, final double z) {
		return this.clone(this.x * x, this.y * y, this.z * z);
	}

	public E3DVector product(final double multiplicator) {
		return this.clone(this.x * multiplicator, this.y * multiplicator, this.z * multiplicator);
	}

	/**
	 * divides this vector by another vector
	 * 
	 * @param divsior
	 *            the divisor vector
	 */
	public void divide(final E3DVector divsior) {
		// Component-wise. A zero divisor component gives an infinite or NaN coordinate.
		this.x /= divsior.x;
		this.y /= divsior.y;
		this.z /= divsior.z;
	}

	public void divide(final double divisor) {
		this.x /= divisor;
		this.y /= divisor;
		this.z /= divisor;
	}

	public void divide(final double x, final double y, final double z) {
		this.x /= x;
		this.y /= y;
		this.z /= z;
	}

	public E3DVector quotient(final E3DVector divisor) {
		return this.clone(this.x / divisor.x, this.y / divisor.y, this.z / divisor.z);
	}

	public E3DVector quotient(final double divisor) {
		return this.clone(this.x / divisor, this.y / divisor, this.z / divisor);
	}

	public E3DVector quotient(final double x, final double y, final double z) {
		return this.clone(this.x / x, this.y / y, this.z / z);
	}

	/**
	 * sets this vector to the vector cross product of this vector and another vector
	 * 
	 * @param v
	 *            the vector to form the vector product
	 */
	public void cross(final E3DVector v) {
		// All three components are evaluated from the old values before set runs, so the in-place
		// cross product holds.
		this.set((this.y * v.z) - (this.z * v.y), (this.z * v.x) - (this.x * v.z), (this.x * v.y) - (this.y * v.x));
	}

	/**
	 * sets this vector to the vector product of two vectors
	 * 
	 * @param u
	 *            vector 1
	 * @param v
	 *            vector 2
	 */
	public void cross(final E3DVector u, final E3DVector v) {
		// u or v may be this vector itself, for the same reason.
		this.set((u.y * v.z) - (u.z * v.y), (u.z * v.x) - (u.x * v.z), (u.x * v.y) - (u.y * v.x));
	}

	public void cross(final double x, final double y, final double z) {
		this.set((this.y * z) - (this.z * y), (this.z * x) - (this.x * z), (this.x * y) - (this.y * x));
	}

	/**
	 * returns the vector product of this vector and another vector
	 * 
	 * @param v
	 *            the vector to form the vector cross product
	 * @return vector product
	 */
	public E3DVector crossProduct(final E3DVector v) {
		return this.clone((this.y * v.z) - (this.z * v.y), (this.z * v.x) - (this.x * v.z), (this.x * v.y) - (this.y * v.x));
	}

	public double scalarProduct(final E3DVector v) {
		return (this.x * v.x) + (this.y * v.y) + (this.z * v.z);
	}

	public double scalarProduct(final double x, final double y, final double z) {
		return (this.x * x) + (this.y * y) + (this.z * z);
	}

	/**
	 * gibt arithmetisches Mittel dieses und eines anderen Vektors zurück
	 * 
	 * @param v
	 *            Vektor
	 * @return arithmetisches Mittel
	 */
	public E3DVector mean(final E3DVector v) {
		final E3DVector mean = this.clone();
		mean.add(v);
		mean.divide(2.0);
		return mean;
	}

	/**
	 * max of vectors
	 * 
	 * @param v
	 *            vector
	 * @return max{this vector,v}
	 */
	public E3DVector max(final E3DVector v) {
		final E3DVector max = this.clone();
		max.x = Math.max(this.x, v.x);
		max.y = Math.max(this.y, v.y);
		max.z = Math.max(this.z, v.z);
		return max;
	}

	/**
	 * min of vectors
	 * 
	 * @param v
	 *            Vektor
	 * @return min{this vector,v}
	 */
	public E3DVector min(final E3DVector v) {
		final E3DVector min = this.clone();
		min.x = Math.min(this.x, v.x);
		min.y = Math.min(this.y, v.y);
		min.z = Math.min(this.z, v.z);
		return min;
	}

	public double mean() {
		return (this.x + this.y + this.z) / 3.0;
	}

	public double max() {
		return MathUtils.max(this.x, this.y, this.z);
	}

	public double min() {
		return MathUtils.min(this.x, this.y, this.z);
	}

	/**
	 * mirror this vector at the normal vector of a plane
	 * 
	 * @param v
	 *            normal vector of the plane
	 */
	public void mirror(final E3DVector v) {
		// Reflects across the plane through the origin with normal v: p − 2(p·v)/|v|²·v. Example:
		// (1,2,3) with v (0,0,1) becomes (1,2,−3). A zero dot, including a zero v, leaves the
		// vector unchanged and avoids dividing by zero.
		final double dot = (v.x * this.x) + (v.y * this.y) + (v.z * this.z);
		if (dot != 0.0) {
			final double u = -2.0 * dot / v.squareLength();
			this.x += u * v.x;
			this.y += u * v.y;
			this.z += u * v.z;
		}
	}

	/**
	 * Same formula as mirror, but it returns a new vector and leaves this one unchanged.
	 */
	public E3DVector mirrored(final E3DVector v) {
		final double dot = (v.x * this.x) + (v.y * this.y) + (v.z * this.z);
		if (dot == 0.0) {
			return this.clone(this.x, this.y, this.z);
		} else {
			final double u = -2.0 * dot / v.squareLength();
			return this.clone(this.x + u * v.x, this.y + u * v.y, this.z + u * v.z);
		}
	}

	/**
	 * mirror this vector point at anpoint
	 * 
	 * @param v
	 *            point at mirror
	 */
	public void mirrorPoint(final E3DVector v) {
		// Point reflection 2v − p. Each coordinate reads only its own old value, so updating in
		// place holds.
		this.x = v.x - (this.x - v.x);
		this.y = v.y - (this.y - v.y);
		this.z = v.z - (this.z - v.z);
	}

	public E3DVector mirroredPoint(final E3DVector v) {
		return this.clone(v.x - (this.x - v.x), v.y - (this.y - v.y), v.z - (this.z - v.z));
	}

	/**
	 * Stretch 1 is a plain point reflection, 0 moves the vector onto v, and −1 leaves it
	 * unchanged. With v at the origin, stretch 2 maps (1,0,0) to (−2,0,0).
	 */
	public void mirrorPoint(final E3DVector v, final double stretch) {
		this.x = v.x - stretch * (this.x - v.x);
		this.y = v.y - stretch * (this.y - v.y);
		this.z = v.z - stretch * (this.z - v.z);
	}

	public E3DVector mirroredPoint(final E3DVector v, final double stretch) {
		return this.clone(v.x - stretch * (this.x - v.x), v.y - stretch * (this.y - v.y), v.z - stretch * (this.z - v.z));
	}

	/**
	 * returns new vector orthogonal to this vector
	 * 
	 * @return new orthogonal vector
	 */
	public E3DVector orthogonalXY() {
		// The last branch keeps x and y and picks z so the scalar product is zero. For (1,2,5) it
		// returns (1,2,−1), since 1+4−5 = 0. The result is not unit length, and only the origin
		// yields a zero vector.
		if (this.z == 0.0 && this.x == 0.0 && this.y == 0.0) {
			return this.clone(0.0, 0.0, 0.0);
		} else if (this.x == 0.0 && this.y == 0.0) {
			return this.clone(1.0, 1.0, 0.0);
		} else if (this.z == 0.0) {
			return this.clone(0.0, 0.0, 1.0);
		} else {
			return this.clone(this.x, this.y, ((this.x * this.x) + (this.y * this.y)) / -this.z);
		}
	}

	/**
	 * returns new vector orthogonal to this vector
	 * 
	 * @return new orthogonal vector
	 */
	public E3DVector orthogonalXZ() {
		// Same scheme with y solved for. (1,0,1) is used when only y is nonzero.
		if (this.z == 0.0 && this.x == 0.0 && this.y == 0.0) {
			return this.clone(0.0, 0.0, 0.0);
		} else if (this.x == 0.0 && this.z == 0.0) {
			return this.clone(1.0, 0.0, 1.0);
		} else if (this.y == 0.0) {
			return this.clone(0.0, 1.0, 0.0);
		} else {
			return this.clone(this.x, ((this.x * this.x) + (this.z * this.z)) / -this.y, this.z);
		}
	}

	/**
	 * returns new vector orthogonal to this vector
	 * 
	 * @return new orthogonal vector
	 */
	public E3DVector orthogonalYZ() {
		// Same scheme with x solved for. (0,1,1) is used when only x is nonzero.
		if (this.z == 0.0 && this.x == 0.0 && this.y == 0.0) {
			return this.clone(0.0, 0.0, 0.0);
		} else if (this.y == 0.0 && this.z == 0.0) {
			return this.clone(0.0, 1.0, 1.0);
		} else if (this.x == 0.0) {
			return this.clone(1.0, 0.0, 0.0);
		} else {
			return this.clone(((this.y * this.y) + (this.z * this.z)) / -this.x, this.y, this.z);
		}
	}

	/**
	 * Setzt diesen Vektor auf einen Vektor orthogonal zum übergebenen.
	 * 
	 * @param v
	 *            übergebener Vektor
	 */
	public void orthogonalXY(final E3DVector v) {
		// Same rule as orthogonalXY(), written into this vector. All values are computed before
		// set, so v may be this vector itself.
		if (v.z == 0.0 && v.x == 0.0 && v.y == 0.0) {
			this.set(0.0, 0.0, 0.0);
		} else if (v.x == 0.0 && v.y == 0.0) {
			this.set(1.0, 1.0, 0.0);
		} else if (v.z == 0.0) {
			this.set(0.0, 0.0, 1.0);
		} else {
			this.set(v.x, v.y, ((v.x * v.x) + (v.y * v.y)) / -v.z);
		}
	}

	/**
	 * Setzt diesen Vektor auf einen Vektor orthogonal zum übergebenen.
	 * 
	 * @param v
	 *            übergebener Vektor
	 */
	public void orthogonalXZ(final E3DVector v) {
		if (v.z == 0.0 && v.x == 0.0 && v.y == 0.0) {
			this.set(0.0, 0.0, 0.0);
		} else if (v.x == 0.0 && v.z == 0.0) {
			this.set(1.0, 0.0, 1.0);
		} else if (v.y == 0.0) {
			this.set(0.0, 1.0, 0.0);
		} else {
			this.set(v.x, ((v.x * v.x) + (v.z * v.z)) / -v.y, v.z);
		}
	}

	/**
	 * Setzt diesen Vektor auf einen Vektor orthogonal zum übergebenen.
	 * 
	 * @param v
	 *            übergebener Vektor
	 */
	public void orthogonalYZ(final E3DVector v) {
		if (v.z == 0.0 && v.x == 0.0 && v.y == 0.0) {
			this.set(0.0, 0.0, 0.0);
		} else if (v.y == 0.0 && v.z == 0.0) {
			this.set(0.0, 1.0, 1.0);
		} else if (v.x == 0.0) {
			this.set(1.0, 0.0, 0.0);
		} else {
			this.set(((v.y * v.y) + (v.z * v.z)) / -v.x, v.y, v.z);
		}
	}
	/**
	 * Locale.US fixes '.' as the decimal separator whatever the default locale is.
	 */
	private static final DecimalFormat mr_decFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * returns the coordinates formatted with two decimals
	 * 
	 * @return formatted vector
	 */
	@Override
    public String toString() {
		// Values are rounded to two decimals, so the string cannot restore the exact vector.
		synchronized (mr_decFormat) {
			return new StringBuilder("(").append(mr_decFormat.format(this.x)).append(", ").append(mr_decFormat.format(this.y))
	                .append(", ").append(mr_decFormat.format(this.z)).append(")").toString();
		}
	}
}

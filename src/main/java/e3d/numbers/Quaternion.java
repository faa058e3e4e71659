package e3d.numbers;

import e3d.euclidean.E3DVector;

/**
 * The Class Quaternion is an implementation for a 4D hypercomplex number as
 * quaternion that based on real numbers.
 */
public class Quaternion implements E3DNumber {

	/** real part of the quaternion. */
	public double r;
	/** first imaginary part of the quaternion. */
	public double i;
	/** second imaginary part of the quaternion. */
	public double j;
	/** third imaginary part of the quaternion. */
	public double k;

	////////////////

	/**
	 * Instantiates a new quaternion number (r=0, i=0, j=0, k=0).
	 */
	public Quaternion() {
		set(0, 0, 0, 0);
	}

	/**
	 * Instantiates a new quaternion number, with real number (r=a, i=0, j=0, k=0).
	 *
	 * @param a the real number
	 */
	public Quaternion(final double a) {
		set(a);
	}

	/**
	 * Instantiates a new quaternion number with another quaternion number (copy constructor).
	 *
	 * @param q the other quaternion number
	 */
	public Quaternion(final Quaternion q) {
		set(q);
	}

	/**
	 * Instantiates a new quaternion number.
	 *
	 * @param r the real part
	 * @param i the first imaginary part
	 * @param j the second imaginary part
	 * @param k the third imaginary part
	 */
	public Quaternion(final double r, final double i, final double j, final double k) {
		set(r, i, j, k);
	}

	/**
	 * Instantiates a new Quaternion number.
	 *
	 * @param a1 the real and the imaginary i part of the first complex number
	 * @param a2 the real and the imaginary i part of the second complex number
	 */
	public Quaternion(final ComplexNumber a1, final ComplexNumber a2) {
		set(a1, a2);
	}

	////////////////

	@Override
	public Quaternion clone() {
		return new Quaternion(this);
	}

	@Override
	public Quaternion origin() {
		return new Quaternion(0, 0, 0, 0);
	}

	////////////////
	
	/**
	 * Quaternion constructor for real number.
	 * 
	 * @param real Real number.
	 * @return Quaternion number for real number.
	 */
	public Quaternion quaternion(final double real) {
		// These factories ignore this and always return a new instance.
		return new Quaternion(real);
	}

	/**
	 * Quaternion constructor for a real part and three imaginary parts.
	 * 
	 * @param real Real number.
	 * @param i1 1st imaginary part.
	 * @param i2 2nd imaginary part.
	 * @param i3 3rd imaginary part.
	 * @return Quaternion number for the given parts.
	 */
	public Quaternion quaternion(final double real, final double i1, final double i2, final double i3) {
		return new Quaternion(real, i1, i2, i3);
	}

	/**
	 * Quaternion constructor for another quaternion number (copy constructor).
	 * 
	 * @param quaternion Quaternion number.
	 * @return Quaternion number for quaternion number.
	 */
	public Quaternion quaternion(final Quaternion quaternion) {
		return new Quaternion(quaternion);
	}
	
	/**
	 * Quaternion constructor for two complex numbers.
	 * 
	 * @param a1 complex number 1.
	 * @param a2 complex number 2.
	 * @return Quaternion number for two complex numbers.
	 */
	public Quaternion quaternion(final ComplexNumber a1, final ComplexNumber a2) {
		return new Quaternion(a1, a2);
	}
	
	////////////////

	@Override
	public boolean isValid() {
		// Only NaN counts as invalid. Infinite components pass.
		return !Double.isNaN(r) && !Double.isNaN(i) && !Double.isNaN(j) && !Double.isNaN(k);
	}
	
	@Override
	public void set(final E3DNumber n) {
		// Every E3DNumber argument in this class is cast to Quaternion, so any other
		// implementation throws ClassCastException.
		final Quaternion q = (Quaternion) n;
		r = q.r;
		i = q.i;
		j = q.j;
		k = q.k;
	}

	/**
	 * Sets a real number to this Quaternion.
	 * 
	 * @param a the real number of the Quaternion
	 */
	@Override
	public void set(final double a) {
		r = a;
		i = 0.0;
		j = 0.0;
		k = 0.0;
	}
	
	/**
	 * Sets a new Quaternion that based on real numbers.
	 * 
	 * @param a the new real part
	 * @param b the new first imaginary part
	 * @param c the new second imaginary part
	 * @param d the new third imaginary part
	 */
	public void set(final double a, final double b, final double c, final double d) {
		r = a;
		i = b;
		j = c;
		k = d;
	}
	
	/**
	 * Sets a new Quaternion as two Complex numbers.
	 * 
	 * @param a1 the real and the imaginary i part of the first complex number
	 * @param a2 the real and the imaginary i part of the second complex number
	 */
	public void set(final ComplexNumber a1, final ComplexNumber a2) {
		// Inverse of split1 and split2, so set(split1(), split2()) restores the quaternion.
		// Example: (1,2,3,4) splits into (-3,5) and (5,-1), and the averages rebuild r=1, i=2,
		// j=3, k=4.
		r = (a1.real() + a2.real()) / 2.0;
		i = (a1.imaginary() + a2.imaginary()) / 2.0;
		j = (a1.imaginary() - a2.imaginary()) / 2.0;
		k = (a2.real() - a1.real()) / 2.0;
	}

	
	@Override
	public void setAll(final double value) {
		r = i = j = k = value;
	}

	@Override
	public void put(final E3DVector vector) {
		// k has no target and is dropped.
		vector.x = r;
		vector.y = i;
		vector.z = j;
	}

	/**
	 * Test if this Quaternion number is real number.
	 * 
	 * @return The Quaternion is real number.
	 */
	public boolean isReal() {
		if (i == 0.0 && j == 0.0 && k == 0.0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the real part of this Quaternion number.
	 * 
	 * @return The real part of this Quaternion.
	 */
	public double real() {
		return r;
	}
	
	/**
	 * Returns the imaginary 'i' part of this Quaternion number.
	 * 
	 * @return The imaginary i part.
	 */
	public double imagI() {
		return i;
	}
	
	/**
	 * Returns the imaginary 'j' part of this Quaternion number.
	 * 
	 * @return The imaginary j part.
	 */
	public double imagJ() {
		return j;
	}
	
	/**
	 * Returns the imaginary 'k' part of this Quaternion number.
	 * 
	 * @return The imaginary k part.
	 */
	public double imagK() {
		return k;
	}
	
	/**
	 * Split the Quaternion to a first Complex number.
	 * 
	 * @return The first Complex number.
	 */
	public ComplexNumber split1() {
		return new ComplexNumber(r - k, i + j);
	}
	
	/**
	 * Split the Quaternion to a second Complex number.
	 * 
	 * @return The second Complex number.
	 */
	public ComplexNumber split2() {
		return new ComplexNumber(r + k, i - j);
	}

	@Override
	public double length() {
		return Math.sqrt(r * r + i * i + j * j + k * k);
	}

	@Override
	public double dist(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		// Euclidean distance over all four components. Example: from (0,0,0,0) to (1,1,1,1) it is
		// 2.
		return Math.sqrt((r - q.r) * (r - q.r) + (i - q.i) * (i - q.i) + (j - q.j) * (j - q.j) + (k - q.k) * (k - q.k));
	}

	@Override
	public double squaredLength() {
		return r * r + i * i + j * j + k * k;
	}

	@Override
	public double squaredDist(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		return (r - q.r) * (r - q.r) + (i - q.i) * (i - q.i) + (j - q.j) * (j - q.j) + (k - q.k) * (k - q.k);
	}

	@Override
	public void mean(final E3DNumber a, final E3DNumber b) {
		final Quaternion u = (Quaternion) a;
		final Quaternion v = (Quaternion) b;
		set((u.r + v.r) / 2.0, (u.i + v.i) / 2.0, (u.j + v.j) / 2.0, (u.k + v.k) / 2.0);
	}


	@Override
	public E3DNumber[] neighbors(final double offset) {
		// Two entries per axis, minus before plus, in axis order r, i, j, k.
		return new E3DNumber[] { quaternion(r - offset, i, j, k), quaternion(r + offset, i, j, k),
								  quaternion(r, i - offset, j, k), quaternion(r, i + offset, j, k),
								  quaternion(r, i, j - offset, k), quaternion(r, i, j + offset, k),
								  quaternion(r, i, j, k - offset), quaternion(r, i, j, k + offset) };
	}

	@Override
	public E3DNumber[] positiveNeighbors(final double offset) {
		return new E3DNumber[] { quaternion(r + offset, i, j, k), quaternion(r, i + offset, j, k),
								 quaternion(r, i, j + offset, k), quaternion(r, i, j, k + offset) };
	}

	@Override
	public E3DNumber[] negativeNeighbors(final double offset) {
		return new E3DNumber[] { quaternion(r - offset, i, j, k), quaternion(r, i - offset, j, k),
								 quaternion(r, i, j - offset, k), quaternion(r, i, j, k - offset) };
	}

	@Override
	public void mirror(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		// dot is the four-dimensional scalar product, not a quaternion product.
		final double dot = q.r * r + q.i * i + q.j * j + q.k * k;
		if (dot != 0.0) {
			// Reflects this through the hyperplane orthogonal to q: this - 2 * (dot / |q|^2) * q.
			// Example: this=(1,0,0,0) and q=(1,1,0,0) give dot=1, u=-1 and the result (0,-1,0,0).
			// A zero dot skips the division, so a zero q leaves this unchanged instead of
			// producing NaN.
			final double u = -2.0 * dot / q.squaredLength();
			r += u * q.r;
			i += u * q.i;
			j += u * q.j;
			k += u * q.k;
		}
	}

	@Override
	public double angle(final E3DNumber number) {
		return Math.acos(cosinus(number));
	}

	@Override
	public double cosinus(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		final double dot = q.r * r + q.i * i + q.j * j + q.k * k;
		// Either operand having zero length gives 0/0 here, and the result is NaN.
		return dot / (length() * q.length());
	}

	@Override
	public void plus(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		set(r + q.r, i + q.i, j + q.j, k + q.k);
	}

	@Override
	public void plus(final double number) {
		set(r + number, i, j, k);
	}

	@Override
	public void minus(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		set(r - q.r, i - q.i, j - q.j, k - q.k);
	}

	@Override
	public void minus(final double number) {
		set(r - number, i, j, k);
	}

	@Override
	public void times(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		set(r * q.r - i * q.i - j * q.j - k * q.k, r * q.i + i * q.r + j * q.k - k * q.j, r * q.j + j * q.r + k * q.i - i * q.k, r * q.k + k * q.r + i * q.j - j * q.i);
	}

	@Override
	public void times(final double number) {
		set(r * number, i * number, j * number, k * number);
	}

	@Override
	public void semit(final E3DNumber number) {
		// Same product with the factors swapped, this = q * this. Order matters because the
		// product does not commute: with the numbers above this yields (0,0,0,-1), which is j * i
		// = -k.
		final Quaternion q = (Quaternion) number;
		set(q.r * r - q.i * i - q.j * j - q.k * k, q.r * i + q.i * r + q.j * k - q.k * j, q.r * j + q.j * r + q.k * i - q.i * k, q.r * k + q.k * r + q.i * j - q.j * i);
	}

	@Override
	public void divide(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;
		final double n = q.squaredLength();
		set((r * q.r + i * q.i + j * q.j + k * q.k) / n, (i * q.r - r * q.i - j * q.k + k * q.j) / n, (j * q.r - r * q.j - k * q.i + i * q.k) / n, (k * q.r - r * q.k - i * q.j + j * q.i) / n);
	}

	@Override
	public void divide(final double number) {
		set(r / number, i / number, j / number, k / number);
	}

	@Override
	public Quaternion sum(final E3DNumber number) {
		// Works on a copy, so this stays unchanged. The same holds for diff, product and quotient.
		final Quaternion q = clone();
		q.plus(number);
		return q;
	}

	@Override
	public Quaternion sum(final double number) {
		final Quaternion q = clone();
		q.plus(number);
		return q;
	}

	@Override
	public Quaternion diff(final E3DNumber number) {
		final Quaternion q = clone();
		q.minus(number);
		return q;
	}

	@Override
	public Quaternion diff(final double number) {
		final Quaternion q = clone();
		q.minus(number);
		return q;
	}

	@Override
	public Quaternion product(final E3DNumber number) {
		final Quaternion q = clone();
		q.times(number);
		return q;
	}

	@Override
	public Quaternion product(final double number) {
		final Quaternion q = clone();
		q.times(number);
		return q;
	}

	@Override
	public Quaternion quotient(final E3DNumber number) {
		final Quaternion q = clone();
		q.divide(number);
		return q;
	}

	@Override
	public Quaternion quotient(final double number) {
		final Quaternion q = clone();
		q.divide(number);
		return q;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Quaternion)) {
			return false;
		}
		// Components are compared with ==, so a quaternion holding NaN equals only itself through
		// the identity check above.
		if (r == ((Quaternion) object).r && i == ((Quaternion) object).i && j == ((Quaternion) object).j && k == ((Quaternion) object).k) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// A plain sum ignores order, so (1,2,0,0) and (2,1,0,0) share a hash.
		return Double.valueOf(r + 0.0).hashCode() + Double.valueOf(i + 0.0).hashCode() + Double.valueOf(j + 0.0).hashCode() + Double.valueOf(k + 0.0).hashCode();
	}
	

	/**
	 * Returns the length of the Quaternion.
	 * 
	 * @return Value of the Quaternion.
	 */
	public double absolute() {
		return length();
	}

	/**
	 * Computes the conjugate of the Quaternion.
	 * 
	 * @return The conjugate of the Quaternion.
	 */
	public Quaternion conjugate() {
		return quaternion(r, -i, -j, -k);
	}
	
	/**
	 * Returns the sinus of the Quaternion, <b>sin(q)</b>.
	 * 
	 * @return The sinus of the Quaternion.
	 */
	@Override
	public Quaternion sinus() {
		if (isReal()) {
			return quaternion(Math.sin(r));
		}

		final double length = Math.sqrt(i * i + j * j + k * k);
		final double sinr = Math.sin(r);
		final double cosr = Math.cos(r);

		final double reciprocalLength = 1.0 / length;
		final double exp0 = Math.exp(-length);
		final double exp1 = Math.exp(length);

		// sin(r + u*l) = sin r cosh l + cos r sinh l * u, with u the unit vector part. The two
		// halves below add up to those cosh and sinh terms.
		final double c0 = -0.5 * exp0 * reciprocalLength * cosr;
		final double c1 = 0.5 * exp1 * reciprocalLength * cosr;

		final Quaternion sinq0 = quaternion(0.5 * exp0 * sinr, c0 * i, c0 * j, c0 * k);
		final Quaternion sinq1 = quaternion(0.5 * exp1 * sinr, c1 * i, c1 * j, c1 * k);

		return sinq0.sum(sinq1);
	}
	
	/**
	 * Returns the cosinus of the Quaternion, <b>cos(q)</b>.
	 * 
	 * @return The cosinus of the Quaternion.
	 */
	@Override
	public Quaternion cosinus() {
		if (isReal()) {
			return quaternion(Math.cos(r));
		}

		final double length = Math.sqrt(i * i + j * j + k * k);
		final double sinr = Math.sin(r);
		final double cosr = Math.cos(r);

		final double reciprocalLength = 1.0 / length;
		final double exp0 = Math.exp(-length);
		final double exp1 = Math.exp(length);

		// cos(r + u*l) = cos r cosh l - sin r sinh l * u. The signs of c0 and c1 are swapped
		// relative to sinus.
		final double c0 = 0.5 * exp0 * reciprocalLength * sinr;
		final double c1 = -0.5 * exp1 * reciprocalLength * sinr;

		final Quaternion cosq0 = quaternion(0.5 * exp0 * cosr, c0 * i, c0 * j, c0 * k);
		final Quaternion cosq1 = quaternion(0.5 * exp1 * cosr, c1 * i, c1 * j, c1 * k);

		return cosq0.sum(cosq1);
	}
	
	/**
	 * Returns the exponent of the Quaternion, <b>e<sup>q</sup></b>.
	 * 
	 * @return The exponent of the Quaternion.
	 */
	@Override
	public Quaternion exponent() {
		if (isReal()) {
			return quaternion(Math.exp(r));
		}

		final double length = Math.sqrt(i * i + j * j + k * k);
		final double sinl = Math.sin(length);
		final double cosl = Math.cos(length);
		final double ex = Math.exp(r);

		// e^q = e^r (cos l + u sin l). Pure reals return earlier, so length is never zero here.
		final double c0 = ex * sinl / length;

		return quaternion(ex * cosl, c0 * i, c0 * j, c0 * k);
	}

	
	/**
	 * Returns the natural logarithm, <b>ln(q)</b> of the Quaternion.
	 * 
	 * @return The natural logarithm of the Quaternion.
	 */
	@Override
	public Quaternion logarithmNaturalis() {
		if (isReal()) {
			if (r > 0.0) {
				return quaternion(Math.log(r));
			} else if (r < 0.0) {
				// A negative real gets the angle pi on the i axis. Zero maps to the zero
				// quaternion, not to negative infinity.
				return quaternion(Math.log(-r), Math.PI, 0.0, 0.0);
			}
			return quaternion(0.0);
		}
		
		final double length = Math.sqrt(i * i + j * j + k * k);
		final double newRealPart = Math.sqrt(length * length + r * r);
		// atan2 keeps the angle in [0, pi] even when r is negative or zero.
		final double angle = Math.atan2(length, r);
		final double angleDivLength = angle / length;

		return quaternion(Math.log(newRealPart), angleDivLength * i, angleDivLength * j, angleDivLength * k);
	}
	
	/**
	 * Returns this Quaternion to the power of another Quaternion, <b>q<sup>r</sup></b>.
	 * 
	 * @param number The Quaternion exponent.
	 * @return This Quaternion to the power of another Quaternion in the result.
	 */
	@Override
	public Quaternion power(final E3DNumber number) {
		final Quaternion r = (Quaternion) number;
		// The parameter r shadows the field r. The exponent multiplies ln(this) from the left, and
		// with a non-commuting product the order changes the result.
		return quaternion(r.product(logarithmNaturalis()).exponent());
	}

	@Override
	public Quaternion power(final double number) {
		// Scaling by a real commutes, so the factor order does not matter here.
		return quaternion(logarithmNaturalis().product(number).exponent());
	}
	
	/**
	 * Returns the square root, <b>sqrt(q) = q<sup>0.5</sup></b> of the Quaternion.
	 * 
	 * @return The square root of the Quaternion.
	 */
	@Override
	public Quaternion squareRoot() {
		// Pure reals are handled first because the general path divides by the vector length,
		// which is zero for them. The root of a negative real is placed on the i axis.
		if (isReal()) {
			if (r >= 0.0) {
				return quaternion(Math.sqrt(r), 0.0, 0.0, 0.0);
			}
			return quaternion(0.0, Math.sqrt(-r), 0.0, 0.0);
		}
		
		final double length = Math.sqrt(i * i + j * j + k * k);
		final double newRealPart = Math.sqrt(r * r + length * length);
		double scale;
		
		// Two branches keep the subtraction under the square root from cancelling. Example for r
		// >= 0: (3,4,0,0) has |q|=5 and sqrtPos=2, so the scale is 1/4 and the result is
		// (2,1,0,0), since (2+i)^2 = 3+4i.
		if (r >= 0.0) {
			final double sqrtPos = Math.sqrt(0.5 * (newRealPart + r));
			final double mulPos = length / (2.0 * sqrtPos);
			scale = mulPos / length;
			return quaternion(sqrtPos, scale * i, scale * j, scale * k);
		}
		
		// Example for r < 0: (-3,4,0,0) gives sqrtNeg=2, real part 4/4=1 and scale 2/4, so the
		// result is (1,2,0,0), since (1+2i)^2 = -3+4i.
		final double sqrtNeg = Math.sqrt(0.5 * (newRealPart - r));
		final double mulNeg = length / (2.0 * sqrtNeg);
		scale = sqrtNeg / length;
		return quaternion(mulNeg, scale * i, scale * j, scale * k);
	}

	//////////////////////////////////////////// Split-Hypercomplex Number functions
	
	/**
	 * Multiplication of this quaternion with another one via their two split complex parts.
	 * 
	 * @param number The other quaternion number, which must be multiplied with this quaternion number.
	 */
	@Deprecated
	public void splitTimes(final E3DNumber number) {
		final Quaternion q = (Quaternion) number;

		// multiply the split complex parts of both quaternions
		final double pr1 = r - k;
		// All eight split parts are read into locals before any field is written, so q may be
		// this. The recombination uses the same formulas as set(ComplexNumber, ComplexNumber).
		final double pi1 = i + j;
		final double pr2 = r + k;
		final double pi2 = i - j;
		final double qr1 = q.r - q.k;
		final double qi1 = q.i + q.j;
		final double qr2 = q.r + q.k;
		final double qi2 = q.i - q.j;
		final double r1 = pr1 * qr1 - pi1 * qi1;
		final double i1 = pr1 * qi1 + pi1 * qr1;
		final double r2 = pr2 * qr2 - pi2 * qi2;
		final double i2 = pr2 * qi2 + pi2 * qr2;

		// new parts
		r = (r1 + r2) / 2.0;
		i = (i1 + i2) / 2.0;
		j = (i1 - i2) / 2.0;
		k = (r2 - r1) / 2.0;
	}
	
	/**
	 * @return A quaternion built from the sinus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitSin() {
		// Each split function applies the complex function to split1 and split2 separately, then
		// rebuilds a quaternion from the two results.
		return quaternion(split1().sinus(), split2().sinus());
	}
	
	/**
	 * @return A quaternion built from the sinus hyperbolicus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitSinH() {
		return quaternion(split1().sinusHyperbolicus(), split2().sinusHyperbolicus());
	}
	
	/**
	 * @return A quaternion built from the cosinus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitCos() {
		return quaternion(split1().cosinus(), split2().cosinus());
	}
	
	/**
	 * @return A quaternion built from the cosinus hyperbolicus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitCosH() {
		return quaternion(split1().cosinusHyperbolicus(), split2().cosinusHyperbolicus());
	}
	
	/**
	 * @return A quaternion built from the cotangent of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitCTan() {
		return quaternion(split1().cotangent(), split2().cotangent());
	}
	
	/**
	 * @return A quaternion built from the cotangent hyperbolicus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitCTanH() {
		return quaternion(split1().cotangentHyperbolicus(), split2().cotangentHyperbolicus());
	}
	
	/**
	 * @return A quaternion built from the tangent of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitTan() {
		return quaternion(split1().tangent(), split2().tangent());
	}
	
	/**
	 * @return A quaternion built from the tangent hyperbolicus of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitTanH() {
		return quaternion(split1().tangentHyperbolicus(), split2().tangentHyperbolicus());
	}
	
	/**
	 * @return A quaternion built from the exponent of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitExp() {
		return quaternion(split1().exponent(), split2().exponent());
	}
	
	/**
	 * @return A quaternion built from the natural logarithm of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitLN() {
		return quaternion(split1().logarithmNaturalis(), split2().logarithmNaturalis());
	}
	
	/**
	 * Quaternion built from each split complex part raised to the power of the matching split complex part of the
	 * other quaternion.
	 *
	 * @param q the quaternion containing the exponent complex numbers
	 * @return the new quaternion
	 */
	@Deprecated
	public Quaternion splitPow(final E3DNumber q) {
		return quaternion(split1().power(((Quaternion) q).split1()), split2().power(((Quaternion) q).split2()));
	}
	
	/**
	 * @return A quaternion built from the square root of its two split complex parts.
	 */
	@Deprecated
	public Quaternion splitSqrt() {
		return quaternion(split1().squareRoot(), split2().squareRoot());
	}
	
	/////////// Output functions

	@Override
	public String toString() {
		// %g prints six significant digits and uses the default locale's decimal separator.
		return String.format("%g, %g, %g, %g", Double.valueOf(r), Double.valueOf(i), Double.valueOf(j), Double.valueOf(k));
	}
}

/*
 * A quaternion whose multiply and add are handed to swappable strategy objects, so the same z =
 * z*z + c loop can run a Hamilton product, a spherical power or a box fold. Every factory method
 * and clone copies both strategy references onto the new instance, so numbers built from one
 * quaternion keep its arithmetic. plus and times cast their argument to MyQuaternion and pass this
 * and the argument to the strategy, which overwrites this in place.
 */
package e3d.fractal;

import e3d.numbers.ComplexNumber;
import e3d.numbers.E3DNumber;
import e3d.numbers.Quaternion;

public class MyQuaternion extends Quaternion {
	/**
	 * Strategy for the in-place a = a '*' c; the bulb and box implementations ignore c.
	 */
	public static interface QuaternionMultiplicator {
		/* Calculate multiplication of quaternions in-place: a = a * c. */
		public static final QuaternionMultiplicator DEFAULT = new QuaternionMultiplicator() {
			public void multiplicate(Quaternion a, final Quaternion c) {
				// All four arguments are computed from the old a before set writes them, which
				// keeps a = a*c correct even when a and c are the same object, as in z.times(z).
				a.set(a.r*c.r-a.i*c.i-a.j*c.j-a.k*c.k,
						 a.r*c.i+a.i*c.r+a.j*c.k-a.k*c.j, 
						 a.r*c.j+a.j*c.r+a.k*c.i-a.i*c.k, 
						 a.r*c.k+a.k*c.r+a.i*c.j-a.j*c.i);
			}
			public String getName() {
				return "A '*' B = A*B (default)";
			}
		};
		public static abstract class BulbMultiplicator implements QuaternionMultiplicator {
			/**
			 * Power exponent; it is public and shared by every quaternion that uses the single
			 * BULB instance.
			 */
			public double n = 8;
			public void multiplicate(Quaternion a, final Quaternion c) {
				// spherical power: radius raised to n, angles multiplied by n
				if(a.r == 0 && a.i == 0) {
					// Points with r and i both zero map to zero, whatever their j.
					a.set(0, 0, 0, 0);
				} else {
					// The k component is left out of the radius and set to 0 in the result.
					double r = Math.sqrt(a.r * a.r + a.i * a.i + a.j * a.j);
					// For example, with a = (0, 1, 0) and n = 8: theta = 8·π/2 = 4π, phi = 0 and
					// r^n = 1, giving (1, 0, 0, 0) up to rounding.
					double theta = n * Math.atan2(a.i, a.r);
					double phi = n * Math.asin(a.j / r);
					double rn = Math.pow(r, n);
					a.set(rn * Math.cos(theta) * Math.cos(phi), 
								rn * Math.sin(theta) * Math.cos(phi), 
								rn * -Math.sin(phi), 
								0);
				}
			}
		}
		public static abstract class Bulb8Multiplicator implements QuaternionMultiplicator {
			public void multiplicate(Quaternion a, final Quaternion c) {
				// power 8 in closed form, without trigonometric functions
				if(a.r == 0 && a.i == 0) {
					// Same zero case as the trigonometric version.
					a.set(0, 0, 0, 0);
				} else {
					// The components are copied into locals first because the results are written
					// field by field, and later formulas still need the old values.
					double x = a.r;
					double y = a.i;
					double z = a.j;
					double x2 = x * x;
					double y2 = y * y;
					double z2 = z * z;
					double x4 = x2 * x2;
					double y4 = y2 * y2;
					double z4 = z2 * z2;
					double k3 = x2 + y2;
					// k2 = (x² + y²)^(-7/2); the zero check above keeps this denominator from
					// being 0.
					double k2 = 1 / Math.sqrt( k3*k3*k3*k3*k3*k3*k3 );
					double k1 = x4 + z4 + y4 - 6.0*z2*y2 - 6.0*x2*z2 + 2.0*y2*x2;
					double k4 = x2 - z2 + y2;
					a.r = 64.0*x*z*y*(x2-y2)*k4*(x4-6.0*x2*y2+y4)*k1*k2;
					a.j = -16.0*z2*k3*k4*k4 + k1*k1;
					a.i = -8.0*z*k4*(x4*x4 - 28.0*x4*x2*y2 + 70.0*x4*y4 - 28.0*x2*y2*y4 + y4*y4)*k1*k2;
					a.k = 0;
				}
			}
		}
		public static abstract class BoxMultiplicator implements QuaternionMultiplicator {
			/**
			 * f scales the vector after the box fold, s rescales it at the end, and r2 is the
			 * squared inner radius of the spherical fold.
			 */
			public double f = 1.0;
			public double s = 2.0;
			public double r2 = 0.25;
			public void multiplicate(Quaternion a, final Quaternion c) {
				// folding -1..1
				if(a.r>1.0) a.r = 2.0 - a.r; else if(a.r<-1.0) a.r = -2.0 - a.r;
				if(a.i>1.0) a.i = 2.0 - a.i; else if(a.i<-1.0) a.i = -2.0 - a.i;
				if(a.j>1.0) a.j = 2.0 - a.j; else if(a.j<-1.0) a.j = -2.0 - a.j;
				if(a.k>1.0) a.k = 2.0 - a.k; else if(a.k<-1.0) a.k = -2.0 - a.k;
				// scale
				a.r *= f;
				a.i *= f;
				a.j *= f;
				a.k *= f;
				//spherical fold
				double m2 = a.squaredLength();
				// Inside r2 the vector is scaled by 1/r2, which is 4 by default; between r2 and 1
				// it is scaled by 1/m2; at 1 or beyond it is unchanged. For example, (0.3, 0, 0,
				// 0) has m2 = 0.09, so it becomes 1.2, and then 2.4 after s = 2.
				if(m2 < r2) {
					a.r /= r2;
					a.i /= r2;
					a.j /= r2;
					a.k /= r2;
				} else if(m2 < 1) {
					a.r /= m2;
					a.i /= m2;
					a.j /= m2;
					a.k /= m2;
				}
				// rescale
				a.r *= s;
				a.i *= s;
				a.j *= s;
				a.k *= s;
			}
		}
		/**
		 * Single shared instance; the anonymous subclass only supplies the name.
		 */
		public static final QuaternionMultiplicator BULB = new BulbMultiplicator() {
			public String getName() {
				return "A '*' B = A ^ 8 (bulb-multiplication)";
			}
		};
		public static final QuaternionMultiplicator BULB8 = new Bulb8Multiplicator() {
			public String getName() {
				return "A '*' B = A ^ 8 (bulb-8-multiplication)";
			}
		};
		public static final QuaternionMultiplicator BOX = new BoxMultiplicator() {
			public String getName() {
				return "A '*' B = A * A (box-multiplication)";
			}
		};
		
		public void multiplicate(Quaternion a, final Quaternion c);
		public String getName();
	}
	public static interface QuaternionSummarizer {
		public static final QuaternionSummarizer DEFAULT = new QuaternionSummarizer() {
			public void summarize(Quaternion a, final Quaternion c) {
				// Plain component-wise sum, with every value read before set writes.
				a.set(a.r+c.r, a.i+c.i, a.j+c.j, a.k+c.k);
			}
			public String getName() {
				return "A '+' B = A+B (default)";
			}
		};
		
		public void summarize(Quaternion a, final Quaternion c);
		public String getName();
	}
		
	/**
	 * These defaults give ordinary quaternion arithmetic until a setter replaces them.
	 */
	protected QuaternionMultiplicator multiplicator = QuaternionMultiplicator.DEFAULT;
	protected QuaternionSummarizer summarizer = QuaternionSummarizer.DEFAULT;
	
	public MyQuaternion() {
		set(0, 0, 0, 0);
	}
	public MyQuaternion(double value) {
		set(value);
	}
	public MyQuaternion(double r, double i, double j, double k) {
		set(r, i, j, k);
	}
	/**
	 * Copies the components through the Quaternion constructor; the strategies stay at their
	 * defaults unless set afterwards.
	 */
	public MyQuaternion(Quaternion q) {
		super(q);
	}
	public MyQuaternion(ComplexNumber c, final ComplexNumber d) {
		set(c, d); 
	}
	
	/**
	 * Use cloning to preserve the type of the quaternion.
	 * @return Cloned quaternion.
	 */
	public MyQuaternion clone() {
		// Builds the copy through the four-component constructor and then copies both strategies,
		// so the result is a MyQuaternion with the same arithmetic.
		MyQuaternion c = new MyQuaternion(r, i, j, k);
		c.setMultiplicator(multiplicator);
		c.setSummarizer(summarizer);
		return c;
	}
	public MyQuaternion origin() {
		// Zero quaternion carrying this instance's strategies; Mandelbrot.estimate(c) uses it as
		// the start z when c is a MyQuaternion.
		MyQuaternion c = new MyQuaternion(0, 0, 0, 0);
		c.setMultiplicator(multiplicator);
		c.setSummarizer(summarizer);
		return c;
	}
	public MyQuaternion quaternion(double value) {
		MyQuaternion c = new MyQuaternion(value);
		c.setMultiplicator(multiplicator);
		c.setSummarizer(summarizer);
		return c;
	}
	public MyQuaternion quaternion(double a, double b, double c, double d) {
		// The 3D subjects call this on their stored quaternion to build each point, so the point
		// inherits that quaternion's strategies.
		MyQuaternion q = new MyQuaternion(a, b, c, d);
		q.setMultiplicator(multiplicator);
		q.setSummarizer(summarizer);
		return q;
	}
	public Quaternion quaternion(Quaternion q) {
		MyQuaternion c = new MyQuaternion(q);
		c.setMultiplicator(multiplicator);
		c.setSummarizer(summarizer);
		return c;
	}
	public Quaternion quaternion(ComplexNumber c, final ComplexNumber d) {
		MyQuaternion q = new MyQuaternion(c, d);
		q.setMultiplicator(multiplicator);
		q.setSummarizer(summarizer);
		return q;
	}

	public void setMultiplicator(QuaternionMultiplicator multiplicator) {
		this.multiplicator = multiplicator;
	}
	public void setSummarizer(QuaternionSummarizer summarizer) {
		this.summarizer = summarizer;
	}
	public QuaternionMultiplicator getMultiplicator() {
		return multiplicator;
	}
	public QuaternionSummarizer getSummarizer() {
		return summarizer;
	}
	/**
	 * This function overrides the default behavior of quaternions to use the summarizer.
	 */
	public void plus(final E3DNumber c) {
		// The cast throws ClassCastException for any E3DNumber that is not a MyQuaternion, and the
		// summarizer of this, not of c, decides the result.
		final MyQuaternion d = (MyQuaternion)c; 
		summarizer.summarize(this, d);
	}

	/**
	 * This function overrides the default behavior of quaternions to use the multiplicator.
	 */
	public void times(final E3DNumber c) {
		final MyQuaternion d = (MyQuaternion)c; 
		// Uses the multiplicator of this instance, not that of c.
		multiplicator.multiplicate(this, d);
	}
	
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	public int hashCode() {
		return super.hashCode();
	}
}

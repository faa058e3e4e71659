/*
 * Estimators that drive one escape-time iteration of z = z*z + c and afterwards report a distance
 * to the set and a surface normal. Callers must use them in this order: init, then next once per
 * step until it returns false or the step limit is reached, then finish, and only then getDistance
 * and getNormal. Each estimator keeps per-point state in its fields between these calls, so the
 * shared constant instances overwrite that state with each new point. The naive kind only
 * classifies the point. The derivative kind tracks z' alongside z. The gradient kinds iterate
 * shifted copies of the start point and take differences of the log-magnitudes.
 */
package e3d.fractal;

import e3d.euclidean.E3DVector;
import e3d.numbers.E3DNumber;

public abstract class FractalEstimator {
	/**
	 * Julia variant: the offsets are applied to z while c stays fixed, and step squares z in place
	 * before adding c.
	 */
	public static final FractalEstimator FORWARD_GRADIENT_ESTIMATOR_ALL_JULIA = new ForwardGradientFractalEstimator() {
		protected boolean isJulia() {
			return true;
		}
		protected void step(E3DNumber c, E3DNumber z) {
			z.times(z);
			z.plus(c);
		}
		public String getName() {
			return "Z=ZZ+C (all julia fractals)";
		}
	};
	/**
	 * Mandelbrot variant: the offsets go to c, and z starts without offset.
	 */
	public static final FractalEstimator FORWARD_GRADIENT_ESTIMATOR_ALL_MANDELBROT = new ForwardGradientFractalEstimator() {
		protected boolean isJulia() {
			return false;
		}
		protected void step(E3DNumber c, E3DNumber z) {
			z.times(z);
			z.plus(c);
		}
		public String getName() {
			return "Z=ZZ+C (all mandelbrot fractals)";
		}
	};
	/**
	 * Julia derivative estimator: it skips the +1 term in the derivative update.
	 */
	public static final FractalEstimator DERIVATIVE_ESTIMATOR_STD_JULIA = new DerivativeFractalEstimator() {
		protected boolean isJulia() {
			return true;
		}
		public String getName() {
			return "Z=ZZ+C | Z'=2ZZ' (std. julia - wrong normals!)";
		}
	};
	/**
	 * Adds 1 to the derivative each step because here c varies with the point.
	 */
	public static final FractalEstimator DERIVATIVE_ESTIMATOR_STD_MANDELBROT = new DerivativeFractalEstimator() {
		protected boolean isJulia() {
			return false;
		}
		public String getName() {
			return "Z=ZZ+C | Z'=2ZZ'+1 (standard mandelbrot)";
		}
	};
	/** Only tells whether the point stays inside the bail-out radius. */
	public static final FractalEstimator NAIVE_ESTIMATOR = new NaiveFractalEstimator() {
		protected void step(E3DNumber c, E3DNumber z) {
			z.times(z);
			z.plus(c);
		}
		public String getName() {
			return "Z=ZZ+C (naive scanning, mandelbrot & julia)";
		}
	};

	/**
	 * Resets per-point state and must run before the first next for each point.
	 */
	public abstract void init(E3DNumber c, E3DNumber z, double sqBailOut);
	/**
	 * Advances z in place by one step and returns false to stop iterating; iter counts up from 1.
	 */
	public abstract boolean next(E3DNumber c, E3DNumber z, int iter);
	/**
	 * Called once after the loop with the step count; it computes what getDistance and getNormal
	 * later return.
	 */
	public abstract void finish(E3DNumber c, E3DNumber z, int iters);
	public abstract double getDistance();
	public abstract void getNormal(E3DVector normal);
	public abstract String getName();

	public static abstract class NaiveFractalEstimator extends FractalEstimator {
		private double sqBailOut;
		private double distance;
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			this.sqBailOut = sqBailOut;
		}
		/**
		 * Returns true while the stepped z stays strictly inside the squared bail-out radius, so
		 * the loop ends on the first escape.
		 */
		public boolean next(E3DNumber c, E3DNumber z, int iter) {
			step(c, z);
			if(z.squaredLength() < sqBailOut) return true;
			return false;
		}
		protected abstract void step(E3DNumber c, E3DNumber z);
		public void finish(E3DNumber c, E3DNumber z, int iter) {
			// No real estimate is made: a point that has not escaped gets 0, and an escaped one
			// gets infinity.
			this.distance = (z.squaredLength() < sqBailOut) ? 0 : Double.POSITIVE_INFINITY;
		}
		public double getDistance() {
			return distance;
		}
		public void getNormal(E3DVector normal) {
			// Fixed normal along negative z, since no gradient is computed.
			normal.set(0, 0, -1);
		}
	}
	
	public static abstract class DerivativeFractalEstimator extends FractalEstimator {
		private E3DNumber d = null;
		private double distance;

		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			this.distance = Double.POSITIVE_INFINITY;
			// The clone gives d the same number type as z, and it is then set to 1, the
			// derivative's start value.
			this.d = z.clone();
			this.d.set(1.0);
		}
		/**
		 * d is updated before z because the derivative uses the value of z from before this step.
		 */
		public boolean next(E3DNumber c, E3DNumber z, int iter) {
			//Z' = 2Z Z'
			d.semit(z);
			d.times(2);
			if(!isJulia()) d.plus(1);
			//iterate
			z.times(z);
			z.plus(c);
			
			// Stops once |z|² or |d|² reaches 1e20, a fixed limit that is independent of the
			// bail-out passed to init.
			return z.squaredLength() < 1e20 && d.squaredLength() < 1e20;
		}
		public void finish(E3DNumber c, E3DNumber z, int iter) {
			double dz = z.squaredLength();
			// Equals |z|/|d|·ln|z|, since 0.5·ln(|z|²) = ln|z|; for example, |z| = 10 and |d| =
			// 1000 give 0.01·ln 10 ≈ 0.023.
			distance = 0.5 * Math.sqrt(dz/d.squaredLength()) * Math.log(dz);
			// NaN arises for example when dz is 0, because sqrt(0) times ln 0 is 0 times −∞.
			if(Double.isNaN(distance)) distance = Double.POSITIVE_INFINITY;

			// reconstruct the normal along the shortest direction to the set
			E3DNumber p = d.clone();
			// p keeps the last derivative while d is advanced one more step with the final z.
			// After this call, d holds the normal direction rather than the derivative.
			d.semit(z);
			d.times(2.0);
			if(!isJulia()) d.plus(1);
			// Both vectors are scaled to unit length before the mirror step.
			d.divide(d.length());
			p.divide(p.length());
			d.mirror(p);
		}
		public double getDistance() {
			return distance;
		}
		public void getNormal(E3DVector normal) {
			d.put(normal);
			// The y and z components are negated when copied out.
			normal.y = -normal.y;
			normal.z = -normal.z;
		}
		protected abstract boolean isJulia();
	}
	/** Distance estimator using the central-difference gradient of the potential. */
	public static abstract class GradientFractalEstimator extends FractalEstimator {
		/**
		 * Step of 1e-8 per offset direction; it is used both to build the neighbors and as the
		 * divisor of the differences.
		 */
		protected final double offset = 0.00000001;
		/**
		 * A neighbor farther than sqrt(1e-6) = 0.001 from z ends the iteration.
		 */
		protected final double maxSqDist = 0.000001;
		protected E3DNumber cx[];//offset variables for c
		protected E3DNumber zx[];//offset variables for z

		protected double distance;
		protected E3DVector normal = new E3DVector();

		protected abstract boolean isJulia();
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			this.distance = Double.POSITIVE_INFINITY;
			// The Julia case shifts the start z and leaves c unshifted; the Mandelbrot case does
			// the reverse, since there c is the point.
			if(isJulia()) {
				cx = c.neighbors(0);
				zx = z.neighbors(offset);
			} else {
				cx = c.neighbors(offset);
				zx = z.neighbors(0);
			}
		}
		public boolean next(E3DNumber c, E3DNumber z, int iter) {
			step(c, z);
			// ok is and-ed with every neighbor check, so a single neighbor drifting too far stops
			// the loop.
			boolean ok = z.squaredLength() < 1e20;
			for(int i = 0; i < zx.length; i++) {
				step(cx[i], zx[i]);
				ok &= zx[i].squaredDist(z) < maxSqDist;
			}
			return ok;
		}
		protected abstract void step(E3DNumber c, E3DNumber z);
		public void finish(E3DNumber c, E3DNumber z, int iter) {
			double gc = Math.log(z.squaredLength());
			double gc1, gc2, dgc1, dgc2, dgc;
			double sdgc = 0;
			// zx is read in pairs, with zx[i] treated as the forward and zx[i+1] as the backward
			// neighbor of one axis; the two one-sided quotients average to (gc1 − gc2)/(2·offset).
			for(int i = 0; i < zx.length; i+=2) {
				gc1 = Math.log(zx[i].squaredLength());
				gc2 = Math.log(zx[i+1].squaredLength());
				dgc1 = (gc1 - gc);
				dgc2 = (gc - gc2);
				dgc = (dgc1 + dgc2) / 2 / offset;
				sdgc += dgc * dgc;
				// Only the first three pairs set normal components, though any further pair still
				// adds to sdgc.
				switch(i) {
				case 0: normal.x = dgc; break;
				case 2: normal.y = dgc; break;
				case 4: normal.z = dgc; break;
				}
			}
			// Doubling the squared gradient lowers the Mandelbrot distance by a factor of sqrt 2.
			if(!isJulia()) sdgc *= 2;
			// gc is ln|z|², so for example gc = 4 with a gradient length of 400 gives 0.01; a NaN
			// result, such as from 0/0, becomes infinity.
			distance = gc / Math.sqrt(sdgc);
			if(Double.isNaN(distance)) distance = Double.POSITIVE_INFINITY;
		}
		public double getDistance() {
			return distance;
		}
		public void getNormal(E3DVector normal) {
			normal.set(this.normal);
		}
	}
	/** Distance estimator using the forward-difference gradient of the potential. */
	public static abstract class ForwardGradientFractalEstimator extends GradientFractalEstimator {
		/**
		 * Same as the central version but with one neighbor per axis, so zx[i] maps directly to
		 * axis i.
		 */
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			this.distance = Double.POSITIVE_INFINITY;
			if(isJulia()) {
				cx = c.positiveNeighbors(0);
				zx = z.positiveNeighbors(offset);
			} else {
				cx = c.positiveNeighbors(offset);
				zx = z.positiveNeighbors(0);
			}
		}
		public void finish(E3DNumber c, E3DNumber z, int iter) {
			double gc = Math.log(z.squaredLength());
			double gc1, dgc;
			double sdgc = 0;
			// Each quotient (ln|zx[i]|² − ln|z|²)/offset is one gradient component.
			for(int i = 0; i < zx.length; i++) {
				gc1 = Math.log(zx[i].squaredLength());
				// gc1 - gc has the same sign as the forward quotient used in the
				// central-difference version.
				dgc = (gc1 - gc) / offset;
				sdgc += dgc * dgc;
				switch(i) {
				case 0: normal.x = dgc; break;
				case 1: normal.y = dgc; break;
				case 2: normal.z = dgc; break;
				}
			}
			if(!isJulia()) sdgc *= 2;
			distance = gc / Math.sqrt(sdgc);
			if(Double.isNaN(distance)) distance = Double.POSITIVE_INFINITY;
		}
	}
}

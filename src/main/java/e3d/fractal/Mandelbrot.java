/*
 * Runs the escape-time loop for one point, feeding each step through an estimator and a colorizer,
 * and decides whether the point belongs to the set.
 */
package e3d.fractal;

import e3d.numbers.E3DNumber;

public class Mandelbrot {
	protected final double sqBailOut;
	protected final int maxIter;
	protected final double maxDistance;
	protected final double minDistance;
	protected final FractalEstimator estimator;
	protected final FractalColorizer colorizer;
	public Mandelbrot(double bailOut, int maxIter, double maxDistance, double minDistance, FractalEstimator estimator, FractalColorizer colorizer) {
		// Stored squared so the loops can compare against squaredLength without a root; for
		// example, bailOut 2 gives 4.
		this.sqBailOut = bailOut * bailOut;
		this.maxIter = maxIter;
		this.maxDistance = maxDistance;
		this.minDistance = minDistance;
		this.estimator = estimator;
		this.colorizer = colorizer;
	}
	public boolean estimate(E3DNumber c) {
		// Mandelbrot entry point: z starts at the origin of c's number type.
		E3DNumber z = c.origin();
		return estimate(c, z);
	}
	protected boolean estimate(E3DNumber c, E3DNumber z) {
		// Iterates a clone so the caller's z is left untouched.
		E3DNumber zi = (E3DNumber)z.clone();
		int iter = 0;
		colorizer.init(c, zi, sqBailOut);
		estimator.init(c, zi, sqBailOut);
		// iter is pre-incremented, so next sees 1..maxIter and iter ends as the number of next
		// calls. The colorizer only sees steps the estimator accepted.
		while(iter < maxIter && estimator.next(c, zi, ++iter)) {
			colorizer.next(c, zi, iter);
		}
		estimator.finish(c, zi, iter);
		double dist = estimator.getDistance();
		colorizer.finish(c, zi, iter, estimator);
		// The point counts as inside if the distance is below maxDistance or if z ended within the
		// bail-out radius.
		if(dist < maxDistance || zi.squaredLength() < sqBailOut) return true;
		return false;
	}
}

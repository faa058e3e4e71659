/*
 * Julia reuses the Mandelbrot iteration unchanged, forwarding all six constructor arguments.
 */
package e3d.fractal;

public class Julia extends Mandelbrot {
	public Julia(double bailOut, int maxIter, double maxDistance, double minDistance, FractalEstimator estimator, FractalColorizer colorizer) {
		super(bailOut, maxIter, maxDistance, minDistance, estimator, colorizer);
	}
}

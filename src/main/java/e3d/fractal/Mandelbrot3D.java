package e3d.fractal;

import e3d.euclidean.E3DVector;
import e3d.numbers.Quaternion;
import e3d.visualization.object.E3DSubject;

/**
 * Each setPoint overwrites color, distance and normal, so the getters must be read before the next
 * point is set.
 */
public class Mandelbrot3D extends Mandelbrot implements E3DSubject {
	/** Temporal double for the fourth dimension. */
	protected double t;
	/** The starting value for z. */
	protected final Quaternion z0; 
	/** Temporal color for a specific point. */
	protected Integer color;
	/** Temporal double for the distance of a specific point. */
	protected double distance;
	/** Temporal normal for a specific point. */
	protected final E3DVector normal = new E3DVector();
	/**
	 * @param bailOut radius e.g. [2, sqrt(0x10000)=256]
	 * @param maxIter iterations
	 * @param maxDistance Distance e.g. [0.00001]
	 * @param minDistance Distance e.g. [0.00001] */
	public Mandelbrot3D(double bailOut, int maxIter, double maxDistance, double minDistance, FractalEstimator estimator, FractalColorizer colorizer, Quaternion z0, double t0) {
		super(bailOut, maxIter, maxDistance, minDistance, estimator, colorizer);
		// Keeps its own copy of the starting value.
		this.z0 = (Quaternion)z0.clone();
		this.t = t0;
	}

	/* (non-Javadoc)
	 * @see e3d.visualization.object.E3DSubject#setPoint(double, double, double)
	 */
	public void setPoint(double p1, double p2, double p3) {
		// The point becomes c and z0 is the start. Building c through z0.quaternion gives it z0's
		// number type, and t supplies the fourth component.
		if(estimate(z0.quaternion(p1, p2, p3, t), z0)) {
			this.color = colorizer.getColor();
			// The distance is shifted so that zero lies at minDistance, then clamped to [-100,
			// 100]. An infinite estimate becomes 100.
			this.distance = Math.max(-100, Math.min(100, estimator.getDistance() - minDistance));
			estimator.getNormal(normal);
		} else {
			// A null color marks a point outside. The normal keeps its previous value.
			this.color = null;
			this.distance = Math.max(-100, Math.min(100, estimator.getDistance() - minDistance));
		}
	}
	
	/* (non-Javadoc)
	 * @see e3d.visualization.object.E3DSubject#getColor()
	 */
	public Integer getColor() {
		return color;
	}

	/* (non-Javadoc)
	 * @see e3d.visualization.object.E3DSubject#getDistance()
	 */
	public double getDistance() {
		return distance;
	}

	/* (non-Javadoc)
	 * @see e3d.visualization.object.E3DSubject#getNormal()
	 */
	public E3DVector getNormal() {
		return normal;
	}
}

package e3d.fractal;

import e3d.euclidean.E3DVector;
import e3d.numbers.Quaternion;
import e3d.visualization.object.E3DSubject;

/**
 * Each setPoint overwrites color, distance and normal, so the getters must be read before the next
 * point is set.
 */
public class Julia3D extends Julia implements E3DSubject {
	protected double t;
	/** The fixed julia constant. */
	protected final Quaternion c0; 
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
	 * @param minDistance Distance e.g. [0.00001]
	 * @param estimator DistanceEstimator
	 * @param colorizer ColorEstimator
	 * @param c0 the julia constant.
	 * @param t0 the value for the fourth dimension.
	 */
	public Julia3D(double bailOut, int maxIter, double maxDistance, double minDistance, FractalEstimator estimator, FractalColorizer colorizer, Quaternion c0, double t0) {
		super(bailOut, maxIter, maxDistance, minDistance, estimator, colorizer);
		this.t = t0;
		// Keeps its own copy of the constant.
		this.c0 = (Quaternion)c0.clone();
	}

	/* (non-Javadoc)
	 * @see e3d.visualization.object.E3DSubject#setPoint(double, double, double)
	 */
	public void setPoint(double p1, double p2, double p3) {
		// The point becomes z and c0 stays the constant. Building z through c0.quaternion gives it
		// c0's number type, and t supplies the fourth component.
		if(estimate(c0, c0.quaternion(p1, p2, p3, t))) {
			this.color = colorizer.getColor();
			// The distance is shifted so that zero lies at minDistance, then clamped to [-100,
			// 100]. An infinite estimate becomes 100.
			this.distance = Math.max(-100, Math.min(100, estimator.getDistance() - minDistance));
			estimator.getNormal(normal);
		} else {
			// A null color marks a point outside. The normal is left untouched and keeps the value
			// from an earlier point.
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

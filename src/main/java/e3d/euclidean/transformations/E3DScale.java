/*
 * Scales each point in place about the origin by the factor fixed at construction, through its
 * multiplicate call.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

/**
 * Uniform scale about the origin
 */
public class E3DScale extends E3DTransformation {

	protected final double factor;

	public E3DScale(double factor) {
		this.factor = factor;
	}

	@Override
	public void transform(E3DVector point) {
		point.multiplicate(factor);
	}
}

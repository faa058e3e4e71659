/*
 * Moves points by passing one stored offset vector to substract; the constructors and setters
 * overwrite that final vector's components and never replace it.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DTranslation extends E3DTransformation {
	
	protected final E3DVector delta = new E3DVector();
	
	public E3DTranslation() {}
	
	public E3DTranslation(double dx, double dy, double dz) {
		delta.set(dx, dy, dz);
	}
	
	public E3DTranslation(E3DVector delta) {
		this.delta.set(delta);
	}

	/**
	 * Returns the live offset object, so changes made through it affect later transform calls.
	 */
	public E3DVector delta() {
		return delta;
	}

	public void setDelta(double dx, double dy, double dz) {
		delta.set(dx, dy, dz);
	}

	public void setDelta(E3DVector delta) {
		this.delta.set(delta);
	}

	@Override
	public void transform(E3DVector point) {
		point.substract(delta);
	}
}

/*
 * Base for in-place point transformations; transformed runs transform on the vector's clone and
 * returns that clone, not the argument.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public abstract class E3DTransformation {
	public abstract void transform(E3DVector point);
	
	public E3DVector transformed(E3DVector vector) {
		E3DVector transformed = vector.clone();
		transform(transformed);
		return transformed;
	}
}

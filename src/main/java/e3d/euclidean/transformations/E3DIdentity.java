/*
 * Provides one shared transformation that leaves every point unchanged.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DIdentity extends E3DTransformation {

	public static final E3DIdentity IDENTITY = new E3DIdentity();

	@Override
	public void transform(E3DVector point) {
		// NO-OP
	}
}

/*
 * Swaps a point's x and z coordinates in place, keeping y.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DToggleYZ extends E3DTransformation {

	@Override
	public void transform(E3DVector point) {
		point.set(point.z, point.y, point.x);
	}
}

/*
 * Swaps a point's y and z coordinates in place, keeping x.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DToggleXZ extends E3DTransformation {

	@Override
	public void transform(E3DVector point) {
		point.set(point.x, point.z, point.y);
	}
}

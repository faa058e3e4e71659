/*
 * Swaps a point's x and y coordinates in place, keeping z.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

public class E3DToggleXY extends E3DTransformation {

	@Override
	public void transform(E3DVector point) {
		point.set(point.y, point.x, point.z);
	}
}

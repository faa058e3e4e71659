/*
 * Contract for scene instances that expose their dependencies, accept a uniform scale factor and
 * apply one of nine named mirroring or rotation steps.
 */
package e3d.j3d.interfaces;

import e3d.j3d.objects.util.J3DDependencies;

public interface J3DMasterObject extends J3DInstance {
	

	public J3DDependencies getDependencies();
	
	public void scale(double scaleFactor);
	
	public static enum Transformation {
		X_MIRRORING,
		Y_MIRRORING,
		Z_MIRRORING,
		ROTATE_LEFT_Y,
		ROTATE_RIGHT_Y,
		ROTATE_FRONT_X,
		ROTATE_BACK_X,
		ROTATE_LEFT_Z,
		ROTATE_RIGHT_Z
	}
	
	public void transform(Transformation t);
}

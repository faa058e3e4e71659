/*
 * Contract for instances that accept one of four named mirroring or rotation steps.
 */
package e3d.j3d.interfaces;

public interface J3DOrientedObject extends J3DInstance {
	
	public static enum Orientation {
		HORIZONTAL_MIRRORING,
		VERTICAL_MIRRORING,
		ROTATE_LEFT,
		ROTATE_RIGHT
	}
	
	public void orientate(Orientation o);
}

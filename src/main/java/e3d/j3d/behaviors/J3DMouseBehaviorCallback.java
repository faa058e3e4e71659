package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import javax.media.j3d.Transform3D;

/**
 * Extension of the MouseBehaviorCallback that also reports the end of a drag. Type is ROTATE,
 * TRANSLATE or ZOOM; transformChanged is called on every step of a drag.
 */
public interface J3DMouseBehaviorCallback extends MouseBehaviorCallback {
	/**
	 * Called once when the mouse button is released after a drag that changed the transform.
	 */
	public void transformFinished( int type, Transform3D transform );
}

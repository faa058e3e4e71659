package e3d.j3d.behaviors;

import com.sun.j3d.utils.picking.behaviors.PickingCallback;

import javax.media.j3d.TransformGroup;

/**
 * Extension of the PickingCallback that also reports the transformFinished event
 */
public interface J3DPickingCallback extends PickingCallback{
	/**
	 * Type is ROTATE, TRANSLATE, ZOOM or NO_PICK; NO_PICK comes with a null group.
	 */
	public void transformChanged( int type, TransformGroup transformGroup );
	public void transformFinished(  int type, TransformGroup transformGroup );
}

package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Rotates an anchor while the left button is dragged, without right, middle, meta or alt. The drag
 * turns about the screen axes: a horizontal drag about the vertical axis, a vertical drag about the
 * horizontal one, by the scaling factor in radians per pixel. The pivot is the anchor's own origin
 * or the reference point.
 */
public class J3DMouseRotate extends J3DMouseBehavior {
	/**
	 * Pivot in the frame the anchor's transform maps into; null for the anchor's own origin.
	 */
	private Point3d referencePoint = null;

	private final Transform3D frame = new Transform3D();
	private final Transform3D step = new Transform3D();
	private final Matrix3d screenRotation = new Matrix3d();
	private final Matrix3d frameRotation = new Matrix3d();
	private final Matrix3d rotation = new Matrix3d();
	private final Vector3d translation = new Vector3d();
	private final Point3d pivot = new Point3d();
	private final Point3d turnedPivot = new Point3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release. The
	 * scaling factor starts as MouseRotate's, 0.03.
	 */
	public J3DMouseRotate(int flags) {
		super(flags, MouseBehaviorCallback.ROTATE, 0.03);
	}

	/**
	 * The pivot, in the frame the anchor's transform maps into (the anchor's parent frame). Null
	 * rotates about the anchor's own origin. The point is copied.
	 */
	public void setReferencePoint(Point3d point) {
		referencePoint = point == null ? null : new Point3d(point);
	}

	void drag(MouseEvent event, int dx, int dy) {
		if( isRight( event ) || isMiddle( event ) || (dx == 0 && dy == 0) )
			return;
		// The turn in virtual world axes, as MouseRotate builds it.
		transformX.rotX( dy * factor );
		transformY.rotY( dx * factor );
		transformY.mul( transformX );
		transformY.get( screenRotation );
		// Seen in the anchor's parent frame: frame^-1 * turn * frame.
		anchor.getLocalToVworldRotation( frame );
		frame.get( frameRotation );
		rotation.transpose( frameRotation );
		rotation.mul( screenRotation );
		rotation.mul( frameRotation );

		anchor.getTransform( currXform );
		if( referencePoint != null ){
			pivot.set( referencePoint );
		}else{
			currXform.get( translation );
			pivot.set( translation );
		}
		// Turns about the pivot: the pivot stays where it is.
		turnedPivot.set( pivot );
		rotation.transform( turnedPivot );
		translation.sub( pivot, turnedPivot );
		step.set( rotation );
		step.setTranslation( translation );
		currXform.mul( step, currXform );
		anchor.setTransform( currXform );

		reportChange();
	}
}

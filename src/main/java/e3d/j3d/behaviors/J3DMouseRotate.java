package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import e3d.j3d.objects.util.J3DAnchor;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Rotates an anchor while the left button is dragged, without right, middle, meta or alt. The drag
 * turns about the screen axes: a horizontal drag about the vertical axis, a vertical drag about the
 * horizontal one, by the scaling factor in radians per pixel. The pivot is the anchor's own origin
 * or the reference point.
 */
public class J3DMouseRotate extends MouseRotate {
	private J3DAnchor anchor;
	private MouseBehaviorCallback callback = null;
	/**
	 * Pivot in the frame the anchor's transform maps into; null for the anchor's own origin.
	 */
	private Point3d referencePoint = null;
	/**
	 * Whether the current drag has changed the transform, so its release is reported as finished.
	 */
	private boolean changed = false;

	private final Transform3D frame = new Transform3D();
	private final Transform3D step = new Transform3D();
	private final Matrix3d screenRotation = new Matrix3d();
	private final Matrix3d frameRotation = new Matrix3d();
	private final Matrix3d rotation = new Matrix3d();
	private final Vector3d translation = new Vector3d();
	private final Point3d pivot = new Point3d();
	private final Point3d turnedPivot = new Point3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release.
	 */
	public J3DMouseRotate(int flags) {
		super(flags);
	}

	/**
	 * The anchor the next drag rotates, through its getTransform and setTransform.
	 */
	public void setAnchor(J3DAnchor anchor) {
		this.anchor = anchor;
		transformGroup = anchor;
	}

	/**
	 * The pivot, in the frame the anchor's transform maps into (the anchor's parent frame). Null
	 * rotates about the anchor's own origin. The point is copied.
	 */
	public void setReferencePoint(Point3d point) {
		referencePoint = point == null ? null : new Point3d(point);
	}

	public void setupCallback(J3DMouseBehaviorCallback callback) {
		this.callback = callback;
	}

	/**
	 * A callback that is no J3DMouseBehaviorCallback hears of the steps only.
	 */
	public void setupCallback(MouseBehaviorCallback callback) {
		this.callback = callback;
	}

	/**
	 * Radians per pixel dragged.
	 */
	public void setScalingFactor(double factor) {
		setFactor(factor);
	}

	public double getScalingFactor() {
		return getXFactor();
	}

	/**
	 * Disabling ends a drag under way; if it had rotated the anchor, that is reported as finished.
	 */
	public void setEnabled(boolean enable) {
		setEnable(enable);
		if( !enable ){
			wakeUp = false;
			buttonPress = false;
			finish();
		}
	}

	/**
	 * Handles every mouse event since the last call in order; consecutive drags are merged into one
	 * step.
	 */
	@SuppressWarnings("rawtypes")
	public void processStimulus(Enumeration criteria) {
		while( criteria.hasMoreElements() ){
			Object criterion = criteria.nextElement();
			if( criterion instanceof WakeupOnAWTEvent ){
				MouseEvent drag = null;
				for( AWTEvent event : ((WakeupOnAWTEvent) criterion).getAWTEvent() ){
					if( !(event instanceof MouseEvent) )
						continue;
					if( event.getID() == MouseEvent.MOUSE_DRAGGED ){
						drag = (MouseEvent) event;
						continue;
					}
					if( drag != null ){
						process( drag );
						drag = null;
					}
					process( (MouseEvent) event );
				}
				if( drag != null )
					process( drag );
			}
		}
		wakeupOn(mouseCriterion);
	}

	private void process(MouseEvent event) {
		switch( event.getID() ){
		case MouseEvent.MOUSE_PRESSED:
			processMouseEvent(event);
			x_last = event.getX();
			y_last = event.getY();
			break;
		case MouseEvent.MOUSE_RELEASED:
			// Also ends the wakeup.
			processMouseEvent(event);
			finish();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			x = event.getX();
			y = event.getY();
			if( isWoken() && buttonPress && anchor != null && !isRight( event ) && !isMiddle( event ) )
				rotate( x - x_last, y - y_last );
			x_last = x;
			y_last = y;
			break;
		}
	}

	/**
	 * The right button, or the meta key as MouseBehavior has it. AWT sets no meta flag for the
	 * right button, so isMetaDown() alone misses it.
	 */
	private static boolean isRight(MouseEvent event) {
		return (event.getModifiersEx() & (InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
	}

	/**
	 * The middle button, or the alt key.
	 */
	private static boolean isMiddle(MouseEvent event) {
		return (event.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0;
	}

	private boolean isWoken() {
		return (flags & MANUAL_WAKEUP) == 0 || wakeUp;
	}

	private void rotate(int dx, int dy) {
		if( dx == 0 && dy == 0 )
			return;
		// The turn in virtual world axes, as MouseRotate builds it.
		transformX.rotX( dy * getYFactor() );
		transformY.rotY( dx * getXFactor() );
		transformY.mul( transformX );
		transformY.get( screenRotation );
		// Seen in the anchor's parent frame: frame^-1 * turn * frame.
		J3DAnchorFrame.getRotation( anchor, frame );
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

		changed = true;
		if( callback != null )
			callback.transformChanged( MouseBehaviorCallback.ROTATE, currXform );
	}

	private void finish() {
		if( changed ){
			changed = false;
			if( callback instanceof J3DMouseBehaviorCallback )
				((J3DMouseBehaviorCallback) callback).transformFinished( MouseBehaviorCallback.ROTATE,
						currXform );
		}
	}
}

package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;

import e3d.j3d.objects.util.J3DAnchor;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

/**
 * Moves an anchor while the right button (or meta) is dragged, without middle or alt: it follows
 * the mouse in the screen plane, by the scaling factor in virtual world units per pixel.
 */
public class J3DMouseTranslate extends MouseTranslate {
	private J3DAnchor anchor;
	private MouseBehaviorCallback callback = null;
	/**
	 * Whether the current drag has changed the transform, so its release is reported as finished.
	 */
	private boolean changed = false;

	private final Transform3D frame = new Transform3D();
	private final Vector3d move = new Vector3d();
	private final Vector3d translation = new Vector3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release.
	 */
	public J3DMouseTranslate(int flags) {
		super(flags);
	}

	/**
	 * The anchor the next drag moves, through its getTransform and setTransform.
	 */
	public void setAnchor(J3DAnchor anchor) {
		this.anchor = anchor;
		transformGroup = anchor;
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
	 * Virtual world units per pixel dragged.
	 */
	public void setScalingFactor(double factor) {
		setFactor(factor);
	}

	public double getScalingFactor() {
		return getXFactor();
	}

	/**
	 * Disabling ends a drag under way; if it had moved the anchor, that is reported as finished.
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
			if( isWoken() && buttonPress && anchor != null && isRight( event ) && !isMiddle( event ) )
				translate( x - x_last, y - y_last );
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

	private void translate(int dx, int dy) {
		if( dx == 0 && dy == 0 )
			return;
		// Screen y grows downwards, virtual world y upwards.
		move.set( dx * getXFactor(), -dy * getYFactor(), 0 );
		// Into the anchor's parent frame.
		J3DAnchorFrame.getTranslation( anchor, frame );
		frame.invert();
		frame.transform( move );

		anchor.getTransform( currXform );
		currXform.get( translation );
		translation.add( move );
		currXform.setTranslation( translation );
		anchor.setTransform( currXform );

		changed = true;
		if( callback != null )
			callback.transformChanged( MouseBehaviorCallback.TRANSLATE, currXform );
	}

	private void finish() {
		if( changed ){
			changed = false;
			if( callback instanceof J3DMouseBehaviorCallback )
				((J3DMouseBehaviorCallback) callback).transformFinished( MouseBehaviorCallback.TRANSLATE,
						currXform );
		}
	}
}

package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import e3d.j3d.objects.util.J3DAnchor;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

/**
 * Common part of the mouse behaviors that change an anchor's transform while a button is dragged:
 * the event loop, the press, release and wakeup handling, the scaling factor and the callback.
 * A subclass does one drag step in drag(), and reports every step that changed the transform with
 * reportChange(); the release after such steps is reported as finished.
 */
abstract class J3DMouseBehavior extends MouseBehavior {
	protected J3DAnchor anchor;
	/**
	 * Per pixel dragged, in the unit the subclass gives; starts as the library behavior's.
	 */
	protected double factor;
	/**
	 * The type the callback is told: ROTATE, TRANSLATE or ZOOM of MouseBehaviorCallback.
	 */
	private final int type;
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
	J3DMouseBehavior(int flags, int type, double factor) {
		super(flags);
		this.type = type;
		this.factor = factor;
	}

	/**
	 * As the library behaviors do, INVERT_INPUT in the flags turns the factor over.
	 */
	public void initialize() {
		super.initialize();
		if( (flags & INVERT_INPUT) == INVERT_INPUT ){
			invert = true;
			factor = -factor;
		}
	}

	/**
	 * The anchor the next drag acts on, through its getTransform and setTransform.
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

	public void setScalingFactor(double factor) {
		this.factor = factor;
	}

	public double getScalingFactor() {
		return factor;
	}

	/**
	 * Disabling ends a drag under way; if it had changed the transform, that is reported as
	 * finished.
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
			if( isWoken() && buttonPress && anchor != null )
				drag( event, x - x_last, y - y_last );
			x_last = x;
			y_last = y;
			break;
		}
	}

	/**
	 * One step of a woken drag on the anchor, by dx and dy pixels on the screen; the subclass
	 * decides by the event's buttons whether it acts.
	 */
	abstract void drag(MouseEvent event, int dx, int dy);

	/**
	 * The right button, or the meta key as MouseBehavior has it. AWT sets no meta flag for the
	 * right button, so isMetaDown() alone misses it.
	 */
	static boolean isRight(MouseEvent event) {
		return (event.getModifiersEx() & (InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
	}

	/**
	 * The middle button, or the alt key.
	 */
	static boolean isMiddle(MouseEvent event) {
		return (event.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0;
	}

	private boolean isWoken() {
		return (flags & MANUAL_WAKEUP) == 0 || wakeUp;
	}

	/**
	 * Moves the anchor by a virtual world vector, turned into the anchor's parent frame; leaves the
	 * new transform in currXform.
	 */
	protected void moveAnchor(Vector3d vworldMove) {
		anchor.getLocalToVworldTranslation( frame );
		frame.invert();
		frame.transform( vworldMove, move );

		anchor.getTransform( currXform );
		currXform.get( translation );
		translation.add( move );
		currXform.setTranslation( translation );
		anchor.setTransform( currXform );
	}

	/**
	 * Reports a step that changed the transform, now in currXform.
	 */
	protected void reportChange() {
		changed = true;
		if( callback != null )
			callback.transformChanged( type, currXform );
	}

	private void finish() {
		if( changed ){
			changed = false;
			if( callback instanceof J3DMouseBehaviorCallback )
				((J3DMouseBehaviorCallback) callback).transformFinished( type, currXform );
		}
	}
}

package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;

import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.util.J3DAnchor;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Zooms while the middle button (or alt) is dragged, without right or meta; dragging down brings
 * closer. An anchor is moved toward the viewer by the scaling factor in virtual world units per
 * pixel. The scene anchor, when the canvas is set, is not moved in depth: the canvas zoom grows by
 * that factor per pixel instead, toward the reference point.
 */
public class J3DMouseZoom extends MouseZoom {
	private J3DAnchor anchor;
	private MouseBehaviorCallback callback = null;
	private J3DAnchor sceneAnchor = null;
	private J3DCanvas canvas = null;
	/**
	 * Virtual world point that stays in place on the screen while the scene zooms; null for the
	 * centre of the canvas.
	 */
	private Point3d referencePoint = null;
	/**
	 * Whether the current drag has changed the transform, so its release is reported as finished.
	 */
	private boolean changed = false;

	private final Transform3D frame = new Transform3D();
	private final Transform3D imagePlateToVworld = new Transform3D();
	private final Vector3d move = new Vector3d();
	private final Vector3d shift = new Vector3d();
	private final Vector3d translation = new Vector3d();
	private final Point3d eye = new Point3d();
	private final Point3d reference = new Point3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release.
	 */
	public J3DMouseZoom(int flags) {
		super(flags);
	}

	/**
	 * The anchor the next drag zooms, through its getTransform and setTransform.
	 */
	public void setAnchor(J3DAnchor anchor) {
		this.anchor = anchor;
		transformGroup = anchor;
	}

	/**
	 * The scene's anchor, whose zoom is the canvas zoom.
	 */
	public void setSceneGroup(J3DAnchor sceneAnchor) {
		this.sceneAnchor = sceneAnchor;
	}

	/**
	 * The canvas whose zoom a drag on the scene anchor changes; without it, the scene anchor is
	 * moved like any other.
	 */
	public void setCanvas(J3DCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * In virtual world coordinates; used for the scene anchor only. The point is copied.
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
	 * Virtual world units per pixel dragged; for the scene, the relative zoom change per pixel.
	 */
	public void setScalingFactor(double factor) {
		setFactor(factor);
	}

	public double getScalingFactor() {
		return getFactor();
	}

	/**
	 * Disabling ends a drag under way; if it had zoomed, that is reported as finished.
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
			if( isWoken() && buttonPress && anchor != null && isMiddle( event ) && !isRight( event ) )
				zoom( y - y_last );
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

	private void zoom(int dy) {
		if( dy == 0 )
			return;
		double distance = dy * getFactor();
		if( anchor == sceneAnchor && canvas != null ){
			zoomCanvas( distance );
		}else{
			// Toward the viewer, along the virtual world z axis.
			move.set( 0, 0, distance );
			J3DAnchorFrame.getTranslation( anchor, frame );
			frame.invert();
			frame.transform( move );

			anchor.getTransform( currXform );
			currXform.get( translation );
			translation.add( move );
			currXform.setTranslation( translation );
			anchor.setTransform( currXform );
		}

		changed = true;
		if( callback != null )
			callback.transformChanged( MouseBehaviorCallback.ZOOM, currXform );
	}

	/**
	 * Scales the canvas zoom by 1 + distance (the canvas keeps it above its minimum) and shifts the
	 * scene, so that the reference point keeps its place on the screen.
	 */
	private void zoomCanvas(double distance) {
		// Read before the zoom changes; the renderer updates them later.
		canvas.getImagePlateToVworld( imagePlateToVworld );
		canvas.getCenterEyeInImagePlate( eye );
		double oldZoom = canvas.getZoom();
		canvas.setZoom( oldZoom * (1 + distance) );
		double scale = canvas.getZoom() / oldZoom;

		anchor.getTransform( currXform );
		if( referencePoint != null && scale != 1 ){
			// On the image plate, the point would move away from the eye by the scale; the scene
			// is moved back by the difference.
			frame.invert( imagePlateToVworld );
			reference.set( referencePoint );
			frame.transform( reference );
			shift.set( reference.x - eye.x, reference.y - eye.y, 0 );
			shift.scale( 1 / scale - 1 );
			imagePlateToVworld.transform( shift );
			J3DAnchorFrame.getTranslation( anchor, frame );
			frame.invert();
			frame.transform( shift, move );

			currXform.get( translation );
			translation.add( move );
			currXform.setTranslation( translation );
			anchor.setTransform( currXform );
			// The point belongs to the scene, so it moved with it.
			referencePoint.add( shift );
		}
	}

	private void finish() {
		if( changed ){
			changed = false;
			if( callback instanceof J3DMouseBehaviorCallback )
				((J3DMouseBehaviorCallback) callback).transformFinished( MouseBehaviorCallback.ZOOM,
						currXform );
		}
	}
}

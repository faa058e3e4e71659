package e3d.j3d.behaviors;

import com.sun.j3d.utils.picking.behaviors.PickMouseBehavior;

import e3d.j3d.objects.util.J3DAnchor;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;

/**
 * Base of the pick behaviors: calls updateScene with the position of every mouse press on the
 * canvas, and holds the anchor the drag behavior of a subclass works on until the first pick.
 */
public abstract class J3DPickMouseBehavior extends PickMouseBehavior {
	/**
	 * Empty, editable anchor below the root. Subclasses hang their drag behavior under it, so the
	 * drag behavior goes live with the root.
	 */
	protected J3DAnchor anchor;

	/**
	 * The picking canvas (inherited pickCanvas) picks the whole root; its mode is set by setMode.
	 * The bounds are left to the caller's setSchedulingBounds.
	 */
	public J3DPickMouseBehavior(Canvas3D canvas, BranchGroup root, Bounds bounds) {
		super(canvas,root,bounds);
		anchor = new DefaultAnchor();
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// currGrp is the base's empty group, already added to the root.
		currGrp.addChild(anchor);
	}

	/**
	 * Wakes on mouse presses only; moves need no picking here.
	 */
	public void initialize() {
		conditions = new WakeupCriterion[] { new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED) };
		wakeupCondition = new WakeupOr(conditions);
		wakeupOn(wakeupCondition);
	}

	/**
	 * Unlike the base, which looks at the first event only, every press since the last call is
	 * passed to updateScene, in order.
	 */
	@SuppressWarnings("rawtypes")
	public void processStimulus(Enumeration criteria) {
		while( criteria.hasMoreElements() ){
			Object criterion = criteria.nextElement();
			if( criterion instanceof WakeupOnAWTEvent ){
				for( AWTEvent event : ((WakeupOnAWTEvent) criterion).getAWTEvent() ){
					if( event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_PRESSED ){
						mevent = (MouseEvent) event;
						updateScene( mevent.getX(), mevent.getY() );
					}
				}
			}
		}
		wakeupOn(wakeupCondition);
	}

	/**
	 * Called on a mouse press at the given canvas position.
	 */
	public abstract void updateScene(int xpos, int ypos);

	/**
	 * Anchor of no object: its notifications go nowhere.
	 */
	private static class DefaultAnchor extends J3DAnchor {
		public void transformed(int type) {}

		public void transformationFinished(int type) {}
	}
}

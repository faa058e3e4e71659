package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import java.awt.event.MouseEvent;

import javax.vecmath.Vector3d;

/**
 * Moves an anchor while the right button (or meta) is dragged, without middle or alt: it follows
 * the mouse in the screen plane, by the scaling factor in virtual world units per pixel.
 */
public class J3DMouseTranslate extends J3DMouseBehavior {
	private final Vector3d move = new Vector3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release. The
	 * scaling factor starts as MouseTranslate's, 0.02.
	 */
	public J3DMouseTranslate(int flags) {
		super(flags, MouseBehaviorCallback.TRANSLATE, 0.02);
	}

	void drag(MouseEvent event, int dx, int dy) {
		if( !isRight( event ) || isMiddle( event ) || (dx == 0 && dy == 0) )
			return;
		// Screen y grows downwards, virtual world y upwards.
		move.set( dx * factor, -dy * factor, 0 );
		moveAnchor( move );
		reportChange();
	}
}

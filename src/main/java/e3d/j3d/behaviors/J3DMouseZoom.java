package e3d.j3d.behaviors;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.util.J3DAnchor;

import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Zooms while the middle button (or alt) is dragged, without right or meta; dragging down brings
 * closer. An anchor is moved toward the viewer by the scaling factor in virtual world units per
 * pixel. The scene anchor, when the canvas is set, is not moved in depth: the canvas zoom grows by
 * that factor per pixel instead, toward the reference point.
 */
public class J3DMouseZoom extends J3DMouseBehavior {
	private J3DAnchor sceneAnchor = null;
	private J3DCanvas canvas = null;
	/**
	 * Virtual world point that stays in place on the screen while the scene zooms; null for the
	 * centre of the canvas.
	 */
	private Point3d referencePoint = null;

	private final Transform3D vworldToImagePlate = new Transform3D();
	private final Transform3D imagePlateToVworld = new Transform3D();
	private final Vector3d move = new Vector3d();
	private final Vector3d shift = new Vector3d();
	private final Point3d eye = new Point3d();
	private final Point3d reference = new Point3d();

	/**
	 * With MANUAL_WAKEUP in flags, drags act only after wakeup() until the next release. The
	 * scaling factor starts as MouseZoom's, 0.04.
	 */
	public J3DMouseZoom(int flags) {
		super(flags, MouseBehaviorCallback.ZOOM, 0.04);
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

	void drag(MouseEvent event, int dx, int dy) {
		if( !isMiddle( event ) || isRight( event ) || dy == 0 )
			return;
		double distance = dy * factor;
		if( anchor == sceneAnchor && canvas != null ){
			zoomCanvas( distance );
		}else{
			// Toward the viewer, along the virtual world z axis.
			move.set( 0, 0, distance );
			moveAnchor( move );
		}
		reportChange();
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
			vworldToImagePlate.invert( imagePlateToVworld );
			reference.set( referencePoint );
			vworldToImagePlate.transform( reference );
			shift.set( reference.x - eye.x, reference.y - eye.y, 0 );
			shift.scale( 1 / scale - 1 );
			imagePlateToVworld.transform( shift );
			moveAnchor( shift );
			// The point belongs to the scene, so it moved with it.
			referencePoint.add( shift );
		}
	}
}

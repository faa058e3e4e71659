/*
 * Lets the user zoom whatever object is picked under the mouse. updateScene picks the closest
 * shape at the cursor, points a manually woken J3DMouseZoom at the picked anchor, wakes it and
 * records the anchor for the relay methods, which report ZOOM events to the J3DPickingCallback.
 * When the pick lands on the scene anchor given to setSceneGroup, the hit point in virtual-world
 * coordinates becomes the zoom reference point, and other picks clear it. Misses, and anchors
 * lacking transform read or write capability, produce NO_PICK.
 */
package e3d.j3d.behaviors;

import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;

import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.util.J3DAnchor;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

public class J3DPickZoomBehavior extends J3DPickMouseBehavior implements J3DMouseBehaviorCallback {
	protected final J3DMouseZoom zoom;
	protected J3DPickingCallback callback = null;
	protected J3DAnchor currentAnchor;
	protected boolean enabled = true;
	/**
	 * Stays null until setSceneGroup is called; while it is null no pick matches it and no
	 * reference point is set.
	 */
	private J3DAnchor sceneAnchor = null;
	
	public J3DPickZoomBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds) {
		super(canvas,rootGroup,bounds);
		zoom = new J3DMouseZoom( J3DMouseZoom.MANUAL_WAKEUP );
		zoom.setAnchor( anchor );
		anchor.addChild( zoom );
		zoom.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
	}
	
	public J3DPickZoomBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds,int modes) {
		super(canvas,rootGroup,bounds);
		zoom = new J3DMouseZoom( J3DMouseZoom.MANUAL_WAKEUP );
		zoom.setAnchor( anchor );
		anchor.addChild( zoom );
		zoom.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
		setMode(modes);
	}

	public void updateScene(int xpos, int ypos) {
		if( enabled ){
			pickCanvas.setShapeLocation(xpos, ypos);
			PickResult result = pickCanvas.pickClosest();
			if ( result != null ){
				J3DAnchor anchor = (J3DAnchor) result.getNode( PickResult.TRANSFORM_GROUP );
				if( anchor != null  && anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_READ) &&
										anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_WRITE)){
					// This is an identity comparison, so only that exact anchor instance gets a
					// reference point.
					if( anchor == sceneAnchor ){
						if( result.numIntersections()>0){
							PickIntersection closest = result.getIntersection(0);
							// Virtual-world coordinates are used directly here, so no anchor
							// transform has to be applied, unlike a local point.
							Point3d pos = closest.getPointCoordinatesVW();
							zoom.setReferencePoint(pos);
						}else{
							zoom.setReferencePoint(null);
						}
					}else{
						// Cleared so a reference point from an earlier scene pick is not applied
						// to this object.
						zoom.setReferencePoint( null );
					}
					zoom.setAnchor( anchor );
					zoom.wakeup();
					currentAnchor = anchor;
				}else{
					//Notify that nothing was picked
					if( callback != null ){
						callback.transformChanged(J3DPickingCallback.NO_PICK, null );
					}
				}
			}else{
				//Notify that nothing was picked
				if( callback != null ){
					callback.transformChanged(J3DPickingCallback.NO_PICK, null );
				}
			}
		}
	}
	
	// STUFF FOR CALLBACK_________________________________________________________________
	
	public void transformChanged( int type, Transform3D t3d ) {
		callback.transformChanged( J3DPickingCallback.ZOOM, currentAnchor);
	}
	
	public void transformFinished( int type, Transform3D t3d ) {
		callback.transformFinished( J3DPickingCallback.ZOOM, currentAnchor);
	}

	public void setupCallback( J3DPickingCallback cb ) {
		// The relay methods use callback without a null check, so the zoomer is given this object
		// only for a non-null cb.
		callback = cb;
		if(callback==null)
			zoom.setupCallback(null);
		else
			zoom.setupCallback(this);
	}

	public void setScalingFactor(double s){
		zoom.setScalingFactor(s);
	}
	
	public double getScalingFactor(){
		return zoom.getScalingFactor();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
		zoom.setEnabled(enable);
	}

	/**
	 * Both this class and the zoomer get the scene anchor: this class uses it to decide when to
	 * pass a reference point.
	 */
	public void setSceneGroup(J3DAnchor sceneAnchor) {
		this.sceneAnchor = sceneAnchor;
		zoom.setSceneGroup(sceneAnchor);
	}

	/**
	 * Passed straight to the zoomer; this class does no picking with it.
	 */
	public void setCanvas(J3DCanvas canvas) {
		zoom.setCanvas(canvas);
	}
}

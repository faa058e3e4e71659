/*
 * Lets the user rotate whatever object is picked under the mouse. updateScene picks the closest
 * shape at the cursor, points a manually woken J3DMouseRotate at the picked anchor, wakes it and
 * remembers that anchor. The rotator's change and finish events come back through this object,
 * which passes them on to the registered J3DPickingCallback as ROTATE together with the remembered
 * anchor. Anchors registered for compensation also give the rotator a reference point taken from
 * the picked surface.
 */
package e3d.j3d.behaviors;

import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;

import e3d.j3d.objects.util.J3DAnchor;

import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

public class J3DPickRotateBehavior extends J3DPickMouseBehavior implements J3DMouseBehaviorCallback  {
	/**
	 * Anchors whose picks supply a rotation reference point; adding the same anchor twice has no
	 * further effect.
	 */
	private final Set<J3DAnchor> compensateAnchors = new HashSet<J3DAnchor>();
	private final J3DMouseRotate rotate;
	private J3DPickingCallback callback = null;
	private J3DAnchor currentAnchor;
	protected boolean enabled = true;
	
	public J3DPickRotateBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds) {
		super(canvas,rootGroup,bounds);
		// The rotator starts out bound to the inherited anchor and only runs when updateScene
		// wakes it, so picking chooses the target before any rotation happens.
		rotate = new J3DMouseRotate( J3DMouseRotate.MANUAL_WAKEUP );
		rotate.setAnchor( anchor );
		anchor.addChild( rotate );
		rotate.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
	}
	
	public J3DPickRotateBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds,int modes) {
		super(canvas,rootGroup,bounds);
		rotate = new J3DMouseRotate( J3DMouseRotate.MANUAL_WAKEUP );
		rotate.setAnchor( anchor );
		anchor.addChild( rotate );
		rotate.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
		setMode( modes);
	}

	public void updateScene(int xpos, int ypos) {
		if( enabled ){
			pickCanvas.setShapeLocation(xpos, ypos);
			PickResult result = pickCanvas.pickClosest();
			if ( result != null ){
				J3DAnchor anchor = (J3DAnchor) result.getNode( PickResult.TRANSFORM_GROUP );
				// Only anchors with both transform read and write capability are rotated; any
				// other pick is reported as NO_PICK, the same as a miss. The local anchor shadows
				// the inherited field.
				if( anchor != null  && anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_READ) &&
						anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_WRITE)){
				
					if( compensateAnchors.contains( anchor )){
						if( result.numIntersections()>0){
							PickIntersection closest = result.getIntersection(0);
							// The first intersection's local coordinates are mapped through the
							// anchor's current transform, so the reference point is where the hit
							// lies after the anchor's existing rotation and translation.
							Point3d pos = closest.getPointCoordinates();
							Transform3D t = new Transform3D();
							anchor.getTransform( t );
							t.transform( pos );
							rotate.setReferencePoint(pos);
						}else{
							rotate.setReferencePoint(null);
						}
					}else{
						// Clearing the reference point stops a point from an earlier compensated
						// pick carrying over to this anchor.
						rotate.setReferencePoint(null);
					}
					// currentAnchor is what the relay methods below report, so it is updated every
					// time the rotator is retargeted.
					rotate.setAnchor( anchor );
					rotate.wakeup();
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
		callback.transformChanged( J3DPickingCallback.ROTATE, currentAnchor);
	}
	
	public void transformFinished( int type, Transform3D t3d ) {
		callback.transformFinished( J3DPickingCallback.ROTATE, currentAnchor);
	}

	public void setupCallback( J3DPickingCallback cb ) {
		callback = cb;
		// The relay methods use callback without a null check, so this object is handed to the
		// rotator only when cb is non-null.
		if(callback==null)
			rotate.setupCallback(null);
		else
			rotate.setupCallback(this);
	}

	public void setScalingFactor(double s){
		rotate.setScalingFactor(s);
	}
	public double getScalingFactor(){
		return rotate.getScalingFactor();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Both are switched, so a disabled behavior neither picks new targets nor lets the rotator
	 * act.
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
		rotate.setEnabled(enable);
	}
	
	public void addCompensateAnchor( J3DAnchor anchor ){
		compensateAnchors.add(anchor);
	}
	public void removeCompensateAnchor( J3DAnchor anchor){
		compensateAnchors.remove(anchor);
	}

}

/*
 * Lets the user move whatever object is picked under the mouse. updateScene picks the closest
 * shape at the cursor, points a manually woken J3DMouseTranslate at the picked anchor, wakes it
 * and records that anchor. The translator's events come back through this object and reach the
 * J3DPickingCallback as TRANSLATE with the recorded anchor. A miss, or a pick without transform
 * read and write capability, is reported as NO_PICK when a callback is set.
 */
package e3d.j3d.behaviors;

import com.sun.j3d.utils.picking.PickResult;

import e3d.j3d.objects.util.J3DAnchor;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

public class J3DPickTranslateBehavior extends J3DPickMouseBehavior implements J3DMouseBehaviorCallback 
{
	protected final J3DMouseTranslate translate;
	protected J3DAnchor currentAnchor;
	protected J3DPickingCallback callback = null;
	protected boolean enabled = true;

	public J3DPickTranslateBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds) {
		super(canvas,rootGroup,bounds);
		// Until the first successful pick the translator is bound to the inherited anchor; it only
		// runs when woken from updateScene.
		translate = new J3DMouseTranslate( J3DMouseTranslate.MANUAL_WAKEUP );
		translate.setAnchor( anchor );
		anchor.addChild( translate );
		translate.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
	}
	
	public J3DPickTranslateBehavior(BranchGroup rootGroup, Canvas3D canvas, Bounds bounds,int modes) {
		super(canvas,rootGroup,bounds);
		translate = new J3DMouseTranslate( J3DMouseTranslate.MANUAL_WAKEUP );
		translate.setAnchor( anchor );
		anchor.addChild( translate );
		translate.setSchedulingBounds( bounds );
		setSchedulingBounds(bounds);
		setMode( modes );
	}

	public void updateScene(int xpos, int ypos) {
		if( enabled ){
			pickCanvas.setShapeLocation(xpos, ypos);
			PickResult result = pickCanvas.pickClosest();
			if ( result != null ){
				// Assumes the TransformGroup of the closest hit is a J3DAnchor, because the cast
				// is unchecked; the local name shadows the inherited anchor field.
				J3DAnchor anchor = (J3DAnchor) result.getNode( PickResult.TRANSFORM_GROUP );
				if( anchor != null  && anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_READ) &&
										anchor.getCapability(TransformGroup.ALLOW_TRANSFORM_WRITE)){

					translate.setAnchor( anchor );
					translate.wakeup();
					// Kept so the relay methods can tell the callback which anchor the translator
					// is moving.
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
		callback.transformChanged( J3DPickingCallback.TRANSLATE, currentAnchor);
	}
	
	public void transformFinished( int type, Transform3D t3d ) {
		callback.transformFinished( J3DPickingCallback.TRANSLATE, currentAnchor);
	}

	public void setupCallback( J3DPickingCallback cb ) {
		callback = cb;
		// The relay methods dereference callback directly, so the translator gets this object as
		// its callback only when cb is non-null.
		if(callback==null)
			translate.setupCallback(null);
		else
			translate.setupCallback(this);
	}

	public void setScalingFactor(double s){
		translate.setScalingFactor(s);
	}

	public double getScalingFactor(){
		return translate.getScalingFactor();
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Both the pick step and the translator are switched, so a disabled behavior neither retargets
	 * nor moves anything.
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
		translate.setEnabled(enable);
	}

}

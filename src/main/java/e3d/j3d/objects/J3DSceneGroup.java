/*
 * Holds a group that takes part in the scene but can't be selected or moved through the usual
 * calls: selecting it throws, and it reports itself as its own scene group. Update and
 * transformation events go to every registered listener with this group as the source, but
 * transformation events only when they come from its own anchor. The inherited transform and
 * untransform overloads are empty overrides, so moving it takes the transformScene and
 * untransformScene methods, which call J3DGroup's versions directly.
 */
package e3d.j3d.objects;

import e3d.j3d.util.J3DEventListener;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * this class can be used to contain a standard grid or even a secondary scene
 * it cannot be selected, and the regular transform functions are disabled (this limits interaction)
 * 
 */
public class J3DSceneGroup extends J3DGroup {
	
	/**
	 * construct a new Group using the specified parameters
	 * @param parameters
	 */
	public J3DSceneGroup(Parameters parameters) {
		super(parameters);
	}

	@Override
	public void setSelected(boolean selected) {
		// Throwing, rather than ignoring the call, makes any attempt to select this group fail
		// loudly.
		throw new UnsupportedOperationException("A "+getClass().getName()+" is not selectable!");
	}
	
	@Override
	public J3DSceneGroup getSceneGroup() {
		return this;
	}
	
	@Override
	public void updated() {
		for(J3DEventListener listener : listeners){
			listener.updated(this);
		}
	}

	@Override
	public void transformed(TransformGroup transformedAnchor, int type) {
		// Events raised by any other anchor are dropped, so listeners only hear about moves of
		// this group itself.
		if(transformedAnchor==anchor){
			for(J3DEventListener listener : listeners){
				listener.transformed(this,transformedAnchor,type);
			}
		}
	}
	
	@Override
	public void transformationFinished(TransformGroup transformedAnchor, int type) {
		if(transformedAnchor==anchor){
			for(J3DEventListener listener : listeners){
				listener.transformationFinished(this,transformedAnchor,type);
			}
		}
	}
	
	//disable these functions
	@Override
	public void transform(Point3d vector) {}
	
	@Override
	public void transform(Point3f vector) {}

	@Override
	public void transform(Vector3d vector) {}

	@Override
	public void transform(Vector3f vector) {}
	
	@Override
	public void transform(Transform3D vector) {}
	
	@Override
	public void untransform(Point3d vector) {}
	
	@Override
	public void untransform(Point3f vector) {}

	@Override
	public void untransform(Vector3d vector) {}

	@Override
	public void untransform(Vector3f vector) {}
	
	@Override
	public void untransform(Transform3D vector) {}
	
	//NB: these can be called
	public void transformScene(Point3d vector) {
		// super.transform reaches J3DGroup's implementation and skips the empty override above.
		super.transform(vector);
	}
	
	public void transformScene(Point3f vector) {
		super.transform(vector);
	}

	public void transformScene(Vector3d vector) {
		super.transform(vector);
	}

	public void transformScene(Vector3f vector) {
		super.transform(vector);
	}
	
	public void untransformScene(Point3d vector) {
		// Likewise calls J3DGroup's untransform, since this class's own untransform overloads do
		// nothing.
		super.untransform(vector);
	}
	
	public void untransformScene(Point3f vector) {
		super.untransform(vector);
	}

	public void untransformScene(Vector3d vector) {
		super.untransform(vector);
	}

	public void untransformScene(Vector3f vector) {
		super.untransform(vector);
	}
	
	
	
	
}

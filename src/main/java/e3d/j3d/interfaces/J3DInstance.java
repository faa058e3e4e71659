package e3d.j3d.interfaces;

import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DSceneGroup;
import e3d.j3d.util.J3DEventListener;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Instance of an object in the scene.
 * 
 *
 */
public interface J3DInstance {
	
	
	
	/**
	 * Disposes this object.
	 */
	public void dispose();
	
	/**
	 * Adds a listener to this object.
	 * @param listener
	 */
	public void addEventListener(J3DEventListener listener);
	
	/**
	 * Removes a listener from this object.
	 * @param listener
	 */
	public void removeEventListener(J3DEventListener listener);
	
	/**
	 * Returns true iff the given listener is a registered event listener.
	 * @param listener
	 * @return
	 */
	public boolean hasListener(J3DEventListener listener);
	/**
	 * Returns true iff this object belongs to the scene tree. 
	 * @return
	 */
	public boolean isLive();
	
	/**
	 * Whether this object is currently selected.
	 * @return
	 */
	public boolean isSelected();
	
	/**
	 * Sets whether this object is selected.
	 *
	 */
	public void setSelected(boolean selected);
	
	/**
	 * Sets the transparency of this object to the given value.
	 *
	 */
	public void setTransparency(float transparency);
	
	/**
	 * Returns the current transparency of this object, the counterpart of setTransparency.
	 * J3DDoubleNeedle passes every value given to setTransparency on to both sets of head, tail
	 * and peak, so all its parts share one value.
	 */
	public float getTransparency();
	
	/**
	 * Returns the group containing this object if it is assigned to some.
	 * @return	group containing this object, <code>null</code> if not assigned to any group.
	 */
	public J3DGroup getGroup();
	
	
	/**
	 * Changes the group containing this object.
	 * @param newGroup	new group <code>null</code> if returning to root group.
	 */
	public void setGroup(J3DGroup newGroup);
	
	/**
	 * Returns the scene group this object belongs to. J3DCenteredObject uses it as the root for
	 * picking and for mapping points into scene coordinates. It treats a null result as an object
	 * outside any scene and then finds no neighbors.
	 */
	public J3DSceneGroup getSceneGroup();
	
	/**
	 * Informs the object that it has been changed.
	 *
	 */
	public void updated();
	
	/**
	 * Notifies the object that its transformation has been changed.
	 * @param anchor	transformed anchor.
	 */
	public void transformed(TransformGroup anchor, int type);
	
	/**
	 * Notifies the object that a transformation has been finished.
	 * @param anchor
	 * @param type
	 */
	public void transformationFinished(TransformGroup anchor, int type);
	
	/**
	 * Notifies the object that its shape has been changed.
	 */
	public void reshape();
	
	/**
	 * Asks the object to recreate itself.
	 */
	public void recreate();
	
	/**
	 * Applies transformation to the given point.
	 * @param p
	 */
	public void transform(Point3d p);
	
	/**
	 * Applies transformation to the given point.
	 * @param p
	 */
	public void transform(Point3f p);
	
	/**
	 * Applies transformation to the given vector.
	 * @param v
	 */
	public void transform(Vector3d v);
	
	/**
	 * Applies transformation to the given vector.
	 * @param v
	 */
	public void transform(Vector3f v);
	
	/**
	 * Applies transformation to the given transformation.
	 * @param t
	 */
	public void transform(Transform3D t);
	
	
	
	/**
	 * Applies inverse transformation to the given point.
	 * @param p
	 */
	public void untransform(Point3d p);
	
	/**
	 * Applies inverse transformation to the given point.
	 * @param p
	 */
	public void untransform(Point3f p);
	
	/**
	 * Applies inverse transformation to the given vector.
	 * @param v
	 */
	public void untransform(Vector3d v);
	
	/**
	 * Applies inverse transformation to the given vector.
	 * @param v
	 */
	public void untransform(Vector3f v);
	
	/**
	 * Applies inverse transformation to the given transformation.
	 * @param t
	 */
	public void untransform(Transform3D t);
}

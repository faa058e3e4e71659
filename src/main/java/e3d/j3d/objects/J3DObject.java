package e3d.j3d.objects;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.util.J3DEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * One instance for every visual component of a scene.
 */
public abstract class J3DObject extends BranchGroup implements J3DInstance {
  // is null as long as this instance is not part of an J3DGroup
  protected J3DGroup group = null;
  /**
   * Only setSelected writes this flag, and it notifies listeners each time, even when the value
   * does not change.
   */
  protected boolean selected;
  protected float transparency = 0f;
  
  /**
   * Scratch transforms shared by every transform/untransform call and by subclasses. Each call
   * overwrites them, so their contents are only meaningful right after a call.
   */
  protected final Transform3D transformation = new Transform3D();
  protected final Transform3D invertedTransformation = new Transform3D();
  
  /**
   * Iteration works on a snapshot, so a listener may add or remove listeners during a callback
   * without a ConcurrentModificationException.
   */
  protected final CopyOnWriteArrayList<J3DEventListener> listeners = new CopyOnWriteArrayList<J3DEventListener>();
  
  public void dispose() {
    // an empty default implementation to allow subclasses not to do anything to dispose of themselves
  }
  
  public void addEventListener(J3DEventListener listener) {
    listeners.add(listener);
  }
  
  public void removeEventListener(J3DEventListener listener) {
    listeners.remove(listener);
  }
  
  public boolean hasListener(J3DEventListener listener) {
    return listeners.contains(listener);
  }
  
  public boolean isSelected() {
    return selected; 
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
    for (J3DEventListener listener : listeners) {
      listener.selected(this);
    }
  }
  
  public void setTransparency(float transparency) {
    this.transparency = transparency;
  }

  public float getTransparency() {
    return transparency;
  }

  public J3DGroup getGroup() {
    return group;
  }

  public abstract void setGroup(J3DGroup group);
  
  /**
   * Null while this object belongs to no group.
   */
  public J3DSceneGroup getSceneGroup() {
    return group == null ? null : group.getSceneGroup();
  }

  protected abstract J3DAnchor getAnchor();
  
  /**
   * To be called after external change to an object's data.
   */
  public abstract void updated();

  /**
   * To be called when an object was transformed. The object the
   * method is called on is responsible to communicate with its anchor (an element of the
   * object's component group, and thus directly connected to the object).
   */
  public abstract void transformed(TransformGroup transformedAnchor, int type);
  
  /**
   * To be called when an object is finalized after a transformation. The object the
   * method is called on is responsible to communicate with its anchor (an element of the
   * object's component group, and thus directly connected to the object).
   */
  public abstract void transformationFinished(TransformGroup transformedAnchor, int type);

  /**
   * To be called after external change to an object's position (whether created or moved).
   */
  public abstract void reshape();

  // transformation of position data from local coordinate system to object's coordinate system:
  
  public void transform(Point3d point) {
    // The anchor's own transform is applied before the group's: innermost frame first, then
    // outward.
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transformation.transform(point);
    }
    if (group != null) {
      group.transform(point);
    }
  }
  
  public void transform(Point3f point) {
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transformation.transform(point);
    }
    if (group != null) {
      group.transform(point);
    }
  }
  
  public void transform(Vector3d vector) {
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transformation.transform(vector);
    }
    if (group != null) {
      group.transform(vector);
    }
  }
  
  public void transform(Vector3f vector) {
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transformation.transform(vector);
    }
    if (group != null) {
      group.transform(vector);
    }
  }
  
  /**
   * The group's transform is applied first and the anchor's is multiplied on the right. Applying
   * the result to a point therefore runs anchor first, then group, matching the point and vector
   * overloads.
   */
  public void transform(Transform3D transform) {
    if (group != null) {
      group.transform(transform);
    }
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transform.mul(transformation);
    }
  }
  
  // transformation of position data from object's coordinate system to local coordinate system:

  public void untransform(Point3d point) {
    // The exact reverse of transform: the group is undone first, then the anchor's inverse is
    // applied.
    if (group != null) {
      group.untransform(point);
    }
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      invertedTransformation.invert(transformation);
      invertedTransformation.transform(point);
    }
  }
  
  public void untransform(Point3f point) {
    if (group != null) {
      group.untransform(point);
    }
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      invertedTransformation.invert(transformation);
      invertedTransformation.transform(point);
    }
  }
  
  public void untransform(Vector3d vector) {
    if (group != null) {
      group.untransform(vector);
    }
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      invertedTransformation.invert(transformation);
      invertedTransformation.transform(vector);
    }
  }
  
  public void untransform(Vector3f vector) {
    if (group != null) {
      group.untransform(vector);
    }
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      invertedTransformation.invert(transformation);
      invertedTransformation.transform(vector);
    }
  }

  /**
   * Mirror of transform(Transform3D). The anchor is removed on the right before the group is
   * undone, so both operations must keep this opposite order.
   */
  public void untransform(Transform3D transform) {
    if (getAnchor() != null) {
      getAnchor().getTransform(transformation);
      transform.mulInverse(transformation);
    }
    if (group != null) {
      group.untransform(transform);
    }
  }

}

/*
 * Renders a single movable point as a small sphere hung under a transform-group anchor, and keeps
 * a Position value in step with that anchor's translation in both directions. Edits to the
 * position (setPosition, scale, transform, interpolate) end in reshape, which maps the position
 * into the group's local frame and writes it to the anchor. When the anchor is moved
 * interactively, its callbacks reach transformed and update, which read the translation back,
 * apply the group transform and store the result into position. Most mutations lock on the anchor,
 * and listeners hear about selection, picks, transformations and reshapes.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.history.PointHistoryState;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.objects.util.J3DDependencies;
import e3d.j3d.util.J3DEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

public class J3DPoint extends J3DCenteredObject implements J3DMasterObject {
  public static Parameters getDefaultParameters() { return new Parameters(); }
  /**
   * Visual settings read only in createParts, so changing them takes effect after recreate.
   */
  public static class Parameters {
    public Color3f color = new Color3f(0f,0.2f,0.6f); // dark blue
    public float transparency = 0;
    public float radius = 0.005f;
    public float scale = 1;
  }
  
  /**
   * Replaced by every createParts call; setSelected and setTransparency act on the current sphere.
   */
  private PointSphere point;
  
  /**
   * Position in the object's coordinate system; final but mutated in place, so callers holding
   * getPosition see every change.
   */
  protected final Position position;
  /**
   * Holds the point's translation and also serves as the monitor for synchronized sections.
   */
  protected final PointAnchor anchor;
  
  protected final Parameters parameters;
  
  protected final J3DDependencies dependencies = new J3DDependencies();
  
  /**
   * Capabilities are set before the anchor is attached, because Java 3D rejects capability changes
   * on live nodes.
   */
  public J3DPoint(Position position, Parameters parameters) {
    this.parameters = parameters;
    this.position = position;
    anchor = new PointAnchor(transformation);
    anchor.setCapability(ALLOW_CHILDREN_EXTEND);
    anchor.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    anchor.setCapability(ENABLE_PICK_REPORTING);
    anchor.setCapability(ALLOW_PICKABLE_WRITE);
    anchor.setCapability(ALLOW_PICKABLE_READ);
    setPickable(true);
    createParts();
    setCapability(ALLOW_DETACH);
    addChild(anchor);
  }
  
  /**
   * Rebuilds the sphere from the current parameters, replacing the old one under the anchor.
   */
  public void recreate() {
    createParts();
  }
  
  /**
   * The sphere radius is radius times scale, e.g. 0.005 * 2 = 0.01; any previous parts under the
   * anchor are removed first.
   */
  protected BranchGroup createParts() {
    BranchGroup parts = new BranchGroup();
    parts.setCapability(BranchGroup.ALLOW_DETACH);
    point = new PointSphere(parameters.color, parameters.transparency, parameters.radius * parameters.scale);
    parts.addChild(point);
    anchor.removeAllChildren();
    anchor.addChild(parts);
    // The object's transparency field is applied last, so it wins over parameters.transparency
    // given to the constructor.
    point.setTransparency(transparency);
    return parts;
  }
  
  /**
   * Compiling would freeze capability bits, which setSelected toggles at run time.
   */
  public void compile() {
    throw new UnsupportedOperationException("Cannot compile points because they must be able to change capability bits!");
  }
  
  /**
   * Scales the coordinates about the origin, then pushes the new position to the anchor.
   */
  public void scale(double factor) {
    synchronized(anchor) {
      position.multiplicate(factor);
      reshape();
    }
  }
  
  /**
   * Applies a standard transformation to the point's position.
   * @param transformation
   */
  public void transform(Transformation transformation) {
    // Rotations are quarter turns of plus or minus pi/2 about one axis, and mirrorings negate one
    // coordinate; a value matching no case leaves the position unchanged but still reshapes.
    synchronized(anchor) {
      switch(transformation) {
      case ROTATE_FRONT_X: position.spinX(Math.PI * 0.50); break;
      case ROTATE_BACK_X:  position.spinX(Math.PI * -0.50); break;
      case ROTATE_LEFT_Y:  position.spinY(Math.PI * -0.50); break;
      case ROTATE_RIGHT_Y: position.spinY(Math.PI * 0.50);  break;
      case ROTATE_LEFT_Z:  position.spinZ(Math.PI * 0.50);  break;
      case ROTATE_RIGHT_Z: position.spinZ(Math.PI * -0.50);  break;
      case X_MIRRORING:    position.x = -position.x;         break;
      case Y_MIRRORING:    position.y = -position.y;         break;
      case Z_MIRRORING:    position.z = -position.z;         break;
      }
      reshape();
    }
  }

  public Parameters getParameters() {
    return parameters;
  }
  
  public E3DVector getCenter() {
    return position;
  }
  
  public Position getPosition() {
    return position;
  }
  
  /**
   * Copies the coordinates into the existing Position rather than replacing the reference.
   */
  public void setPosition(E3DVector position) {
    synchronized(anchor) {
      this.position.set(position);
      reshape();
    }
  }
  
  /**
   * The anchor transform depends on the group's frame, so it is recomputed here; unlike reshape,
   * no listeners are notified.
   */
  public void setGroup(J3DGroup group) {
    synchronized(anchor) {
      this.group = group;
      anchor.setTransform(createTransformation(position));
    }
  }

  protected J3DAnchor getAnchor() {
    return anchor;
  }
  
  /**
   * Listeners are notified by super before the anchor is changed; a selected point stops reporting
   * picks and glows red. Without a group only the colour changes.
   */
  public void setSelected(boolean selected) {
    synchronized(anchor) {
      super.setSelected(selected);
      if (selected) {
        // detach while changing the anchor's pick reporting bit
        if (group != null) {
          // The point is detached so the capability bit can be changed on a node that is not live,
          // then reattached.
          group.getAnchor().removeChild(this);
          anchor.clearCapability(ENABLE_PICK_REPORTING);
          group.getAnchor().addChild(this);
        }
        point.getAppearance().getMaterial().setEmissiveColor( 1, 0, 0 );
      }
      else {
        // detach while changing the anchor's pick reporting bit
        if (group != null) {
          group.getAnchor().removeChild(this);
          anchor.setCapability(ENABLE_PICK_REPORTING);
          group.getAnchor().addChild(this);
        }
        point.getAppearance().getMaterial().setEmissiveColor( 0, 0, 0 );
      }
    }
  }
  
  public void setTransparency(float transparency) {
    super.setTransparency(transparency);
    point.setTransparency(transparency);
  }
  
  public J3DDependencies getDependencies() {
    return dependencies;
  }
  
  /**
   * Moves this point's unselected, live neighbours by a share of its own displacement since the
   * previous history state, then reshapes the slaves of this point and of every candidate
   * neighbour once each, since they are collected in a set.
   */
  public void interpolate(double interpolationRadius, J3DPoint.Function interpolationFunction, Set<J3DInstance> objects, J3DHistory history) {
    Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
    slaves.addAll(getDependencies().getSlaves());
    if (interpolationRadius >= 0) {
      // Requires a previous PointHistoryState for this point and for every candidate neighbour.
      E3DVector myOrigPos = ((PointHistoryState) history.getCurrent(this).getPrevious()).getPosition();
      E3DVector delta = position.diff(myOrigPos);
      for(J3DInstance object : objects) {
        if (object != this && !object.isSelected() && object.isLive() && (object instanceof J3DPoint)) {
          J3DPoint point = (J3DPoint)object;
          E3DVector origPos = ((PointHistoryState) history.getCurrent(point).getPrevious()).getPosition();
          // The distance is scaled by the radius and capped at 1; e.g. radius 0.1 and distance
          // 0.05 give 0.5.
          double dist = Math.min(1, myOrigPos.dist(origPos)/interpolationRadius);
          double factor;
          switch(interpolationFunction) {
          // At 0.5, quadratic gives 0.75, sigmoidal 1/(1+e^0) = 0.5, plateau 1 and linear 0.5; at
          // or beyond the radius only sigmoidal (about 0.018) and plateau stay positive.
          case QUADRATIC: factor = 1 - dist*dist;
               break;
          case SIGMOIDAL: factor = 1/(1+Math.exp(8*dist-4));
               break;
          case PLATEAU: factor = 1;
               break;
          case LINEAR:
          default: factor = 1 - dist;
          }
          if (factor > 0) {
            point.setPosition(origPos.sum(delta.product(factor)));
          }
          slaves.addAll(point.getDependencies().getSlaves());
        }
      }
    }
    for (J3DSlaveObject slave : slaves) {
      slave.reshape();
    }
  }
  
  /**
   * Reached from PointSphere when a pick hits the sphere.
   */
  protected void clicked(MouseEvent event, PickIntersection intersection) {
    for (J3DEventListener listener : listeners) {
      listener.clicked(this, event, intersection);
    }
  }
  
  protected void movedOver(MouseEvent event, PickIntersection intersection) {
    for (J3DEventListener listener : listeners) {
      listener.movedOver(this, event, intersection);
    }
  }
  
  protected void typed(KeyEvent event, PickIntersection intersection) {
    for (J3DEventListener listener : listeners) {
      listener.typed(this, event, intersection);
    }
  }

  /**
   * Reads the anchor back into position, then fires all updated events before any reshaped event.
   */
  public void updated() {
    update();
    for (J3DEventListener listener : listeners) {
      listener.updated(this);
    }
    for (J3DEventListener listener : listeners) {
      listener.reshaped(this);
    }
  }
  
  /**
   * Position is always refreshed and reshaped fired, but transformed is fired only for this
   * point's own anchor.
   */
  public void transformed(TransformGroup transformedAnchor, int type) {
    update();
    if (transformedAnchor == anchor) {
      for (J3DEventListener listener : listeners) {
        listener.transformed(this, transformedAnchor, type);
      }
    }
    for (J3DEventListener listener : listeners) {
      listener.reshaped(this);
    }
  }

  /**
   * Transforming the origin by the anchor transform yields its translation, and the group
   * transform then lifts it into the object frame, reversing createTransformation.
   */
  private void update() {
    synchronized(anchor) {
      Point3f position = new Point3f(0,0,0);
      anchor.getTransform(transformation);
      transformation.transform(position);
      if (group != null) {
        group.transform(position);
      }
      this.position.set(position.x, position.y, position.z);
    }
  }
  
  /**
   * Ignores transforms finished on any anchor but this point's own.
   */
  public void transformationFinished(TransformGroup transformedAnchor, int type) {
    if (transformedAnchor == anchor) {
      for (J3DEventListener listener : listeners) {
        listener.transformationFinished(this, transformedAnchor, type);
      }
    }
  }
  
  /**
   * Writes the anchor and notifies listeners while holding the lock, so concurrent setters cannot
   * interleave.
   */
  public void reshape() {
    synchronized(anchor) {
      anchor.setTransform(createTransformation(position));
      for (J3DEventListener listener : listeners) {
        listener.reshaped(this);
      }
    }
  }
  
  /**
   * Produces a pure translation; the group's untransform maps the position into the frame the
   * anchor lives in.
   */
  protected Transform3D createTransformation(E3DVector position) {
    Transform3D transformation = new Transform3D();
    Point3d p = new Point3d(position.x, position.y, position.z);
    if (group != null) {
      group.untransform(p);
    }
    transformation.setTranslation(new Vector3d(p.x, p.y, p.z));
    return transformation;
  }
  
  /**
   * Gives the inner classes a handle on the owning point.
   */
  private J3DPoint getThis() {
    return this;
  }
  
  /**
   * Its shape's user data is the owning point, so pick results resolve to it; input events are
   * forwarded there.
   */
  protected class PointSphere extends Sphere implements J3DAtomicPart {
    protected PointSphere(Color3f color, float transparency, float radius) {
      super(radius);
      
      Material material = new Material();
      material.setAmbientColor(color);
      material.setDiffuseColor(color);
      material.setEmissiveColor(color);
      // Allows setSelected to change the emissive colour after the sphere is live.
      material.setCapability(Material.ALLOW_COMPONENT_WRITE);
      
      Appearance appearance = new Appearance();
      appearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0));
      appearance.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.FASTEST));
      appearance.setMaterial(material);
      TransparencyAttributes transparencyAttributes = 
              new TransparencyAttributes(TransparencyAttributes.FASTEST, transparency);
      appearance.setTransparencyAttributes(transparencyAttributes);
      // Allows setTransparency to swap the transparency attributes later.
      appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
      setAppearance(appearance);
      getShape().setUserData(getThis());
    }
    public void clicked(MouseEvent event, PickIntersection intersection) {
      getThis().clicked(event, intersection);
    }
    public void movedOver(MouseEvent event, PickIntersection intersection) {
      getThis().movedOver(event, intersection);
    }
    public void typed(KeyEvent event, PickIntersection intersection) {
      getThis().typed(event, intersection);
    }
    /**
     * Replaces the attributes object instead of editing it.
     */
    public void setTransparency(float transparency) {
      getAppearance().setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, transparency));
    }
    /**
     * Selection is handled by the owning point, not by the sphere.
     */
    @Override public void setSelected(boolean selected) {}
    public J3DPoint getObject() {
      return getThis();
    }
  }

  /**
   * Relays anchor transform callbacks to the owning point, passing itself so the point can
   * recognise its own anchor.
   */
  protected class PointAnchor extends J3DAnchor {
    protected PointAnchor(Transform3D transformation) {
      super(transformation);
    }

    public void transformed(int type) {
      getThis().transformed(this, type);
    }
    
    public void transformationFinished(int type) {
      getThis().transformationFinished(this, type);
    }
  }
  
  /**
   * Falloff shapes used by interpolate; anything unmatched there falls back to LINEAR.
   */
  public enum Function {
    LINEAR, QUADRATIC, SIGMOIDAL, PLATEAU;
  }
}

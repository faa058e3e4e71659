/*
 * Places an object under a transformation by mapping each query point through pointTransform
 * before passing it on. pointTransform therefore maps world points into the object's own space,
 * the reverse of where the object appears. The color passes through unchanged.
 */
package e3d.visualization.object;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DTransformation;

/** transforms an E3DObject with basic transformations */
public class E3DTransformedObject implements E3DObject {
  protected final E3DTransformation pointTransform;
  protected final E3DObject object;
  /**
   * Scratch vector reused on every call, so each instance holds per-point state.
   */
  private final E3DVector pos = new E3DVector();
  
  public E3DTransformedObject(final E3DObject object,
                              final E3DTransformation pointTransform) {
    super();
    this.object = object;
    this.pointTransform = pointTransform;
  }
  public E3DObject untransformed() {
    return object;
  }
  public E3DTransformation transformation() {
    return pointTransform;
  }
  
  public void setPoint(final double x, final double y, final double z) {
    pos.set(x, y, z);
    // pos is read right after this call, so transform changes it in place.
    pointTransform.transform(pos);
    object.setPoint(pos.x, pos.y, pos.z);
  }
  public Integer getColor() {
    return object.getColor();
  }

}

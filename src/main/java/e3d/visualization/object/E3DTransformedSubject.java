/*
 * Adds distance and normal to the transformed object. The child's distance is multiplied by a
 * fixed factor, and the child's normal is mapped by a separate normalTransform. Both are supplied
 * by the caller to match pointTransform.
 */
package e3d.visualization.object;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DTransformation;

public class E3DTransformedSubject extends E3DTransformedObject implements E3DSubject {
  protected final E3DTransformation normalTransform;
  protected final double distanceTransformFactor;
  
  public E3DTransformedSubject(final E3DSubject object,
                               final E3DTransformation pointTransform,
                               final E3DTransformation normalTransform,
                               final double distanceTransformFactor) {
    super(object, pointTransform);
    this.normalTransform = normalTransform;
    this.distanceTransformFactor = distanceTransformFactor;
  }
  
  public double getDistance() {
    // Example: if pointTransform halves coordinates, the object appears twice as large, so a
    // factor of 2 turns a child distance of 1 into 2.
    return ((E3DSubject)object).getDistance() * distanceTransformFactor;
  }
  public E3DVector getNormal() {
    return normalTransform.transformed(((E3DSubject)object).getNormal());
  }
}

/*
 * The distance is the larger of the two child distances, and the normal comes from the child whose
 * distance is nearer zero.
 */
package e3d.visualization.object;

import e3d.euclidean.E3DVector;

/** combines two subjects by creating their intersection */
public class E3DIntersectionSubject extends E3DIntersectionObject implements E3DSubject {
  public E3DIntersectionSubject(final E3DSubject object1, final E3DSubject object2) {
    super(object1, object2);
  }
  
  public double getDistance() {
    final double d1 = ((E3DSubject)object1).getDistance();
    final double d2 = ((E3DSubject)object2).getDistance();
    // Example: -0.3 inside the first child and 0.5 outside the second gives 0.5, so the point is
    // outside.
    return Math.max(d1, d2);
  }
  /**
   * Each child's getDistance is called again here, so both must still hold the current point.
   */
  public E3DVector getNormal() {
    final double d1 = ((E3DSubject)object1).getDistance();
    final double d2 = ((E3DSubject)object2).getDistance();
    return Math.abs(d1) < Math.abs(d2)  ?  (((E3DSubject)object1).getNormal())
                                        :  (((E3DSubject)object2).getNormal());
  }
}

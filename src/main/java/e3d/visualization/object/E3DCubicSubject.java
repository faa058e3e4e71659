/*
 * An axis-aligned box solid that is queried one point at a time. setPoint stores the point.
 * getColor computes the point's signed offsets from both corners and returns the color only when
 * the point is inside. getDistance and getNormal reuse those offsets, so getColor must run after
 * each setPoint and before either of them.
 */
package e3d.visualization.object;

import e3d.euclidean.E3DVector;
import e3d.utils.MathUtils;
import e3d.visualization.util.E3DBoundingBox;

public class E3DCubicSubject implements E3DSubject {
  private final int color;
  private final E3DVector normal = new E3DVector();
  /**
   * The first corner is the minimum and the second the maximum; containment needs each coordinate
   * of the first to be no greater than the second.
   */
  private final E3DVector leftUpperFront = new E3DVector(), rightLowerBack = new E3DVector();
  private final E3DVector point = new E3DVector();
  /**
   * Per-axis offsets of the point from the min corner (d1) and the max corner (d2), written by
   * getColor; the point is inside when every d1 >= 0 and every d2 <= 0.
   */
  private double d1x, d2x, d1y, d2y, d1z, d2z;
  
  public E3DCubicSubject(final double x1, final double y1, final double z1,
                         final double x2, final double y2, final double z2, final int color) {
    super();
    leftUpperFront.set(x1, y1, z1);
    rightLowerBack.set(x2, y2, z2);
    this.color = color;
  }
  public E3DCubicSubject(final E3DBoundingBox box, final int color) {
    super();
    leftUpperFront.set(box.x0, box.y0, box.z0);
    rightLowerBack.set(box.x1, box.y1, box.z1);
    this.color = color;
  }
  
  public void setPoint(final double x, final double y, final double z) {
    point.set(x, y, z);
  }
  public Integer getColor() {
    d1x = point.x - leftUpperFront.x;
    d2x = point.x - rightLowerBack.x;
    d1y = point.y - leftUpperFront.y;
    d2y = point.y - rightLowerBack.y;
    d1z = point.z - leftUpperFront.z;
    d2z = point.z - rightLowerBack.z;
    if(d1x >= 0  &&  d1y >= 0  &&  d1z >= 0  &&
       d2x <= 0  &&  d2y <= 0  &&  d2z <= 0)
      return color;
    else
      return null;
  }
  /**
   * An axis contributes only when the point is outside on that side (d1 < 0 below the min, d2 > 0
   * above the max). Example: in a box 0..1 on each axis, point (2,0.5,-1) gives d2x=1 and d1z=-1,
   * so the result is sqrt(2).
   */
  public double getDistance() {
    if(d1x < 0) {
      if(d1y < 0) {
        if(d1z < 0)
          return Math.sqrt(d1x*d1x+d1y*d1y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d1x*d1x+d1y*d1y+d2z*d2z);
        else
          return Math.sqrt(d1x*d1x+d1y*d1y);
      } else if(d2y > 0) {
        if(d1z < 0)
          return Math.sqrt(d1x*d1x+d2y*d2y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d1x*d1x+d2y*d2y+d2z*d2z);
        else
          return Math.sqrt(d1x*d1x+d2y*d2y);
      } else {
        if(d1z < 0)
          return Math.sqrt(d1x*d1x+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d1x*d1x+d2z*d2z);
        else
          return Math.abs(d1x);
      }
    } else if(d2x > 0) {
      if(d1y < 0) {
        if(d1z < 0)
          return Math.sqrt(d2x*d2x+d1y*d1y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d2x*d2x+d1y*d1y+d2z*d2z);
        else
          return Math.sqrt(d2x*d2x+d1y*d1y);
      } else if(d2y > 0) {
        if(d1z < 0)
          return Math.sqrt(d2x*d2x+d2y*d2y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d2x*d2x+d2y*d2y+d2z*d2z);
        else
          return Math.sqrt(d2x*d2x+d2y*d2y);
      } else {
        if(d1z < 0)
          return Math.sqrt(d2x*d2x+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d2x*d2x+d2z*d2z);
        else
          return Math.abs(d2x);
      }
    } else {
      if(d1y < 0) {
        if(d1z < 0)
          return Math.sqrt(d1y*d1y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d1y*d1y+d2z*d2z);
        else
          return Math.abs(d1y);
      } else if(d2y > 0) {
        if(d1z < 0)
          return Math.sqrt(d2y*d2y+d1z*d1z);
        else if(d2z > 0)
          return Math.sqrt(d2y*d2y+d2z*d2z);
        else
          return Math.abs(d2y);
      } else {
        if(d1z < 0)
          return Math.abs(d1z);
        else if(d2z > 0)
          return Math.abs(d2z);
        else
          return -Math.min(Math.min(d1x, -d2x), Math.min(Math.min(d1y, -d2y), Math.min(d1z, -d2z)));
      }
    }
  }
  /**
   * Takes the offset with the smallest absolute value and sets -1 or +1 on each axis whose d1 or
   * d2 equals it. Example: point (0.2,0.5,0.5) in the unit box gives (-1,0,0). Ties in value set
   * several axes, and on one axis d1 wins over d2.
   */
  public E3DVector getNormal() {
    final double d[] = new double[]{d1x,d2x,d1y,d2y,d1z,d2z};
    final double r = d[MathUtils.minAbsIndex(d)];
    normal.set(d1x == r  ?  (-1)  :  (d2x == r  ?  (1)  :  (0)),d1y == r  ?  (-1)  :
               (d2y == r  ?  (1)  :  (0)),d1z == r  ?  (-1)  :  (d2z == r  ?  (1)  :  (0)));
    return normal;
  }
}

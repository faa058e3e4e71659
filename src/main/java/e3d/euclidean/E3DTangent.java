/*
 * Point and normal pair describing a tangent plane, with value equality, a side test for points
 * and averaging of two tangents.
 */
package e3d.euclidean;

public class E3DTangent implements Cloneable
{
  public final E3DVector point;
  public final E3DVector normal;

  public E3DTangent()
  {
    point = new E3DVector();
    normal = new E3DVector();
  }

  /**
   * Stores clones of both arguments rather than the caller's vectors.
   */
  public E3DTangent(E3DVector point, E3DVector normal)
  {
    this.point = point.clone();
    this.normal = normal.clone();
  }

  public E3DTangent(E3DTangent tangent)
  {
    point = tangent.point.clone();
    normal = tangent.normal.clone();
  }

  public E3DTangent clone()
  {
    return new E3DTangent(this);
  }

  public void set(E3DVector point, E3DVector normal)
  {
    this.point.set(point);
    this.normal.set(normal);
  }

  public void set(E3DTangent tangent)
  {
    this.point.set(tangent.point);
    this.normal.set(tangent.normal);
  }

  public boolean equals(Object object)
  {
    if (this == object) return true;
    if (!(object instanceof E3DTangent)) return false;
    if (!point.equals(((E3DTangent) object).point)) return false;
    if (!normal.equals(((E3DTangent) object).normal)) return false;
    return true;
  }

  public int hashCode()
  {
    return point.hashCode() + normal.hashCode();
  }

  /**
   * Identity hash from Object, for cases where the value-based hashCode would mix up equal
   * tangents.
   */
  public int objectHashCode()
  {
    return super.hashCode();
  }

  public boolean isValid()
  {
    if (!point.isValid()) return false;
    if (!normal.isValid()) return false;
    return true;
  }

  /**
   * Returns 1 when p lies on the side the normal points to, -1 on the other side and 0 on the
   * plane.
   */
  public int direction(E3DVector p)
  {
    double d = this.normal.scalarProduct(p) - this.normal.scalarProduct(this.point);
    if (d > 0) return  1;
    if (d < 0) return -1;
    return 0;
  }

  /**
   * The point becomes the midpoint of both points; the copied normal goes through along and norm
   * with the other normal's length, and then the other normal is added.
   */
  public E3DTangent mean(E3DTangent tangent)
  {
    E3DTangent mean = clone();
    mean.point.add(tangent.point);
    mean.point.divide(2);
    mean.normal.along(tangent.normal);
    mean.normal.norm(tangent.normal.length());
    mean.normal.add(tangent.normal);
    return mean;
  }

}

/*
 * Sphere given by a center and a radius, with value equality, signed distance, ray intersection
 * delegated to E3DLine, and conversion between points and azimuth/polar angles.
 */
package e3d.euclidean;

public class E3DSphere implements Cloneable
{
  public final E3DVector center = new E3DVector();
  public double radius = 0;

  public E3DSphere()
  {
  }

  public E3DSphere(E3DVector c, double r)
  {
    this.set(c, r);
  }

  public E3DSphere(E3DSphere sphere)
  {
    this.center.set(sphere.center);
    this.radius = sphere.radius;
  }

  public E3DSphere clone()
  {
    return new E3DSphere(this);
  }

  public void set(E3DVector c, double r)
  {
    this.center.set(c);
    this.radius = r;
  }

  public void set(E3DSphere sphere)
  {
    this.center.set(sphere.center);
    this.radius = sphere.radius;
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof E3DSphere)) return false;
    E3DSphere s = (E3DSphere) o;
    if (this.radius != s.radius) return false;
    if (!this.center.equals(s.center)) return false;
    return true;
  }

  public int hashCode()
  {
    return Double.valueOf(radius).hashCode() + center.hashCode();
  }

  public boolean isValid()
  {
    if (!center.isValid()) return false;
    if ((Double.isNaN(this.radius)) || (Double.isInfinite(this.radius))) return false;
    return true;
  }

  public E3DVector[] intersections(E3DLine ray)
  {
    return ray.intersections(this);
  }

  /**
   * Signed distance to the surface: negative inside and zero on it, so radius 2 with p at the
   * center gives -2.
   */
  public double dist(E3DVector p)
  {
    return center.dist(p) - this.radius;
  }

  /**
   * Angle in the xy plane of the offset from the center, in -π..π via atan2.
   */
  public double azimuth(E3DVector point)
  {
    E3DVector p = point.diff(this.center);
    return Math.atan2(p.y, p.x);
  }

  /**
   * Polar angle from +z in 0..π; on the z axis the division gives ±∞ and so polar 0 or π, while at
   * the center it gives NaN.
   */
  public double polar(E3DVector point)
  {
    E3DVector p = point.diff(this.center);
    return Math.PI / 2 - Math.atan(p.z / Math.sqrt(p.x * p.x + p.y * p.y));
  }

  /**
   * Inverse of azimuth and polar: polar π/2 with azimuth 0 gives center + (radius, 0, 0).
   */
  public E3DVector point(double azimut, double polar)
  {
    // The result is offset by the center.
    return new E3DVector(this.center.x + this.radius * Math.sin(polar) * Math.cos(azimut), this.center.y + this.radius * Math.sin(polar) * Math.sin(azimut), this.center.z + this.radius * Math.cos(polar));
  }

  /**
   * Same result as point(azimut, polar), but written into the given vector instead of a new one.
   */
  public void point(double azimut, double polar, E3DVector point)
  {
    point.set(this.center.x + this.radius * Math.sin(polar) * Math.cos(azimut), this.center.y + this.radius * Math.sin(polar) * Math.sin(azimut), this.center.z + this.radius * Math.cos(polar));
  }

}

/*
 * Axis-aligned ellipsoid described by a center and one radius per axis, with value equality, ray
 * intersection delegated to E3DLine, and conversion between points and azimuth/polar angles.
 */
package e3d.euclidean;

public class E3DEllipsoid implements Cloneable
{
  /**
   * Both vectors are final, so the set methods change their components in place and never swap in
   * another vector.
   */
  public final E3DVector center = new E3DVector();
  public final E3DVector radii  = new E3DVector();

  public E3DEllipsoid()
  {
  }

  public E3DEllipsoid(E3DVector center, E3DVector radii)
  {
    set(center, radii);
  }

  public E3DEllipsoid(E3DEllipsoid sphere)
  {
    this.center.set(sphere.center);
    this.radii.set(sphere.radii);
  }

  public E3DEllipsoid clone()
  {
    return new E3DEllipsoid(this);
  }

  public void set(E3DVector center, E3DVector radii)
  {
    this.center.set(center);
    this.radii.set(radii);
  }

  public void set(E3DEllipsoid sphere)
  {
    this.center.set(sphere.center);
    this.radii.set(sphere.radii);
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof E3DEllipsoid)) return false;
    E3DEllipsoid e = (E3DEllipsoid) o;
    if (!this.radii.equals(e.radii)) return false;
    if (!this.center.equals(e.center)) return false;
    return true;
  }

  public int hashCode()
  {
    return radii.hashCode() + center.hashCode();
  }

  public boolean isValid()
  {
    if (!center.isValid()) return false;
    if (!radii.isValid()) return false;
    return true;
  }

  public double intersection(E3DLine ray)
  {
    return ray.intersection(this);
  }

  /**
   * Angle in the xy plane of the offset from the center, in -π..π via atan2; the offset is not
   * divided by the radii, so this is the geometric direction from the center.
   */
  public double azimuth(E3DVector point)
  {
    E3DVector p = point.diff(this.center);
    return Math.atan2(p.y, p.x);
  }

  /**
   * Angle from the +z axis in 0..π: a point straight above the center gives atan(+∞) = π/2 and so
   * 0, while a point at the center gives 0/0 and NaN.
   */
  public double polar(E3DVector point)
  {
    E3DVector p = point.diff(this.center);
    return Math.PI / 2 - Math.atan(p.z / Math.sqrt(p.x * p.x + p.y * p.y));
  }

  /**
   * Spherical parametrization with each axis stretched by its own radius: polar 0 gives center +
   * (0, 0, radii.z).
   */
  public E3DVector point(double azimut, double polar)
  {
    // The result is offset by the center.
    return new E3DVector(this.center.x + this.radii.x * Math.sin(polar) * Math.cos(azimut), this.center.y + this.radii.y * Math.sin(polar) * Math.sin(azimut), this.center.z + this.radii.z * Math.cos(polar));
  }

}

/*
 * Plane stored as a normal n and an offset d, so that the points x on it satisfy n·x = d.
 * Mirroring, projection and line reflection all build on the signed value dist, and intersections
 * with lines and planes go through E3DVector and E3DLine.
 */
package e3d.euclidean;

public class E3DPlane implements Cloneable
{
  public final E3DVector n = new E3DVector();
  public double d;

  public E3DPlane()
  {
  }

  public E3DPlane(E3DVector n, double d)
  {
    this.set(n, d);
  }

  public E3DPlane(E3DPlane plane)
  {
    this.n.set(plane.n);
    this.d = plane.d;
  }

  public E3DPlane(E3DVector n, E3DVector point)
  {
    this.set(n, point);
  }

  public E3DPlane(E3DVector point, E3DVector u, E3DVector v)
  {
    this.set(point, u, v);
  }

  public E3DPlane clone()
  {
    return new E3DPlane(this);
  }

  public void set(E3DVector n, double d)
  {
    this.n.set(n, 1);
    this.d = d;
  }

  public void set(E3DPlane plane)
  {
    this.n.set(plane.n);
    this.d = plane.d;
  }

  /**
   * d is taken from the stored normal after set(n, 1), so the plane passes through p.
   */
  public void set(E3DVector n, E3DVector p)
  {
    this.n.set(n, 1);
    this.d = this.n.scalarProduct(p);
  }

  public void set(E3DVector p, E3DVector u, E3DVector v)
  {
    // The normal is u × v; parallel u and v give a zero normal.
    this.n.set(u.crossProduct(v), 1);
    this.d = this.n.scalarProduct(p);
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof E3DPlane)) return false;
    E3DPlane v = (E3DPlane) o;
    if (this.d != v.d) return false;
    if (!this.n.equals(v.n)) return false;
    return true;
  }

  public int hashCode()
  {
    // Adding 0.0 turns -0.0 into 0.0, which matches equals, where -0.0 == 0.0 holds even though
    // the two Double hashes differ.
    return Double.valueOf(d + 0.0).hashCode() + n.hashCode();
  }

  public boolean isValid()
  {
    if (!this.n.isValid()) return false;
    if ((Double.isNaN(this.d)) || (Double.isInfinite(this.d))) return false;
    return true;
  }

  public double angle(E3DVector v)
  {
    // Angle between v and the plane in -π/2..π/2, positive on the side n points to; a zero-length
    // v yields NaN.
    return Math.asin(n.scalarProduct(v) / (v.length() * n.length()));
  }

  public E3DVector intersection(E3DLine line)
  {
    E3DVector intersection = new E3DVector();
    intersection.intersection(line, this);
    return intersection;
  }

  public E3DLine intersection(E3DPlane plane)
  {
    E3DLine line = new E3DLine();
    line.intersection(this, plane);
    return line;
  }

  public E3DVector projection(E3DVector p)
  {
    // Line from p along the normal, whose hit with the plane is the foot of the perpendicular.
    E3DLine line = new E3DLine(p, n);
    return intersection(line);
  }

  public E3DVector mirrored(E3DVector v)
  {
    // Moves v by twice its signed distance against the normal: n = (0,0,1), d = 1, v = (0,0,3)
    // gives dist 2, f = 4, result (0,0,-1).
    double f = 2 * dist(v) / n.length();
    return v.diff(n.x * f, n.y * f, n.z * f);
  }

  public void mirror(E3DVector v)
  {
    double f = 2 * dist(v) / n.length();
    v.substract(n.x * f, n.y * f, n.z * f);
  }

  /**
   * The reflected line starts at the hit point, and its direction runs from the mirror image of
   * l.a (twice the projection minus l.a) to that hit.
   */
  public E3DLine reflection(E3DLine l)
  {
    E3DLine r = new E3DLine();
    E3DVector p = projection(l.a);
    r.a.set(intersection(l));
    r.b.set(r.a.diff(p.sum(p)).sum(l.a));
    return r;
  }

  /**
   * Positive on the side n points to; equals the true distance only when n has length 1.
   */
  public double dist(E3DVector p)
  {
    double s = n.scalarProduct(p);
    return s - d;
  }

}

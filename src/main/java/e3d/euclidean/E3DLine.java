/*
 * Parametric line a + t·b, where a is a point on the line and b its direction, used as a ray by
 * the shape classes. It evaluates points, measures distance from a point, builds the line where
 * two E3DPlanes meet, and computes hit points or parameters against E3DSphere and E3DEllipsoid,
 * whose own intersection methods delegate here.
 */
package e3d.euclidean;

public class E3DLine implements Cloneable
{
  public final E3DVector a = new E3DVector();
  public final E3DVector b = new E3DVector();

  public E3DLine()
  {
  }

  public E3DLine(E3DVector p, E3DVector n)
  {
    this.a.set(p);
    this.b.set(n);
  }

  public E3DLine(E3DVector p, E3DVector n, double norm)
  {
    this.a.set(p);
    this.b.set(n, norm);
  }

  public E3DLine(E3DLine l)
  {
    this.a.set(l.a);
    this.b.set(l.b);
  }

  public E3DLine clone()
  {
    return new E3DLine(this);
  }

  public void set(E3DVector p, E3DVector n)
  {
    this.a.set(p);
    this.b.set(n);
  }

  public void set(double x, double y, double z, double dx, double dy, double dz)
  {
    this.a.set(x, y, z);
    this.b.set(dx, dy, dz);
  }

  public void set(E3DVector p, E3DVector n, double norm)
  {
    this.a.set(p);
    this.b.set(n, norm);
  }

  public void set(E3DLine l)
  {
    this.a.set(l.a);
    this.b.set(l.b);
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof E3DLine)) return false;
    E3DLine line = (E3DLine) o;
    if (!this.a.equals(line.a)) return false;
    if (!this.b.equals(line.b)) return false;
    return true;
  }

  public int hashCode()
  {
    return a.hashCode() + b.hashCode();
  }

  public boolean isValid()
  {
    if (!a.isValid()) return false;
    if (!b.isValid()) return false;
    return true;
  }

  public E3DVector point(double t)
  {
    E3DVector point = b.product(t);
    point.add(a);
    return point;
  }

  /**
   * Writes into the caller's vector instead of allocating a new one.
   */
  public void point(double t, E3DVector point)
  {
    point.x = this.b.x * t + this.a.x;
    point.y = this.b.y * t + this.a.y;
    point.z = this.b.z * t + this.a.z;
  }

  /**
   * Squared distance from p to the line by Heron's formula on the triangle a, a + b, p with sides
   * x, y, z: the numerator is minus sixteen times the squared area, so dividing by -4x² leaves the
   * squared height over base b. Example: a at the origin, b = (1,0,0), p = (0,1,0) gives x = 1, y
   * = 1, z = √2, numerator -4, result 1. A zero-length b divides by zero.
   */
  public double squareDist(E3DVector p)
  {
    E3DVector pa = p.diff(this.a);
    E3DVector pab = p.diff(this.a.sum(this.b));
    double x = this.b.length();
    double y = pa.length();
    double z = pab.length();
    return (x*x*x*x + y*y*y*y + z*z*z*z - 2*x*x*y*y - 2*x*x*z*z - 2*y*y*z*z) / (-4 * x*x);
  }

  /**
   * Returns 1 when p lies behind a relative to b (b·p < b·a), -1 when ahead, and 0 on the plane
   * through a perpendicular to b; this is the opposite sign convention to E3DTangent.direction.
   */
  public int direction(E3DVector p)
  {
    double d = this.b.scalarProduct(this.a) - this.b.scalarProduct(p);
    if (d > 0) return  1;
    if (d < 0) return -1;
    return 0;
  }

  /**
   * Rounding can leave squareDist slightly negative, hence the clamp to 0 before the root.
   */
  public double dist(E3DVector p)
  {
    return Math.sqrt(Math.max(squareDist(p), 0));
  }

  /**
   * Overwrites this line with the line where two planes n·x = d meet. The direction comes from the
   * cross product of the normals; a point is found by fixing to 0 the coordinate where that
   * direction is largest and solving the remaining 2×2 system, whose determinant is that
   * cross-product component, so the largest one keeps the division well conditioned. Parallel
   * planes give a zero cross product and a zero determinant.
   */
  public void intersection(E3DPlane e1, E3DPlane e2)
  {
    b.set(e1.n.crossProduct(e2.n), 1);
    if ((Math.abs(b.x) > Math.abs(b.y)) && (Math.abs(b.x) > Math.abs(b.z)))
    {
      a.x = 0;
      a.z = solve(e1.n.y, e1.n.z, e1.d, e2.n.y, e2.n.z, e2.d);
      a.y = solve(e1.n.y, e1.n.z, e1.d, e2.n.y, e2.n.z, e2.d, a.z);
    }
    else if (Math.abs(b.y) > Math.abs(b.z))
    {
      a.y = 0;
      a.z = solve(e1.n.x, e1.n.z, e1.d, e2.n.x, e2.n.z, e2.d);
      a.x = solve(e1.n.x, e1.n.z, e1.d, e2.n.x, e2.n.z, e2.d, a.z);
    }
    else
    {
      a.z = 0;
      a.y = solve(e1.n.x, e1.n.y, e1.d, e2.n.x, e2.n.y, e2.d);
      a.x = solve(e1.n.x, e1.n.y, e1.d, e2.n.x, e2.n.y, e2.d, a.y);
    }
  }

  /**
   * Solves |a - center + t·b|² = r² divided through by |b|², i.e. t² + p·t + q = 0, and returns 0,
   * 1 (exact tangent) or 2 points. Example: a = (-2,0,0), b = (1,0,0) and a unit sphere at the
   * origin give p = -4, q = 3, discriminant 4, t = 3 and 1, so the points are (1,0,0) and
   * (-1,0,0).
   */
  public E3DVector[] intersections(E3DSphere sphere)
  {
    E3DVector v = a.diff(sphere.center);
    double w = b.squareLength();
    double p = 2 * v.scalarProduct(b) / w;
    double q = (v.squareLength() - sphere.radius * sphere.radius) / w;
    double r = p * p - 4 * q;
    if (r < 0)  return new E3DVector[0];
    if (r == 0) return new E3DVector[] {point(-p / 2)};

    double t1 = -p / 2 + 0.5 * Math.sqrt(r);
    double t2 = -p / 2 - 0.5 * Math.sqrt(r);

    return new E3DVector[] {point(t1), point(t2)};
  }

  /**
   * Substitutes the line into Σ((x - c)/r)² = 1 to get u·t² + v·t + w = 0, returns NaN on a miss,
   * and otherwise returns the smaller root, which is negative when a is inside the ellipsoid or
   * the ellipsoid lies behind a.
   */
  public double intersection(E3DEllipsoid ellipsoid)
  {
    double x0 = a.x - ellipsoid.center.x;
    double y0 = a.y - ellipsoid.center.y;
    double z0 = a.z - ellipsoid.center.z;

    double xr2 = ellipsoid.radii.x * ellipsoid.radii.x;
    double yr2 = ellipsoid.radii.y * ellipsoid.radii.y;
    double zr2 = ellipsoid.radii.z * ellipsoid.radii.z;

    double u = b.x*b.x/xr2 + b.y*b.y/yr2 + b.z*b.z/zr2;
    double v = 2*x0*b.x/xr2 + 2*y0*b.y/yr2 + 2*z0*b.z/zr2;
    double w = x0*x0/xr2 + y0*y0/yr2 + z0*z0/zr2 - 1;

    double d = v*v - 4*u*w;
    if (d < 0) return Double.NaN;

    double sqrtd = Math.sqrt(d);
    double hit1 = (-v + sqrtd) / (2 * u);
    double hit2 = (-v - sqrtd) / (2 * u);

    return Math.min(hit1, hit2);
  }

  public E3DVector projection(E3DVector p)
  {
    E3DVector lp = new E3DVector();
    lp.projection(p, this);
    return lp;
  }

  /**
   * Cramer's rule for the second unknown of a1·x + b1·y = c1 and a2·x + b2·y = c2.
   */
  private double solve(double a1, double b1, double c1, double a2, double b2, double c2)
  {
    return (a2*c1 - a1*c2) / (a2*b1 - a1*b2);
  }

  /**
   * Back-substitutes into whichever equation has the larger leading coefficient, so it avoids
   * dividing by the smaller one.
   */
  private double solve(double a1, double b1, double c1, double a2, double b2, double c2, double y)
  {
    return (Math.abs(a1) > Math.abs(a2)) ? ((c1-b1*y)/a1):((c2-b2*y)/a2);
  }

}

/*
 * A mesh vertex: an E3DVector position with a packed int color, an optional normal and an optional
 * material.
 */
package e3d.visualization.mesh;

import e3d.euclidean.E3DVector;
import e3d.visualization.util.E3DMaterial;

@SuppressWarnings("serial")
public class E3DMeshPoint extends E3DVector {
  protected E3DVector normal;
  protected int color;
  protected E3DMaterial material;

  public E3DMeshPoint() {
    super();
    // Defaults are color 0, no normal and no material.
    color = 0;
    normal = null;
    material = null;
  }
  public E3DMeshPoint(final double x,final double y,final double z,final int color,
                      final E3DVector normal, final E3DMaterial material) {
    super(x,y,z);
    this.color = color;
    this.normal = normal;
    this.material = material;
  }
  public E3DMeshPoint(final E3DMeshPoint meshPoint) {
    super(meshPoint);
    color = meshPoint.color;
    // The normal is cloned rather than shared, but the material reference is shared between
    // copies.
    normal = (meshPoint.normal == null)  ?  (null)  :  (meshPoint.normal.clone());
    material = meshPoint.material;
  }

  @Override
  public E3DMeshPoint clone() {
    return new E3DMeshPoint(this);
  }
  /**
   * Equality is identity only, so two points at the same coordinates are unequal; keep hashCode
   * consistent with this when changing either.
   */
  @Override
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    else
      return false;
  }
  @Override
  public int hashCode() {
    return objectHashCode();
  }

  public void setColor(int color) {
    this.color = color;
  }
  public int color() {
    return color;
  }
  public void setNormal(final E3DVector normal) {
    this.normal = normal;
  }
  public E3DVector normal() {
    return normal;
  }
  public void setMaterial(final E3DMaterial material) {
    this.material = material;
  }
  public E3DMaterial material() {
    return material;
  }
}

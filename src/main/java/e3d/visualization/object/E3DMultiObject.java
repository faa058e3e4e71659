/*
 * Union of two objects: each point goes to both, and the point has a color if either reports one,
 * with object1's color taking precedence.
 */
package e3d.visualization.object;

public class E3DMultiObject implements E3DObject {
  protected final E3DObject object1, object2;
  
  public E3DMultiObject(final E3DObject object1, final E3DObject object2) {
    super();
    this.object1 = object1;
    this.object2 = object2;
  }
  
  public void setPoint(final double x, final double y, final double z) {
    object1.setPoint(x, y, z);
    object2.setPoint(x, y, z);
  }
  public Integer getColor() {
    final Integer col1 = object1.getColor();
    // Both children are queried before choosing, so each updates its per-point state.
    final Integer col2 = object2.getColor();
    if(col1 != null)
      return col1;
    else if(col2 != null)
      return col2;
    else
      return null;
  }
}

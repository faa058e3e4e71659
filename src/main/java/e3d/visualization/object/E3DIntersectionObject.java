/*
 * A point belongs to the result only when both objects report a color, and then object1's color is
 * used.
 */
package e3d.visualization.object;

/** combines two objects by creating their intersection */
public class E3DIntersectionObject implements E3DObject {
  protected final E3DObject object1, object2;
  
  public E3DIntersectionObject(final E3DObject object1, final E3DObject object2) {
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
    // Both children are queried, even when the first gives null, so each updates its per-point
    // state.
    final Integer col2 = object2.getColor();
    if(col1 != null  &&  col2 != null)
      return col1;
    else
      return null;
  }
}

/*
 * Point query contract: call setPoint first, then getColor returns a packed color, or null when
 * the point is not in the object.
 */
package e3d.visualization.object;

public interface E3DObject {
  void setPoint(final double x, final double y, final double z);
  Integer getColor();
}

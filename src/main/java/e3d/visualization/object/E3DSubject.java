/*
 * Adds a signed distance and a surface normal for the point last set, negative inside as in
 * E3DCubicSubject.
 */
package e3d.visualization.object;

import e3d.euclidean.E3DVector;

public interface E3DSubject extends E3DObject {
  double getDistance();
  E3DVector getNormal();
}

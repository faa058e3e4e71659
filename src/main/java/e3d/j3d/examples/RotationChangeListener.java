package e3d.j3d.examples;

import javax.vecmath.Point3d;

/**
 * Adds to the drag callbacks one rotate notification that carries a Point3d.
 */
interface RotationChangeListener extends TornadoChangeListener {

  void onRotate(Object target, Point3d rotation);
}

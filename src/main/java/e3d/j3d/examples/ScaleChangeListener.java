package e3d.j3d.examples;

import javax.vecmath.Vector3d;

/**
 * Adds to the drag callbacks one scale notification that carries a Vector3d.
 */
interface ScaleChangeListener extends TornadoChangeListener {

  void onScale(Object target, Vector3d scale);
}

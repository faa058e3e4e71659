/*
 * Adds to the drag callbacks one translate notification that carries the offset as a Vector3d.
 */
package e3d.j3d.examples;

import javax.vecmath.Vector3d;

interface TranslationChangeListener extends TornadoChangeListener {

  void onTranslate(Object target, Vector3d moved);
}

/*
 * Empty subclass of Quat that inherits its four public float fields.
 */
package e3d.j3d.examples;

class EulerAngles extends Quat {

  public EulerAngles() {

  }

}

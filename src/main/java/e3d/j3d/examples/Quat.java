/*
 * Four public float fields that start at zero; no methods read or write them.
 */
package e3d.j3d.examples;

/**
 * Quaternion (x,y,z,w)
 * 
 */
class Quat {
  public float x, y, z, w;

  public Quat() {

  }

}

/*
 * Prints a table for alpha from 0 to pi. Each row gives the angle between the fixed vector (0, 1,
 * 0) and a vector turned by alpha in the xy-plane, plus a scale derived from that angle.
 */
package e3d.test;

import e3d.euclidean.E3DVector;

//---------------------------------------------------------------------------
// public class EuclideanTest
//---------------------------------------------------------------------------
/** Test class for Euclidean stuff.
 * 
 */

public class EuclideanTest
{
  
  // -------------------------------------------------------------------------
  // main
  // -------------------------------------------------------------------------
  /**
   * @param args The command line parameters.
   */
  public static void main(String [] args)
  { final E3DVector v0 = new E3DVector(Math.sin( 0), Math.cos( 0), 0.);

    for (double alpha = 0; alpha <= Math.PI; alpha += Math.PI / 100)
    { final E3DVector v = new E3DVector(Math.sin(alpha), Math.cos(alpha), 0.);
      final double angle = v0.angle(v);
      // An angle of 0 gives 0.5 and a right angle gives 1, since tan(pi/4) is 1.
      final double scale = (Math.tan(angle / 2) + 1) / 2;
      System.out.println("alpha = " + alpha / Math.PI * 180
          + " angle = " + v0.angle(v) / Math.PI * 180
          + " scale = " + scale);
    }
  } // main

} // EuclideanTest

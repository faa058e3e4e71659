/*
 * Checks that E3DVector.angle gives pi/2 for perpendicular vectors and pi for opposite ones.
 */
package e3d.euclidean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class E3DVectorTest
{
	/** The angle and the scale that EuclideanTest prints */
	@Test
	public void angleAndScaleOfARightAngle()
	{
		final E3DVector v0 = new E3DVector(0, 1, 0);
		final E3DVector v = new E3DVector(1, 0, 0);
		final double angle = v0.angle(v);
		assertEquals(Math.PI / 2, angle, 1e-12);
		// For a right angle tan(pi/4) = 1, so the scale (1 + 1) / 2 is exactly 1.
		assertEquals(1.0, (Math.tan(angle / 2) + 1) / 2, 1e-12);
		// The opposite vector has length 2, so the angle must not depend on length.
		assertEquals(Math.PI, v0.angle(new E3DVector(0, -2, 0)), 1e-12);
	}
}

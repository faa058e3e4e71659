package e3d.bezier;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DPlane;
import e3d.euclidean.E3DVector;

/**
 * This class calculates the inner points of a three-dimensional curve.<br><br>
 * 
 * An intermediate-point is calculated by using two given points and the
 * curves directions in these points. The curves direction is specified 
 * by normal-vectors.  Extended by normal-vectors, the Bezier-curve can 
 * approximate any curve, either convex or concave.<br><br>
 * 
 * This class is based on "BezierCurve4P" and provides the functionality to 
 * create a curve by using two points and their normal-vectors instead
 * explicitly specifying the four points for 3D-approximation. 
 */

public class BezierCurve2P2N extends BezierCurve4P {

	/**
	 * Creates a new Bezier curve with default values for all fields.
	 */
	public BezierCurve2P2N()
	{		
	}

	/**
	 * Creates a new Bezier curve from an existing BezierCurve4P curve.
	 * 
	 * @param orig	the source curve to be copied
	 */
	public BezierCurve2P2N(final BezierCurve4P orig)
	{
		super.set(orig);		
	}

	/**
	 * Creates a new Bezier curve and calculates its points 
	 * 
	 * @param point1	First point
	 * @param normal1	First points normal-vector
	 * @param roundnessA	First points roundness
	 * @param point2	Second point
	 * @param normal2	Second points normal-vector
	 * @param roundnessB	Second points roundness
	 * @param steps		Number of intermediate points
	 */
	public BezierCurve2P2N(final E3DVector point1, final E3DVector normal1, final double roundnessA,
						  final E3DVector point2, final E3DVector normal2, final double roundnessB,
						  final int steps)
	{
		set(point1, normal1, roundnessA, point2, normal2, roundnessB, steps);
	}


	/**
	 * Calculate point from the known parent points.
	 * 
	 * @param point1		the first point
	 * @param normal1		the first points normal-vector
	 * @param roundnessA	the first points roundness
	 * @param point2		the seond point
	 * @param normal2		the second points normal-vector
	 * @param roundnessB	the second points roundness
	 * @param steps			number of intermediate points
	 */
	public void set(final E3DVector point1, final E3DVector normal1, final double roundnessA,
					final E3DVector point2, final E3DVector normal2, final double roundnessB,
					final int steps)
	{
		point.set(point1);
		final E3DVector[] intermediate = intermediates(point1, normal1, roundnessA, point2, normal2, roundnessB);
		forwDiff(steps, point1, intermediate[0], intermediate[1], point2);	
	}
	
	/**
	 * Calculate and return the points that are closer to the corner 
	 * anchors. So it calculated two points by specifying two angles 
	 * and two direction-vector. This method makes use of the projection 
	 * function of E3D.
	 * 
	 * @param point1		the first anchor point
	 * @param normal1		the direction-vector at point1
	 * @param roundnessA	the roundness at point1
	 * @param point2		the second anchor point
	 * @param normal2		the direction-vector at point2
	 * @param roundnessB	the roundness at point2
	 * 
	 * @return the requested two intermediate point
	 */
	public E3DVector[] intermediates(E3DVector point1, E3DVector normal1, double roundnessA,
									 E3DVector point2, E3DVector normal2, double roundnessB)
	{
		final E3DVector[] intermediate = new E3DVector[2];
		// l1 runs from point2 along normal1 and meets the plane at point1 in the foot of point2.
		// That foot sets the direction in which the curve leaves point1, and l2 with p2 does the
		// same for point2.
		final E3DLine l1 = new E3DLine(point2, normal1);
		final E3DLine l2 = new E3DLine(point1, normal2);
		
		final E3DPlane p1 = new E3DPlane(normal1, point1);
		final E3DPlane p2 = new E3DPlane(normal2, point2);

		intermediate[0] = p1.intersection(l1);
		intermediate[1] = p2.intersection(l2);

		// Before the min(1, ...) cap, each control point's component along the edge is roundness/3
		// of the edge length, whatever the tilt. Example: point1 (0,0,0), point2 (3,0,0), normals
		// (0,0,1), roundness 1 give (1,0,0) and (2,0,0), a straight, evenly spaced edge. Roundness
		// 2 swaps them, and roundness 3 or more puts intermediate[0] on point2.
		final E3DVector vec12 = point2.diff(point1);
		final double distance12 = vec12.length();

		// the length of the vectors should be correlated to the distance.
		final double f = 1.0 / (3.0 * Math.abs(vec12.cosinus(point1.diff(intermediate[0]))))
							 * roundnessA;
		final double g = 1.0 / (3.0 * Math.abs(vec12.cosinus(point2.diff(intermediate[1]))))
							 * roundnessB;
		 
		// calculate vectors from the anchors to the intersections
		intermediate[0].substract(point1);
		intermediate[1].substract(point2);

		// scale relative to the distance between the anchors, at most to full length
		intermediate[0].multiplicate(Math.min(1, distance12 / intermediate[0].length() * f));
		intermediate[1].multiplicate(Math.min(1, distance12 / intermediate[1].length() * g));

		intermediate[0].add(point1);
		intermediate[1].add(point2);

		// If isValid rejects a result, that control point falls back onto its anchor.
		if (!intermediate[0].isValid())
			intermediate[0].set(point1);

		if (!intermediate[1].isValid())
			intermediate[1].set(point2);

		return intermediate;
	}
}

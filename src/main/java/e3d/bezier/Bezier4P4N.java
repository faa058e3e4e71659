package e3d.bezier;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DPlane;
import e3d.euclidean.E3DTangent;
import e3d.euclidean.E3DVector;

/**
 * This class implements methods that perform the shaping of 4x4-point-grids 
 * in-depth. Use this class when the 4x4-point-grid has four points on the edges of
 * 3-dimensional space and all four points 
 * have a specific direction or normal-vector, the so called normales.
 * To define a cube's surface for instance, we need four corners which define
 * the surface points and four normal-vectors are defining the inner angle of 
 * each corner. Setting these corner-properties, the shape of the cube's 
 * surface can be calculated.
 */

public class Bezier4P4N extends Bezier4x4P
{
	/** Threshold below which a squared length is treated as zero */
	private static double EPS = 1e-9;

	/** Vector that contains three random numbers */
	private static E3DVector RANDOMVECTOR = new E3DVector(Math.random(),Math.random(),Math.random());
	
	/**
	 * Creates a new, empty Bezier surface
	 */
	public Bezier4P4N()
	{		
	}

	/**
	 * Creates a new Bezier surface from an existing Bezier4x4P surface.
	 * 
	 * @param orig	the source surface to be copied
	 */
	public Bezier4P4N(final Bezier4x4P orig)
	{
		super.set(orig);		
	}

	/**
	 * Creates a new Bezier4P4N surface and calculates the surface shape.
	 * 
	 * @param corners	array with four corners with their properties
	 * @param roundness a array with the saved roundness values 
	 * @param xGaps		intermediate points on the x-axis of the surface
	 * @param yGaps		intermediate points on the y-axis of the surface
	 */
	public Bezier4P4N(final E3DTangent[] corners, final double[] roundness,
					  final int xGaps, final int yGaps)
	{
		set(corners, roundness, xGaps, yGaps);
	}

	/**
	 * Calculate corners of the Bezier Grid from the four known parent
	 * corners. Also calculate the intermediate points for the array index 
	 * given in "xGaps" and "yGaps".
	 * 
	 * @param corners	array with four corners with their properties
	 * @param roundness a array with the saved roundness values
	 * @param xGaps		intermediate points on the x-axis of the surface
	 * @param yGaps		intermediate points on the y-axis of the surface
	 */
	public void set(final E3DTangent[] corners, final double[] roundness,
					final int xGaps, final int yGaps)
	{
		// corners must hold four non-null entries and roundness at least four values. Afterwards
		// the iterator sits at corner 0, which is parameter (0,0).
		final E3DVector[][] bezierGrid = get4x4Points(corners, roundness);
		forwDiff(xGaps, yGaps, bezierGrid);	
	}


	/**
	 * Returns a point on the surface with the specified parameters. 
	 * 
	 * @param x			x component within the range [0,1]
	 * @param y			y component within the range [0,1]
	 * @param corners	array with four corners with their properties
	 * @param roundness a array with the saved roundness values
	 * 
	 * @return the point on the surface
	 */
	public static E3DVector getPoint(final double x, final double y, 
									 final E3DTangent[] corners, 
									 final double[] roundness)
	{
		final E3DVector[][] bezierGrid = get4x4Points(corners, roundness);
		return Bezier4x4P.getPoint(x, y, bezierGrid);
	}

	/**
	 * Calculates and returns the values of the 16 points that are shaping 
	 * the basic Bezier curve. The outer dimensions of this grid are 
	 * calculated first by setting the 4 values of the corners as well as 
	 * calculating the 8 values that are inbetween the corners.
	 */
	public static E3DVector[][] get4x4Points(final E3DTangent[] corners, 
											 final double[] roundness)
	{
		// The grid is indexed [x][y]. x runs from corner 0 to corner 1 (index 3) and y runs from
		// corner 0 to corner 3, so corner 2 lands at [3][3], diagonal to corner 0.
		E3DVector[][] bezierGrid = new E3DVector[4][4];

		bezierGrid[0][0] = new E3DVector(corners[0].point);
		bezierGrid[3][0] = new E3DVector(corners[1].point); 
		bezierGrid[0][3] = new E3DVector(corners[3].point); 
		bezierGrid[3][3] = new E3DVector(corners[2].point);

		// outer must run first, because inner builds each inner point only from corners and edge
		// points.
		outer(corners, roundness, bezierGrid);
		inner(bezierGrid, corners);
		
		return bezierGrid;
	}

	/**
	 * Calculates the 8 values on the edges between the corners and takes
	 * the four corner-normales into regard.
	 * 
	 * @param corners		the four corners with their properties
	 * @param roundness		the roundness values of the corners
	 * @param bezierGrid	the 4 x 4-points surface grid
	 */
	protected static void outer(E3DTangent[] corners, double[] roundness, E3DVector[][] bezierGrid)
	{ 
		// Each corner's normal uses its two neighbours on the quad: 0 with 1 and 3, 1 with 0 and
		// 2, 2 with 1 and 3, 3 with 0 and 2. normal() gets the raw roundness, so zero selects the
		// neighbour-built normal, while the edges get subst0's 1. intermediates reads no state of
		// this object, so one instance serves all four edges.
		BezierCurve2P2N edgeCurveCreator = new BezierCurve2P2N();
		// the normals of the four corners:
		E3DVector[] normals = new E3DVector[] {
			normal(corners[0].normal, corners[0].point, corners[1].point, corners[3].point, roundness[0]),
			normal(corners[1].normal, corners[1].point, corners[0].point, corners[2].point, roundness[1]),
			normal(corners[2].normal, corners[2].point, corners[1].point, corners[3].point, roundness[2]),
			normal(corners[3].normal, corners[3].point, corners[0].point, corners[2].point, roundness[3])
		};
		
		// BOTTOM LINE
		E3DVector[] intermediates = edgeCurveCreator.intermediates(
			bezierGrid[0][0], normals[0], subst0(roundness[0], 1), 
			bezierGrid[3][0], normals[1], subst0(roundness[1], 1));
		bezierGrid[1][0] = intermediates[0];
		bezierGrid[2][0] = intermediates[1];

		// TOP LINE
		intermediates = edgeCurveCreator.intermediates(
			bezierGrid[0][3], normals[3], subst0(roundness[3], 1), 
			bezierGrid[3][3], normals[2], subst0(roundness[2], 1));
		bezierGrid[1][3] = intermediates[0];
		bezierGrid[2][3] = intermediates[1];

		// LEFT LINE
		intermediates = edgeCurveCreator.intermediates(
			bezierGrid[0][0], normals[0], subst0(roundness[0], 1), 
			bezierGrid[0][3], normals[3], subst0(roundness[3], 1));
		bezierGrid[0][1] = intermediates[0];
		bezierGrid[0][2] = intermediates[1];

		// RIGHT LINE
		intermediates = edgeCurveCreator.intermediates(
			bezierGrid[3][0], normals[1], subst0(roundness[1], 1), 
			bezierGrid[3][3], normals[2], subst0(roundness[2], 1));
		bezierGrid[3][1] = intermediates[0];
		bezierGrid[3][2] = intermediates[1];
	}
	
	/**
	 * Replaces roundness-zero with a fallback value
	 * 
	 * @param roundness		the roundness to be checked
	 * @param fallback		value that will be returned if roundness == zero
	 * @return new roundness value
	 */
	private static double subst0(double roundness, double fallback)
	{
		// Only exact zero is replaced: 0 becomes the fallback and 0.5 stays 0.5.
		return roundness==0 ? fallback : roundness;
	}

	/**
	 * Calculates the values for the four inner grid points, one for each
	 * corner of the grid.
	 * 
	 * @param bezierGrid	the 4 x 4-points surface grid
	 */
	protected static void inner(E3DVector[][] bezierGrid, E3DTangent[]corners) 
	{
		// Each call lists the corners around the quad, starting just before the corner being
		// rounded. tangent1 and tangent2 are the edge points next to that corner, and tangent4 and
		// tangent3 replace them when a neighbouring corner coincides with it. The calls read only
		// corners and edge points, so their order is free.
		bezierGrid[1][1] = inner(bezierGrid[0][3], bezierGrid[0][1],
								 bezierGrid[0][0], bezierGrid[1][0],
								 bezierGrid[3][0], bezierGrid[3][1],
								 bezierGrid[3][3], bezierGrid[1][3]);

		bezierGrid[2][1] = inner(bezierGrid[0][0], bezierGrid[2][0],
								 bezierGrid[3][0], bezierGrid[3][1],
								 bezierGrid[3][3], bezierGrid[2][3],
								 bezierGrid[0][3], bezierGrid[0][1]);

		bezierGrid[2][2] = inner(bezierGrid[3][0], bezierGrid[3][2],
								 bezierGrid[3][3], bezierGrid[2][3],
								 bezierGrid[0][3], bezierGrid[0][2],
								 bezierGrid[0][0], bezierGrid[2][0]);

		bezierGrid[1][2] = inner(bezierGrid[3][3], bezierGrid[1][3],
								 bezierGrid[0][3], bezierGrid[0][2],
								 bezierGrid[0][0], bezierGrid[1][0],
								 bezierGrid[3][0], bezierGrid[3][2]);
	}

	/**
	 * Calculates the inner point for one quadrant from the corner
	 * "adjacent" and its two neighbouring edge points.
	 * 
	 * @param cornerBefore	corner before the adjacent corner
	 * @param tangent1		edge point between cornerBefore and adjacent
	 * @param adjacent		the corner next to the inner point
	 * @param tangent2		edge point between adjacent and cornerAfter
	 * @param cornerAfter	corner after the adjacent corner
	 * @param tangent3		edge point after cornerAfter
	 * @param oppositeCorner	the opposite corner
	 * @param tangent4		edge point before cornerBefore
	 * @return	the new or middle point
	 */
	protected static E3DVector inner(final E3DVector cornerBefore, final E3DVector tangent1, 
									 final E3DVector adjacent, final E3DVector tangent2, 
									 final E3DVector cornerAfter, final E3DVector tangent3, 
									 final E3DVector oppositeCorner, final E3DVector tangent4)
	{
		// Switching tangents on null-angles of the top-left ("adjacent") corner:
		final E3DVector tUp   = cornerBefore.equals(adjacent) ? tangent4 : tangent1;
		final E3DVector tDown = adjacent.equals(cornerAfter) ? tangent3 : tangent2;

		// Calculate scalar for outlining the Bezier quadrilateral:
		final E3DVector sUp   = tUp.diff(adjacent);
		final E3DVector sDown = tDown.diff(adjacent);
		final E3DLine lLine = new E3DLine(adjacent, sUp.sum(sDown));
		// pFactor ranges from 1 (both edges in the same direction) to 3 (opposite directions).
		// Example: adjacent at the origin, sUp (1,0,0) and sDown (0,1,0) give cosine 0 and pFactor
		// 2, so pUp is (2,0,0) and pDown is (0,2,0). Both project onto the diagonal at (1,1,0),
		// which equals adjacent + sUp + sDown, the flat parallelogram point.
		final double   pFactor = 2 - sUp.cosinus(sDown);
		final E3DVector pUp    = adjacent.sum(sUp.product(pFactor));
		final E3DVector pDown  = adjacent.sum(sDown.product(pFactor));		
		final E3DVector pLeft  = lLine.projection(pUp);
		final E3DVector pRight = lLine.projection(pDown);

		
		E3DVector intermediate = pLeft.sum(pRight);
		intermediate.divide(2);
		
		return intermediate;
	}


	/**
	 * Calculates the inner point for one quadrant, using a fallback normal
	 * where an edge point lies on the line between two corners.
	 * 
	 * @param pNe	corner before the middle corner
	 * @param e1e	edge point between pNe and pNa
	 * @param pNa	the corner next to the inner point
	 * @param e1a	edge point between pNa and pNb
	 * @param pNb	corner after the middle corner
	 * @param e2a	edge point after pNb
	 * @param pNea	the opposite corner
	 * @param e2e	edge point before pNe
	 * @param pI	fallback normal
	 * @return	the new or middle point
	 */
	@Deprecated
	protected static E3DVector inner(final E3DVector pNe,   // a anchor
									 final E3DVector e1e,   // a edge
									 final E3DVector pNa,   // a anchor
									 final E3DVector e1a,   // a edge
									 final E3DVector pNb,   // a anchor
									 final E3DVector e2a,   // a edge
									 final E3DVector pNea,  // a anchor
									 final E3DVector e2e,   // a edge
									 final E3DVector pI)   // fallback normal
	{
		E3DVector p1e = pNe;
		E3DVector e1 = e1e;
		E3DVector p2e = pNb;
		E3DVector e2 = e1a;

		// A neighbour equal to pNa is replaced by the opposite corner pNea and its edge point.
		if (pNe.equals(pNa))
		{
			p1e = pNea;
			e1  = e2e;
		}
		if (pNa.equals(pNb))
		{
			p2e = pNea;
			e2  = e2a;
		}

		final E3DLine lb = new E3DLine(pNa, pNa.diff(p1e));
		final E3DLine lc = new E3DLine(pNa, pNa.diff(p2e));

		final E3DVector p1 = lb.projection(e1);
		final E3DVector p2 = lc.projection(e2);
		
		// direction is from edge to its projection on the corner line
		final E3DVector v1 = p1.diff(e1);
		final E3DVector v2 = p2.diff(e2);
		
		// EPS applies to the squared length, so offsets shorter than about 3.2e-5 (the square root
		// of 1e-9) count as zero. In that case the edge point lies on the corner line and gives no
		// direction, so pI is used instead.
		if (v1.squareLength() < EPS) v1.set(pI);
		if (v2.squareLength() < EPS) v2.set(pI);

		// construct planes perpendicular to the cross-sections of the corners:
		final E3DPlane pia = new E3DPlane(v1, e1);
		final E3DPlane pib = new E3DPlane(v2, e2);		
		
		E3DVector result = null;

		// We need the cutting-line of this two planes
		final E3DLine lCut= pia.intersection(pib);

		if (lCut.isValid())
		{
			final E3DVector v1e = e1.diff(pNa);
			final E3DVector v2e = e2.diff(pNa);
			final double   i = 2 - v1e.cosinus(v2e);

			// Mirror the points from edge-position to the anchors
			final E3DVector x1 = pNa.sum(v1e.product(i));
			final E3DVector x2 = pNa.sum(v2e.product(i));
			
			// Project these two points to the cutting-line:
			result = lCut.projection(x1).sum(lCut.projection(x2)).quotient(2);
		}

		// Fallback (1): Use Corner-edge:
		if (result == null || !result.isValid())
		{
			// The fallback is the parallelogram point e1 + e2 - pNa, used when the planes give no
			// valid cutting line or the result is not valid.
			result = e1.sum(e2).diff(pNa);
		}

		return result;
	}

	/**
	 * Guaranty a non-zero-ed normale vector for all corners. A given
	 * normale is only used at corners with a roundness other than zero;
	 * otherwise the normale is built from the neighbouring corners.
	 * 
	 * @param nNe			given normale of the corner
	 * @param pNe			the corner point
	 * @param pNa			first neighbouring corner
	 * @param pNb			second neighbouring corner
	 * @param roundness		roundness at this corner
	 * @return the normale of the corner
	 */
	protected static E3DVector normal(final E3DVector nNe, final E3DVector pNe, 
									  final E3DVector pNa, final E3DVector pNb,
									  final double roundness)
	{
		// Return the edge-anchors' normale
		if (!nNe.isOrigin() && roundness != 0)
			return nNe;
		
		// Build cut-off normale based on ONE other corner:
		if (pNe.equals(pNa))
			return RANDOMVECTOR.crossProduct(pNe.diff(pNb));
		// When the corner coincides with a neighbour, the other edge is crossed with RANDOMVECTOR,
		// which is drawn once per run, so such a corner's shape can differ between runs. Otherwise
		// the result is the unnormalised cross product of the two edges, whose length is twice the
		// area of the corner triangle.
		if (pNe.equals(pNb))
			return pNe.diff(pNa).crossProduct(RANDOMVECTOR);

		// Build cut-off normale based on TWO other corners:
		return pNe.diff(pNa).crossProduct(pNe.diff(pNb));
	}	
}

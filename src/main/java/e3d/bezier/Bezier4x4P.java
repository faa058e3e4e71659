package e3d.bezier;

import e3d.euclidean.E3DVector;

/**
 * This class is warping a 2-dimensional plane surface in order to appear rounded
 * for the vision with three dimensions.<br><br>
 * 
 * For this process a grid consisting of 4 x 4 points is used, whose surface
 * points are calculated with the forward-difference method.
 */

public class Bezier4x4P 
{
	/** The current point of the forward difference iteration */
	protected final E3DVector point = new E3DVector();

	/** First forward difference along a row */
	protected final E3DVector delta1 = new E3DVector();
	/** Second forward difference along a row */
	protected final E3DVector delta2 = new E3DVector();
	/** Third forward difference along a row */
	protected final E3DVector delta3 = new E3DVector();

	/** delta values at the current forward difference iteration */
	protected final E3DVector[][] delta = vectors4x4();

	
	
	/**
	 * Creates a new Bezier surface with default values for all fields.
	 */
	public Bezier4x4P()
	{
		
	}

	/**
	 * Creates a new Bezier surface from an existing Bezier4x4P surface.
	 * 
	 * @param orig	the source surface to be copied
	 */
	public Bezier4x4P(final Bezier4x4P orig)
	{
		set(orig);		
	}
	
	/**
	 * Creates a new Bezier4x4P surface and calculates the squares points 
	 * 
	 * @param grid		the Bezier grid with values for the 16 points
	 * @param xGaps		intermediate points on the x-axis of the surface
	 * @param yGaps		intermediate points on the y-axis of the surface
	 */
	public Bezier4x4P(final E3DVector[][] grid, 
					  final int xGaps, final int yGaps)
	{
		set(grid, xGaps, yGaps);		
	}
	
	/**
	 * Set all the fields to the values of the passed Bezier surface
	 * @param source	object to copy fields from
	 */
	public void set(final Bezier4x4P source)
	{
		// Values are copied into this object's own vectors, so the copy can be stepped
		// independently of the source.
		this.point.set(source.point);

		this.delta1.set(source.delta1);
		this.delta2.set(source.delta2);
		this.delta3.set(source.delta3);

		for (int y=0; y<4; y++)	for (int x=0; x<4; x++)
			this.delta[x][y].set(source.delta[x][y]);
	}

	/**
	 * Calculates the current Bezier grid anew.
	 * 
	 * @param xGaps		intermediate points on the x-axis of the surface
	 * @param yGaps		intermediate points on the y-axis of the surface
	 * @param grid		the Bezier grid with values for the 16 points
	 */
	public void set(final E3DVector[][] grid, final int xGaps, final int yGaps)
	{
		forwDiff(xGaps, yGaps, grid);
	}
	
	/**
	 * Returns the current position.
	 */
	public E3DVector currentPoint()
	{
		return point;
	}

	/**
	 * This method is used to advance the current position.
	 */
	public E3DVector nextRow()
	{
		// Each sum must use the difference before that difference is updated. For t^3 with step 1
		// (point 0, delta1 1, delta2 6, delta3 6) successive points are 1, 8 and 27. delta[][] is
		// untouched, so nextCol restarts the next column exactly.
		point.add(delta1);
		delta1.add(delta2);
		delta2.add(delta3);

		// This is the internal vector, which the next step overwrites.
		return point;
	}

	/**
	 * This method is used to advance the current position.
	 */
	public E3DVector nextCol()
	{
		for (int y=0; y<4; y++)
		{
			// x must rise, so that delta[x] takes delta[x+1] before delta[x+1] is itself updated.
			for (int x=0; x<3; x++)
			{
				delta[x][y].add(delta[x+1][y]);
			}
		}

		point.set(delta[0][0]);

		delta1.set(delta[0][1]);
		delta2.set(delta[0][2]);
		delta3.set(delta[0][3]);

		return point;
	}

	/**
	 * Returns a point on the surface with the specified parameters. 
	 * 
	 * @param px		x component within the range [0,1]
	 * @param py		y component within the range [0,1]
	 * @param grid		the 4x4 grid data points
	 * 
	 * @return the point on the surface
	 */
	public static E3DVector getPoint(final double px, final double py, 
									 final E3DVector[][] grid)
	{
		double[][] s = new double[4][4];
		double[][] t = new double[4][4];
		double px2, px3;
		double py2, py3;


		px2 = px * px;
		px3 = px2 * px;
		py2 = py * py;
		py3 = py2 * py;
		
		s[0][0] = 1.0;
		s[0][1] = 0.0;
		s[0][2] = 0.0;
		s[0][3] = 0.0;
		s[1][0] = -1.0 * px3 + 3.0 * px2 - 3.0 * px;
		s[1][1] = 3.0 * px3 - 6.0 * px2 + 3.0 * px;
		s[1][2] = -3.0 * px3 + 3.0 * px2;
		s[1][3] = 1.0 * px3;
		s[2][0] = -6.0 * px3 + 6.0 * px2;
		s[2][1] = 18.0 * px3 - 12.0 * px2;
		s[2][2] = -18.0 * px3 + 6.0 * px2;
		s[2][3] = 6.0 * px3;
		s[3][0] = -6.0 * px3;
		s[3][1] = 18.0 * px3;
		s[3][2] = -18.0 * px3;
		s[3][3] = 6.0 * px3;
		
		t[0][0] = 1.0;
		t[0][1] = -1.0 * py3 + 3.0 * py2 - 3.0 * py;
		t[0][2] = -6.0 * py3 + 6.0 * py2;
		t[0][3] = -6.0 * py3;
		t[1][0] = 0.0;
		t[1][1] = 3.0 * py3 - 6.0 * py2 + 3.0 * py;
		t[1][2] = 18.0 * py3 - 12.0 * py2;
		t[1][3] = 18.0 * py3;
		t[2][0] = 0.0;
		t[2][1] = -3.0 * py3 + 3.0 * py2;
		t[2][2] = -18.0 * py3 + 6.0 * py2;
		t[2][3] = -18.0 * py3;
		t[3][0] = 0.0;
		t[3][1] = 1.0 * py3;
		t[3][2] = 6.0 * py3;
		t[3][3] = 6.0 * py3;

		final E3DVector[][] matMultH = vectors4x4();
		final E3DVector[][] sgrid = vectors4x4();
		matMult(grid, t, matMultH);
		matMult(s, matMultH, sgrid);

		// With steps px and py, the first-order differences sum to the value at (px,py): d00 + d10
		// + d01 + d11. At (0,0) every difference is zero, giving grid[0][0]. At (1,1) the result
		// is grid[3][3].
		sgrid[0][0].add(sgrid[1][0]);
		sgrid[0][1].add(sgrid[1][1]);
		sgrid[0][0].add(sgrid[0][1]);
		
		return sgrid[0][0];
	}

	/**
	 * Implements a grid algorithm to calculate a surface shape
	 * 
	 * @param xgaps		number of points on the x-axis
	 * @param ygaps		number of points on the y-axis
	 * @param grid		derived 16 points that represent the surface shape
	 */
	protected void forwDiff(final int xgaps, final int ygaps, final E3DVector[][] grid)
	{
		// xgaps counts sample points including both ends, so 5 points give a step of 0.25. Values
		// below 2 make the step infinite or negative.
		final double s = 1.0 / (xgaps-1);
		final double s2 = s * s;
		final double s3 = s2 * s;
		final double t = 1.0 / (ygaps-1);
		final double t2 = t * t;
		final double t3 = t2 * t;
		
		final double[][] left = new double[4][4];
		final double[][] right = new double[4][4];
		
		// Row k turns Bernstein control values into the k-th forward difference at 0 with step s;
		// for example, left[1][0] is (1-s)^3 - 1. The f suffixes are exact for these small
		// integers, and the arithmetic runs in double.
		left[0][0] = 1.0f;
		left[0][1] = 0.0f;
		left[0][2] = 0.0f;
		left[0][3] = 0.0f;
		left[1][0] = -1.0f * s3 + 3.0f * s2 - 3.0f * s;
		left[1][1] = 3.0f * s3 - 6.0f * s2 + 3.0f * s;
		left[1][2] = -3.0f * s3 + 3.0f * s2;
		left[1][3] = 1.0f * s3;
		left[2][0] = -6.0f * s3 + 6.0f * s2;
		left[2][1] = 18.0f * s3 - 12.0f * s2;
		left[2][2] = -18.0f * s3 + 6.0f * s2;
		left[2][3] = 6.0f * s3;
		left[3][0] = -6.0f * s3;
		left[3][1] = 18.0f * s3;
		left[3][2] = -18.0f * s3;
		left[3][3] = 6.0f * s3;
		
		right[0][0] = 1.0;
		right[0][1] = -1.0f * t3 + 3.0f * t2 - 3.0f * t;
		right[0][2] = -6.0f * t3 + 6.0f * t2;
		right[0][3] = -6.0f * t3;
		right[1][0] = 0.0;
		right[1][1] = 3.0f * t3 - 6.0f * t2 + 3.0f * t;
		right[1][2] = 18.0f * t3 - 12.0f * t2;
		right[1][3] = 18.0f * t3;
		right[2][0] = 0.0;
		right[2][1] = -3.0f * t3 + 3.0f * t2;
		right[2][2] = -18.0f * t3 + 6.0f * t2;
		right[2][3] = -18.0f * t3;
		right[3][0] = 0.0;
		right[3][1] = 1.0f * t3;
		right[3][2] = 6.0f * t3;
		right[3][3] = 6.0f * t3;
		
		final E3DVector[][] tdelta = vectors4x4();
		// tdelta is a separate buffer because matMult zeroes each output cell before reading its
		// inputs, so the output must not alias an input.
		matMult(grid,right,tdelta);
		matMult(left,tdelta,delta);

		point.set(delta[0][0]);
		
		delta1.set(delta[0][1]);
		delta2.set(delta[0][2]);
		delta3.set(delta[0][3]);
	}

	/**
	 * The matrix multiplicate needed by the point calculation.
	 * The out-parameter (3rd object) must be initialized.
	 * 
	 * @param a	the left matrix with size 4*4
	 * @param b	the right matrix with size of 4*4
	 * @param c the result matrix with size of 4*4
	 */
	private static void matMult(final double[][] a, final E3DVector[][] b, final E3DVector[][] c)
	{
		for (int y=0; y<4; y++)	for (int x=0; x<4; x++)
		{
			c[x][y].set(0,0,0);
			for (int i=0; i<4; i++)
			{
				c[x][y].add(b[i][y].product(a[x][i]));
			}
		}
	}

	/**
	 * The matrix multiplicate needed by the point calculation.
	 * The out-parameter (3rd object) must be initialized.
	 * 
	 * @param a	the left matrix with size 4*4
	 * @param b	the right matrix with size of 4*4
	 * @param c the result matrix with size of 4*4
	 */
	private static void matMult(final E3DVector[][] a, final double[][] b, final E3DVector[][] c)
	{
		for (int y=0; y<4; y++)
		{
			for (int x=0; x<4; x++)
			{
				c[x][y].set(0);
				for (int i=0; i<4; i++)
				{
					c[x][y].add(a[x][i].product(b[i][y]));
				}
			}
		}
	}

	/**
	 * Creates and returns a four by four array of E3DVectors.
	 * 
	 * @return	the 4 by 4 array of e3dvectors
	 */
	protected static E3DVector[][] vectors4x4()
	{
		// Every cell gets its own vector because matMult writes results in place.
		return new E3DVector[][] {
			{new E3DVector(), new E3DVector(), new E3DVector(), new E3DVector()},
			{new E3DVector(), new E3DVector(), new E3DVector(), new E3DVector()},
			{new E3DVector(), new E3DVector(), new E3DVector(), new E3DVector()},
			{new E3DVector(), new E3DVector(), new E3DVector(), new E3DVector()}};
	}
}

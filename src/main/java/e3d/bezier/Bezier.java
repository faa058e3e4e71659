package e3d.bezier;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DTransformation;
import e3d.texture.E3DTextureFile;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.mesh.E3DMeshPoint;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DMaterial;

import java.awt.Color;

/**
 * This class can represent all 3D surfaces that can be represented by a
 * quadrangle with a roundness and a normal vector for each corner and a
 * color, material and texture for the whole surface. The surface inside the
 * edges of the quadrangle is automatically determined by using a 4x4 Bezier
 * Grid.
 */

public class Bezier implements Surface, Cloneable {

	/** Roundness of the four corners */
	protected final double[] roundness = {1,1,1,1};

	/** All edge points including their normales */
	protected final Needle[] corners = {new Needle(), new Needle(), new Needle(), new Needle()};
	
	/** The colour of the surface */
	protected Color color = new Color(255,255,255);
	
	/** The material of the surface */
	protected E3DMaterial material;
	
	/** The texture of the surface */
	protected E3DTextureFile texture;

	/**
	 * Creates a new Bezier surface with default values for all fields.
	 */
	public Bezier()
	{		
	}
	
	/**
	 * Creates a copy of the passed Bezier surface
	 */
	public Bezier(final Bezier source)
	{
		set(source);
	}
	
	/**
	 * Creates a new Bezier surface with the given parameters.
	 * 
	 * @param corner1	Edge point 1 (top-left) with normal vector
	 * @param corner2	Edge point 2 (top-right) with normal vector
	 * @param corner3	Edge point 3 (bottom-right) with normal vector
	 * @param corner4	Edge point 4 (bottom-left) with normal vector
	 * @param rnd1A		roundness of corner 1
	 * @param rnd1B		roundness of corner 2
	 * @param rnd2A		roundness of corner 3
	 * @param rnd2B		roundness of corner 4
	 * @param clr		the colour of the surface
	 * @param mat		the material of this object
	 * @param tex		the texture of this object
	 */
	public Bezier(final Needle corner1, final Needle corner2, final Needle corner3, final Needle corner4,
				  final double rnd1A, final double rnd1B, final double rnd2A, final double rnd2B,
				  final Color clr, final E3DMaterial mat, final E3DTextureFile tex)
	{
		set(corner1, corner2, corner3, corner4, rnd1A, rnd1B, rnd2A, rnd2B, clr, mat, tex);
	}

	@Override
	public Bezier clone()
	{
		// The copy shares the four Needle objects and the colour, material and texture with this
		// surface, because set(Bezier) copies references. Only the roundness values are
		// duplicated, so moving a corner of the copy moves it here too.
		return new Bezier(this);
	}
	
	@Override
	public Bezier transformed(final E3DTransformation transformation)
	{
		// Each corner becomes a new Needle, so unlike clone() the result shares no corner with
		// this surface. Colour, material and texture are still shared.
		Needle corner1 = transformed(corners[0], transformation);
		Needle corner2 = transformed(corners[1], transformation);
		Needle corner3 = transformed(corners[2], transformation);
		Needle corner4 = transformed(corners[3], transformation);

		return new Bezier(corner1, corner2, corner3, corner4,
						  roundness[0],roundness[1], roundness[2], roundness[3],
						  color, material, texture);
	}

	/**
	 * A null corner stays null, so a partly defined surface can still be transformed and isValid()
	 * stays false on the result.
	 */
	protected Needle transformed(final Needle corner, final E3DTransformation transformation)
	{
		if (corner==null) return null;
		final Needle tNeedle = corner.clone();
		// transform the normal as the tip of a needle starting at the point
		tNeedle.normal.add(tNeedle.point);
		transformation.transform(tNeedle.point);
		transformation.transform(tNeedle.normal);
		tNeedle.normal.substract(tNeedle.point);

		return tNeedle;
	}

	/**
	 * Returns the roundness values that control the shape of the quadrangle.
	 * The return value is an array with four components, each component
	 * controls the roundness of one corner of the quadrangle. The array to
	 * which this method returns a reference is not a copy of the
	 * roundness array saved in the quadrangle, so manipulating the
	 * array directly will affect the roundness fields of this quadrangle.
	 * The indices of the returned double array correspond to the following
	 * corners:
	 * <ul>
	 *    <li>Index 0: top-left corner.</li>
	 *    <li>Index 1: top-right corner.</li>
	 *    <li>Index 2: bottom-right corner.</li>
	 *    <li>Index 3: bottom-left corner.</li>
	 * </ul>
	 * 
	 * @return the array containing the roundness values of all corners
	 */
	public double[] getRoundnesses()
	{
		return roundness;
	}
	
	/**
	 * Returns the roundness of the four corners as a single average value.
	 * 
	 * @return roundness scalar
	 */
	@Override
	public double getRoundness()
	{
		// Example: roundnesses {1, 1, 0, 2} average to 1.0.
		return (roundness[0] + roundness[1] + roundness[2] + roundness[3]) / 4.0;
	}
	
	/**
	 * Sets roundness of every corner
	 * 
	 * @param roundness	roundness of every corner of this quadrangle
	 */
	@Override
	public void setRoundness(final double roundness)
	{
		this.roundness[0] = this.roundness[1] = this.roundness[2] = this.roundness[3] = roundness;
	}
	
	/**
	 * Returns all Nedles of this quadrangle as a needle array.
	 * The return value is an array with a length of four.
	 * The indices of the returned array correspond to the following
	 * edge corners:
	 * <ul>
	 *    <li>Index 0: top-left.</li>
	 *    <li>Index 1: top-right.</li>
	 *    <li>Index 2: bottom-right.</li>
	 *    <li>Index 3: bottom-left.</li>
	 * </ul>
	 * 
	 * @return array with the four needles
	 */
	public Needle[] getCorners()
	{
		return corners;
	}
	
	/**
	 * Returns whether the bezier surface is valid to be used.
	 * 
	 * @return whether all corners are defined.
	 */
	@Override
	public boolean isValid()
	{
		// getWidth, getHeight, getMesh and getPointMesh dereference all four corners and need this
		// to be true. getBounds skips null corners.
		if (corners[0] != null && corners[1] != null &&
				corners[2] != null && corners[3] != null)
			return true;
		return false;
	}

	@Override
	public Color getColor()
	{
		return color;
	}

	@Override
	public void setColor(Color color)
	{
		this.color = color;
	}
	
	@Override
	public E3DMaterial getMaterial()
	{
		return material;
	}

	@Override
	public void setMaterial(E3DMaterial material)
	{
		this.material = material;
	}
	
	@Override
	public E3DTextureFile getTexture()
	{
		return texture;
	}

	@Override
	public void setTexture(E3DTextureFile texture)
	{
		this.texture = texture;
	}

	/**
	 * Returns the width of this Bezier surface.
	 * 
	 * @return width	of this Bezier surface
	 */
	@Override
	public double getWidth()
	{
		// Width is the longer of the top edge (corners 0 to 1) and the bottom edge (corners 3 to
		// 2). A top of 3 and a bottom of 5 gives 5.
		return Math.max(corners[0].point.dist(corners[1].point), corners[3].point.dist(corners[2].point));
	}
	
	/**
	 * Returns the height of this Bezier surface.
	 * 
	 * @return height	of this Bezier surface
	 */
	@Override
	public double getHeight()
	{
		return Math.max(corners[0].point.dist(corners[3].point), corners[1].point.dist(corners[2].point));
	}
	
	@Override
	public E3DBoundingBox getBounds()
	{
		final E3DBoundingBox boundingBox = new E3DBoundingBox();
		// Minimums start at +infinity and maximums at -infinity so the first corner sets both
		// bounds. With no corners at all the box stays inverted, with x0 greater than x1.
		boundingBox.x0 = Double.POSITIVE_INFINITY;
		boundingBox.y0 = Double.POSITIVE_INFINITY;
		boundingBox.z0 = Double.POSITIVE_INFINITY;
			
		boundingBox.x1 = Double.NEGATIVE_INFINITY;
		boundingBox.y1 = Double.NEGATIVE_INFINITY;
		boundingBox.z1 = Double.NEGATIVE_INFINITY;
		
		getBounds(boundingBox);
		return boundingBox;
	}
	
	@Override
	public void getBounds(final E3DBoundingBox boundingBox)
	{
		// This only widens the passed box, so several surfaces can be gathered into one box by
		// calling it repeatedly.
		for (int i=0; i<4; i++)
		{
			if (corners[i] == null) continue;
			
			final E3DVector point = corners[i].point;
			
			boundingBox.x0 = Math.min(boundingBox.x0, point.x);
			boundingBox.y0 = Math.min(boundingBox.y0, point.y);
			boundingBox.z0 = Math.min(boundingBox.z0, point.z);
		
			boundingBox.x1 = Math.max(boundingBox.x1, point.x);
			boundingBox.y1 = Math.max(boundingBox.y1, point.y);
			boundingBox.z1 = Math.max(boundingBox.z1, point.z);
		}
	}
	
	/**
	 * Set all the fields to the values of the passed Bezier surface
	 * @param source	object to copy fields from
	 */
	public void set(Bezier source)
	{
		// roundness and corners are final arrays, so they are filled element by element. The
		// Needle objects themselves are shared, not copied.
		this.roundness[0] = source.roundness[0];
		this.roundness[1] = source.roundness[1];
		this.roundness[2] = source.roundness[2];
		this.roundness[3] = source.roundness[3];
		this.corners[0] = source.corners[0];
		this.corners[1] = source.corners[1];
		this.corners[2] = source.corners[2];
		this.corners[3] = source.corners[3];
		this.color = source.color;
		this.material = source.material;
		this.texture = source.texture;
	}
	
	/**
	 * Set the fields used by this Bezier surface.
	 * 
	 * @param corner1	Edge point 1 (top-left) with normal vector
	 * @param corner2	Edge point 2 (top-right) with normal vector
	 * @param corner3	Edge point 3 (bottom-right) with normal vector
	 * @param corner4	Edge point 4 (bottom-left) with normal vector
	 * @param rnd1A		roundness of corner 1
	 * @param rnd1B		roundness of corner 2
	 * @param rnd2A		roundness of corner 3
	 * @param rnd2B		roundness of corner 4
	 * @param clr		the colour of the surface
	 * @param mat		the material of this object
	 * @param tex		the texture of this object
	 */
	public void set(final Needle corner1, final Needle corner2, final Needle corner3, final Needle corner4,
					final double rnd1A, final double rnd1B, final double rnd2A, final double rnd2B,
					final Color clr, final E3DMaterial mat, final E3DTextureFile tex)
	{
		// roundness[i] belongs to corners[i]; the grid code pairs them by index.
		this.roundness[0] = rnd1A;
		this.roundness[1] = rnd1B;
		this.roundness[2] = rnd2A;
		this.roundness[3] = rnd2B;
		this.corners[0] = corner1;
		this.corners[1] = corner2;
		this.corners[2] = corner3;
		this.corners[3] = corner4;
		this.color = clr;
		this.material = mat;
		this.texture = tex;
	}
	
	@Override
	public E3DMesh getMesh(final int resolutionX, final int resolutionY)
	{
		E3DMesh shape = new E3DMesh(resolutionX, resolutionY);
		Bezier4P4N grid;
		int posX=0, posY;
		// This needs all four corners and both resolutions of at least 2. The grid steps by
		// 1/(resolution-1), so a resolution of 5 samples 0, 0.25, 0.5, 0.75 and 1.
		grid = new Bezier4P4N(corners, roundness, resolutionX, resolutionY);
		
		// The outer loop walks columns (x) and the inner loop walks rows (y). nextCol restarts
		// each column from its own difference table, so the extra nextRow after a column's last
		// point does no harm.
		while (posX<resolutionX)
		{
			posY = 0;
			while (posY<resolutionY)
			{
				// grid.point is one vector advanced in place, so each cell gets a fresh point
				// holding its current value.
				E3DMeshPoint point = new E3DMeshPoint();
				point.set(grid.point);
				shape.set(posX, posY, point);
				grid.nextRow(); posY++;
			}
			grid.nextCol(); posX++;
		}
		
		shape.setAll(getColor());
		shape.setAll(getMaterial());
		return shape;
	}
	
	public PointMesh getPointMesh(final int resolutionX, final int resolutionY)
	{
		PointMesh shape = new PointMesh(resolutionX, resolutionY);
		Bezier4P4N grid;
		int posX=0, posY;
		grid = new Bezier4P4N(corners, roundness, resolutionX, resolutionY);
		
		while (posX<resolutionX)
		{
			posY = 0;
			while (posY<resolutionY)
			{
				Position point = new Position();
				point.set(grid.point);
				shape.set(posX, posY, point);
				grid.nextRow(); posY++;
			}
			grid.nextCol(); posX++;
		}

		shape.setColor(getColor());
		shape.setMaterial(getMaterial());	
		return shape;
	}
	
}

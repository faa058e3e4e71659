package e3d.visualization.space;

import e3d.euclidean.E3DVector;
import e3d.utils.MathUtils;
import e3d.visualization.util.E3DBoundingBox;

/**
 * Voxel space is a geometric 3-dimensional grid that contains atoms.
 * The grid is aligned with (x,y,z) coordinates and its side is
 * a power of 2 voxels.
 *
 * @param <Atom> atom type
 */
public abstract class Space<Atom extends AtomicSubSpace<Atom>> implements Scan<Atom> {

	protected final Coords coords;
	protected final int levels;
	protected final int size;
	protected final int width;
	protected final int height;
	protected final int depth;

	/**
	 * Creates a cubic voxel space with the given boundary and 2^levels voxels per side.
	 *
	 * @param bounds voxel space boundary
	 * @param levels number of subdivision levels
	 */
	public Space(E3DBoundingBox bounds, int levels) {
		// Negative levels are clamped to 0, which gives a single-cell grid.
		this.levels = Math.max(0, levels);
		this.size = 1 << this.levels;
		this.width = size;
		this.height = size;
		this.depth = size;
		this.coords = new Coords(bounds, size);
	}

	/**
	 * Creates a voxel space with the given boundary and dimensions.
	 * The grid side is the smallest power of 2 not smaller than
	 * any of the given dimensions.
	 *
	 * @param bounds voxel space boundary
	 * @param width number of voxels along width (x-axis)
	 * @param height number of voxels along height (y-axis)
	 * @param depth number of voxels along depth (z-axis)
	 */
	public Space(E3DBoundingBox bounds, int width, int height, int depth) {
		// levels ends as the ceiling of log2 of the largest dimension. For example, 5, 3, 2 gives
		// 2 from the loop, then 3 since 4 < 5, so size is 8.
		int size = MathUtils.maxInt(width, height, depth);
		int levels = 0;
		for (int s = size; s > 1; s >>= 1) {
			levels++;
		}
		if ((1 << levels) < size) {
			levels++;
		}
		this.levels = Math.max(0, levels);
		this.size = 1 << this.levels;
		this.width = width;
		this.height = height;
		this.depth = depth;
		// Voxel size stays at bounds extent divided by the requested count, so the far border is
		// pushed past bounds to fit size voxels. For example, bounds width 10 with width 5 and
		// size 8 gives far x = x0 + 16.
		this.coords = new Coords(bounds.x0, bounds.y0, bounds.z0,
				bounds.x0 + bounds.width() / width * this.size,
				bounds.y0 + bounds.height() / height * this.size,
				bounds.z0 + bounds.depth() / depth * this.size,
				this.size);
	}

	public Space(Space<?> space) {
		this.levels = space.levels;
		this.size = space.size;
		this.width = space.width;
		this.height = space.height;
		this.depth = space.depth;
		// The Coords object is shared with the given space.
		this.coords = space.coords;
	}

	public Coords getCoords() {
		return coords;
	}

	//-----------------------------------------
	// Space geometry properties
	//-----------------------------------------

	@Override
	public E3DBoundingBox getBounds() {
		return new E3DBoundingBox(coords.x1(), coords.y1(), coords.z1(), coords.x2(), coords.y2(), coords.z2());
	}

	@Override
	public E3DBoundingBox getTightBounds() {
		// The box ends at the far border of the last used voxel, not at the far edge of the
		// power-of-two grid.
		return new E3DBoundingBox(coords.x1(), coords.y1(), coords.z1(), coords.x2(width - 1), coords.y2(height - 1), coords.z2(depth - 1));
	}

	public E3DVector xyz(Voxel<Atom> voxel) {
		return new E3DVector(coords.x(voxel.i()), coords.y(voxel.j()), coords.z(voxel.k()));
	}

	/**
	 * Calculates and returns central point of the space.
	 *
	 * @return center point of the space
	 */
	@Override
	public E3DVector getCenter() {
		// This is the midpoint of the first and last used voxel centers. When width < size, it
		// lies at the center of the used region rather than the grid center.
		return new E3DVector((coords.x(0) + coords.x(width - 1)) / 2, (coords.y(0) + coords.y(height - 1)) / 2, (coords.z(0) + coords.z(depth - 1)) / 2);
	}

	public int getLevels() {
		return levels;
	}

	/**
	 * Calculates and returns voxel size as a vector.
	 *
	 * @return voxel size as a vector
	 */
	@Override
	public E3DVector getElementSize() {
		// This is the full grid extent divided by size. With the width/height/depth constructor,
		// it equals bounds extent divided by the requested count.
		final double n = size;
		return new E3DVector((coords.x2() - coords.x1()) / n, (coords.y2() - coords.y1()) / n, (coords.z2() - coords.z1()) / n);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	/**
	 * Returns the number of voxels along a side of the cubic grid,
	 * which is 2 raised to 'levels'.
	 *
	 * @return size of a side of the cube of elements
	 */
	public int getSize() {
		return size;
	}

	//-----------------------------------------
	// Voxel spacial search
	//-----------------------------------------

	/**
	 * Returns whether the voxel in grid cell (i,j,k) is empty.
	 *
	 * @param i voxel x index
	 * @param j voxel y index
	 * @param k voxel z index
	 * @return true if the voxel is empty, otherwise false
	 */
	public abstract boolean isEmpty(int i, int j, int k);

	/**
	 * Returns whether the voxel that contains the point (x,y,z) is empty.
	 *
	 * @param x determines the voxel in x axis
	 * @param y determines the voxel in y axis
	 * @param z determines the voxel in z axis
	 * @return true if the voxel is empty, otherwise false
	 */
	public abstract boolean isEmpty(double x, double y, double z);

	/**
	 * Gets the voxel that contains the point (x,y,z).
	 *
	 * @param x determines the voxel in x axis
	 * @param y determines the voxel in y axis
	 * @param z determines the voxel in z axis
	 * @return voxel at (x,y,z)
	 */
	public abstract Voxel<Atom> getVoxel(double x, double y, double z);

	/**
	 * Gets voxel at (i,j,k) of the grid.
	 *
	 * @param i voxel x index
	 * @param j voxel y index
	 * @param k voxel z index
	 * @return voxel at (i,j,k)
	 */
	public abstract Voxel<Atom> getVoxel(int i, int j, int k);

	public abstract Atom getAtom(double x, double y, double z);

	public abstract Atom getAtom(int i, int j, int k);

	/**
	 * Gets next voxel along the given ray.
	 *
	 * @param x ray start x
	 * @param y ray start y
	 * @param z ray start z
	 * @param dx ray direction x
	 * @param dy ray direction y
	 * @param dz ray direction z
	 * @param tmins minimal t value
	 * @param tmaxe maximal t value
	 * @return next voxel along the given ray
	 */
	@Override
	public abstract Voxel<Atom> getNextVoxelInRay(double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

	@Override
	public abstract Point<Atom> getNextPointInRay(
			double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

	@Override
	public abstract Atom getNextAtomInRay(
			double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

	//-----------------------------------------
	// Space validity
	//-----------------------------------------

	public boolean isOutOfBounds(double x, double y, double z) {
		// The test is against the whole power-of-two grid and is inclusive, so a point on the far
		// border counts as inside.
		return x < coords.x1() || x > coords.x2() || y < coords.y1() || y > coords.y2() || z < coords.z1() || z > coords.z2();
	}

	public boolean isOutOfBounds(double x, double y, double z, double dx, double dy, double dz) {
		// dx, dy and dz are half extents. The result is true only when the box around (x,y,z)
		// misses the grid on some axis.
		return x + dx < coords.x1() || x - dx > coords.x2() ||
				y + dy < coords.y1() || y - dy > coords.y2() ||
				z + dz < coords.z1() || z - dz > coords.z2();
	}

	public boolean isOutOfBounds(int i, int j, int k) {
		// The check is against size, not width, height or depth, so padding cells beyond the
		// requested dimensions are in bounds.
		return i < 0 || i >= size || j < 0 || j >= size || k < 0 || k >= size;
	}

	/**
	 * Calculates whether parallelepiped (i1,j1,k1)/(i2,j2,k2) lies entirely outside the index range of this space.
	 *
	 * @return true, if given parallelepiped is outside the index range, false in other case
	 */
	public boolean isOutOfBounds(int i1, int j1, int k1, int i2, int j2, int k2) {
		// The range i1..i2 is inclusive. The result is true when, on any axis, the range lies
		// wholly below 0 or wholly at or above size.
		return i2 < 0 || i1 >= size || j2 < 0 || j1 >= size || k2 < 0 || k1 >= size;
	}

}

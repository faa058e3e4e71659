package e3d.visualization.space;

import e3d.euclidean.E3DVector;
import e3d.visualization.util.E3DBoundingBox;

/**
 * The voxel space scanner, gives access to a space as a 3-dimensional grid.
 *
 * @param <Atom> atom type
 */
public interface Scan<Atom extends AtomicSubSpace<Atom>> {

	/**
	 * Gets the boundary of the space.
	 *
	 * @return boundary of the space
	 */
	E3DBoundingBox getBounds();

	/**
	 * Gets the tight boundary of the space.
	 *
	 * @return tight boundary of the space
	 */
	E3DBoundingBox getTightBounds();

	/**
	 * Gets the central point of the space.
	 *
	 * @return space center point
	 */
	E3DVector getCenter();

	/**
	 * Gets the voxel size as a vector containing voxel width/height/depth in x/y/z fields.
	 *
	 * @return voxel size as a vector
	 */
	E3DVector getElementSize();

	/**
	 * Gets the number of voxels along width (x-axis).
	 *
	 * @return number of voxels along width (x-axis)
	 */
	int getWidth();

	/**
	 * Gets the number of voxels along height (y-axis).
	 *
	 * @return number of voxels along height (y-axis)
	 */
	int getHeight();

	/**
	 * Gets the number of voxels along depth (z-axis).
	 *
	 * @return number of voxels along depth (z-axis)
	 */
	int getDepth();

	/**
	 * Given a ray, finds the next voxel.
	 *
	 * @param x ray start x
	 * @param y ray start y
	 * @param z ray start z
	 * @param dx ray direction x
	 * @param dy ray direction y
	 * @param dz ray direction z
	 * @param tmins minimal t value
	 * @param tmaxe maximal t value
	 * @return next voxel
	 */
	Voxel<Atom> getNextVoxelInRay(double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

	/**
	 * Given a ray, finds the next point.
	 *
	 * @param x ray start x
	 * @param y ray start y
	 * @param z ray start z
	 * @param dx ray direction x
	 * @param dy ray direction y
	 * @param dz ray direction z
	 * @param tmins minimal t value
	 * @param tmaxe maximal t value
	 * @return next point
	 */
	Point<Atom> getNextPointInRay(double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

	/**
	 * Given a ray, finds the next atom.
	 *
	 * @param x ray start x
	 * @param y ray start y
	 * @param z ray start z
	 * @param dx ray direction x
	 * @param dy ray direction y
	 * @param dz ray direction z
	 * @param tmins minimal t value
	 * @param tmaxe maximal t value
	 * @return next atom
	 */
	Atom getNextAtomInRay(double x, double y, double z, double dx, double dy, double dz, double tmins, double tmaxe);

}

/*
 * Scan over an object's atoms: an object is set first, then rays given by an origin, a direction
 * and a tmin to tmax range are queried for the next atom, point or voxel, while statistics and
 * progress listeners can be attached.
 */
package e3d.visualization.scanner;

import e3d.utils.ProgressListener;
import e3d.visualization.object.E3DObject;
import e3d.visualization.space.Point;
import e3d.visualization.space.Scan;
import e3d.visualization.space.Voxel;
import e3d.visualization.util.E3DAtom;

public interface E3DObjectScan extends Scan<E3DAtom> {

	public void setObject(E3DObject object) throws InterruptedException;

	public E3DObject getObject();

	/**
	 * Same ray parameters as getNextPointInRay, but the result is the atom itself.
	 */
	public E3DAtom getNextAtomInRay(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax);

	@Override
	public Point<E3DAtom> getNextPointInRay(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax);

	@Override
	public Voxel<E3DAtom> getNextVoxelInRay(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax);

	public void setStatistics(Statistics statistics);

	public Statistics getStatistics();

	public void addProgressListener(ProgressListener listener);

	public void removeProgressListener(ProgressListener listener);
}

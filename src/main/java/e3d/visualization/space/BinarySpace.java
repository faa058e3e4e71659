/*
 * Cubic spatial index over a bounding box, with a SubSpace tree as root and Atom leaves. Each
 * public query or update resets one of the task objects held in fields, passes it to a perform
 * entry point, and then reads the result out of that task. The entry point checks bounds and
 * starts the recursive descent at offset 0,0,0 with the full size. Because the task objects are
 * reused, a call made from inside a task callback that uses the same task overwrites the outer
 * call's state.
 */
package e3d.visualization.space;

import e3d.utils.MathUtils;
import e3d.visualization.util.E3DBoundingBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BinarySpace<Atom extends AtomicSubSpace<Atom>> extends Space<Atom> {
	/**
	 * Root of the tree; the public constructors always create a ComplexSubSpace, and only the
	 * protected constructor can supply another one.
	 */
	private final SubSpace<Atom> sub;
	
	
	public BinarySpace(E3DBoundingBox bounds, int levels) {
		super(bounds, levels);
		this.sub = new ComplexSubSpace<Atom>();
	}
	public BinarySpace(E3DBoundingBox bounds, int widthX, int heightY, int depthZ) {
		super(bounds, widthX, heightY, depthZ);
		this.sub = new ComplexSubSpace<Atom>();
	}
	public BinarySpace(Space<?> space) {
		super(space);
		this.sub = new ComplexSubSpace<Atom>();
	}
	
	/**
	 * Lets a subclass supply its own root node.
	 */
	protected BinarySpace(SubSpace<Atom> sub, E3DBoundingBox bounds, int levels) {
		super(bounds, levels);
		this.sub = sub;
	}
	
	
	public void clear()  {
		// If the root is an AtomicSubSpace, this throws UnsupportedOperationException.
		sub.clear();
	}
	

	/*
	 * *********************
	 * IS-EMPTY
	 * HANDLING TASKS
	 * 
	 */
	private BinarySpaceTasks.IJKEmptyChecker<Atom> ijkEmptyChecker = new BinarySpaceTasks.IJKEmptyChecker<Atom>();
	private BinarySpaceTasks.IJKRemover<Atom> ijkRemover = new BinarySpaceTasks.IJKRemover<Atom>();
	private BinarySpaceTasks.IJKAtomGetter<Atom> ijkAtomGetter = new BinarySpaceTasks.IJKAtomGetter<Atom>();
	private BinarySpaceTasks.IJKVoxelGetter<Atom> ijkVoxelGetter = new BinarySpaceTasks.IJKVoxelGetter<Atom>();
	/**
	 * Setters start with a null atom; reinit supplies the atom before each use.
	 */
	private BinarySpaceTasks.IJKAtomSetter<Atom> ijkAtomSetter = new BinarySpaceTasks.IJKAtomSetter<Atom>(null);
	private BinarySpaceTasks.IJKVoxelSetter<Atom> ijkVoxelSetter = new BinarySpaceTasks.IJKVoxelSetter<Atom>(null);
	
	private BinarySpaceTasks.IJKAreaEmptyChecker<Atom> ijkAreaEmptyChecker = new BinarySpaceTasks.IJKAreaEmptyChecker<Atom>();
	private BinarySpaceTasks.IJKAreaRemover<Atom> ijkAreaRemover = new BinarySpaceTasks.IJKAreaRemover<Atom>();
	/**
	 * The remove flag starts as false; each call's reinit sets the real value.
	 */
	private BinarySpaceTasks.IJKArea1stAtomGetter<Atom> ijkArea1stAtomGetter = new BinarySpaceTasks.IJKArea1stAtomGetter<Atom>(false);
	private BinarySpaceTasks.IJKArea1stVoxelGetter<Atom> ijkArea1stVoxelGetter = new BinarySpaceTasks.IJKArea1stVoxelGetter<Atom>(false);
	private BinarySpaceTasks.IJKAreaVoxelGetter<Atom> ijkAreaVoxelGetter = new BinarySpaceTasks.IJKAreaVoxelGetter<Atom>(null);
	
	private BinarySpaceTasks.XYZEmptyChecker<Atom> xyzEmptyChecker = new BinarySpaceTasks.XYZEmptyChecker<Atom>();
	private BinarySpaceTasks.XYZRemover<Atom> xyzRemover = new BinarySpaceTasks.XYZRemover<Atom>();
	private BinarySpaceTasks.XYZAtomGetter<Atom> xyzAtomGetter = new BinarySpaceTasks.XYZAtomGetter<Atom>();
	private BinarySpaceTasks.XYZVoxelGetter<Atom> xyzVoxelGetter = new BinarySpaceTasks.XYZVoxelGetter<Atom>();
	private BinarySpaceTasks.XYZAtomSetter<Atom> xyzAtomSetter = new BinarySpaceTasks.XYZAtomSetter<Atom>(null);
	private BinarySpaceTasks.XYZVoxelSetter<Atom> xyzVoxelSetter = new BinarySpaceTasks.XYZVoxelSetter<Atom>(null);

	private BinarySpaceTasks.XYZAreaEmptyChecker<Atom> xyzAreaEmptyChecker = new BinarySpaceTasks.XYZAreaEmptyChecker<>();
	private BinarySpaceTasks.XYZAreaRemover<Atom> xyzAreaRemover = new BinarySpaceTasks.XYZAreaRemover<>();
	private BinarySpaceTasks.XYZArea1stAtomGetter<Atom> xyzArea1stAtomGetter = new BinarySpaceTasks.XYZArea1stAtomGetter<Atom>(false);
	private BinarySpaceTasks.XYZArea1stVoxelGetter<Atom> xyzArea1stVoxelGetter = new BinarySpaceTasks.XYZArea1stVoxelGetter<Atom>(false);
	private BinarySpaceTasks.XYZAreaVoxelGetter<Atom> xyzAreaVoxelGetter = new BinarySpaceTasks.XYZAreaVoxelGetter<Atom>(null);

	private BinarySpaceTasks.XYZRayNextAtomGetter<Atom> xyzRayNextAtomGetter = new BinarySpaceTasks.XYZRayNextAtomGetter<>();
	private BinarySpaceTasks.XYZRayNextVoxelGetter<Atom> xyzRayNextVoxelGetter = new BinarySpaceTasks.XYZRayNextVoxelGetter<>();
	private BinarySpaceTasks.XYZRayNextPointGetter<Atom> xyzRayNextPointGetter = new BinarySpaceTasks.XYZRayNextPointGetter<>();



	/**
	 * IJK
	 */
	
	@Override
	public final boolean isEmpty( int x, int y, int z ) {
		// Resetting first keeps the answer of a previous query from leaking into this one.
		ijkEmptyChecker.reinit();
		// An out-of-bounds position makes perform return at once, so the result is whatever reinit
		// left in the checker.
		perform(x, y, z, ijkEmptyChecker);
		return ijkEmptyChecker.isEmpty();
	}
	
	
	public final boolean isEmpty( int x1, int y1, int z1, int x2, int y2, int z2 ) {
		ijkAreaEmptyChecker.reinit();
		// The box is visited through the area entry point, so only cells that the box fully covers
		// reach the checker.
		perform(x1, y1, z1, x2, y2, z2, ijkAreaEmptyChecker);
		return ijkAreaEmptyChecker.isEmpty();
	}
	
	
	
	/**
	 * XYZ
	 */
	
	@Override
	public final boolean isEmpty( double x, double y, double z ) {
		xyzEmptyChecker.reinit();
		perform(x, y, z, xyzEmptyChecker);
		return xyzEmptyChecker.isEmpty();
	}
	
	public final boolean isEmpty( double x, double y, double z, double dx, double dy, double dz ) {
		xyzAreaEmptyChecker.reinit();
		perform(x, y, z, dx, dy, dz, xyzAreaEmptyChecker);
		return xyzAreaEmptyChecker.isEmpty();
	}
	
	
	
	

	
	/*
	 * *********************************************
	 * SET VOXEL
	 * HANDLING TASKS
	 */

	public final Voxel<Atom> setVoxel( Atom atom, double x, double y, double z ) {
		// The setter both stores the atom and records the voxel, which getVoxel returns
		// afterwards.
		xyzVoxelSetter.reinit(atom);
		perform(x, y, z, xyzVoxelSetter);
		return xyzVoxelSetter.getVoxel();
	}
	
	public final Voxel<Atom> setVoxel( Atom atom, int x, int y, int z ) {
		ijkVoxelSetter.reinit(atom);
		perform(x, y, z, ijkVoxelSetter);
		return ijkVoxelSetter.getVoxel();
	}
	
	
	
	/*
	 * *********************************************
	 * SET ATOM
	 * HANDLING TASKS
	 */

	public final void setAtom( Atom atom, double x, double y, double z ) {
		xyzAtomSetter.reinit(atom);
		// Same path as setVoxel, but the stored position is not returned.
		perform(x, y, z, xyzAtomSetter);
	}
	
	public final void setAtom( Atom atom, int x, int y, int z ) {
		ijkAtomSetter.reinit(atom);
		perform(x, y, z, ijkAtomSetter);
	}
	
	
	
	/*
	 * *********************************************
	 * REMOVE AT
	 * HANDLING TASKS
	 */

	public final void remove( double x, double y, double z ) {
		// A point outside the bounds removes nothing, because perform skips it.
		perform(x, y, z, xyzRemover);
	}
	
	public final void remove( int i, int j, int k ) {
		perform(i, j, k, ijkRemover);
	}
	
	
	public final void remove( double x, double y, double z, double dx, double dy, double dz ) {
		perform(x, y, z, dx, dy, dz, xyzAreaRemover);
	}
	public final void remove(int i, int j, int k, int l, int m, int n) {
		perform(i, j, k, l, m, n, ijkAreaRemover);
	}
	
		
	
	/*
	 * **************************************************
	 * GET VOXEL-AT
	 * HANDLING TASKS
	 */

	@Override
	public final Voxel<Atom> getVoxel( double x, double y, double z ) {
		xyzVoxelGetter.reinit();
		// The returned voxel is whatever the getter recorded during the descent, which depends on
		// the state reinit left it in.
		perform(x, y, z, xyzVoxelGetter);
		return xyzVoxelGetter.getVoxel();
	}
	
	@Override
	public final Voxel<Atom> getVoxel( int i, int j, int k ) {
		ijkVoxelGetter.reinit();
		perform(i, j, k, ijkVoxelGetter);
		return ijkVoxelGetter.getVoxel();
	}
	

	/*
	 * **************************************************
	 * GET ATOM-AT
	 * HANDLING TASKS
	 */

	@Override
	public final Atom getAtom( double x, double y, double z ) {
		xyzAtomGetter.reinit();
		perform(x, y, z, xyzAtomGetter);
		return xyzAtomGetter.getAtom();
	}
	
	@Override
	public final Atom getAtom( int i, int j, int k ) {
		ijkAtomGetter.reinit();
		perform(i, j, k, ijkAtomGetter);
		return ijkAtomGetter.getAtom();
	}
	
	

	
	/*
	 * *******************************************
	 * GET-NEXT-ATOM-IN-RAY
	 * HANDING TASKS
	 */
	
	@Override
	public final Voxel<Atom> getNextVoxelInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
		xyzRayNextVoxelGetter.reinit();
		// Entry clipping and the min/max limits are applied in the ray perform below before the
		// getter sees any cell.
		perform(x, y, z, dx, dy, dz, min, max, xyzRayNextVoxelGetter);
		return xyzRayNextVoxelGetter.getVoxel();
	}

	@Override
	public final Point<Atom> getNextPointInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
		xyzRayNextPointGetter.reinit();
		perform(x, y, z, dx, dy, dz, min, max, xyzRayNextPointGetter);
		return xyzRayNextPointGetter.getVoxel();
	}

	@Override
	public final Atom getNextAtomInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
		xyzRayNextAtomGetter.reinit();
		perform(x, y, z, dx, dy, dz, min, max, xyzRayNextAtomGetter);
		return xyzRayNextAtomGetter.getAtom();
	}



	/*
	 * *************************************************
	 * ALL-IN-AREA-VOXELS
	 * HANDLING-TASKS
	 */

	public final List<Voxel<Atom>> getAllVoxelsInArea(double x, double y, double z, double dx, double dy, double dz) {
		// The convenience form makes a fresh list; the overload below appends to a list the caller
		// supplies.
		List<Voxel<Atom>> voxels = new ArrayList<Voxel<Atom>>();
		getAllVoxelsInArea(x, y, z, dx, dy, dz, voxels);
		return voxels;
	}
	
	public final void getAllVoxelsInArea(double x, double y, double z, double dx, double dy, double dz, List<Voxel<Atom>> appendTo) {
		// Results are appended, so entries already in appendTo are kept.
		xyzAreaVoxelGetter.reinit(appendTo);
		perform(x, y, z, dx, dy, dz, xyzAreaVoxelGetter);
	}
	

	public final List<Voxel<Atom>> getAllVoxelsInArea(int i1, int j1, int k1, int i2, int j2, int k2) {
		List<Voxel<Atom>> voxels = new ArrayList<Voxel<Atom>>();
		getAllVoxelsInArea(i1, j1, k1, i2, j2, k2, voxels);
		return voxels;
	}
	
	public final void getAllVoxelsInArea(int i1, int j1, int k1, int i2, int j2, int k2, List<Voxel<Atom>> appendTo) {
		ijkAreaVoxelGetter.reinit(appendTo);
		perform(i1, j1, k1, i2, j2, k2, ijkAreaVoxelGetter);
	}
	

	/*
	 * ****************************
	 * ALL-VOXELS
	 * HANDLING-TASKS
	 */
	
	public final List<Voxel<Atom>> getAllVoxels() {
		List<Voxel<Atom>> voxels = new ArrayList<Voxel<Atom>>();
		getAllVoxels(voxels);
		return voxels;
	}
	
	public final void getAllVoxels(Collection<Voxel<Atom>> appendTo) {
		ijkAreaVoxelGetter.reinit(appendTo);
		// The whole grid is indices 0..size-1 on each axis; with size 8 that is 0..7.
		perform(0, 0, 0, size-1, size-1, size-1, ijkAreaVoxelGetter);
	}
	
	
	/*
	 * ********************************
	 * FIRST-VOXEL
	 * HANDLING-TASKS
	 */
	
	public final Voxel<Atom> getFirstVoxel(boolean remove) {
		// When remove is true, the getter can also take the found voxel out of the space.
		ijkArea1stVoxelGetter.reinit(remove);
		perform(0, 0, 0, size-1, size-1, size-1, ijkArea1stVoxelGetter);
		return ijkArea1stVoxelGetter.get1stVoxel();
	}
	
	public final Atom getFirstAtom(boolean remove) {
		ijkArea1stAtomGetter.reinit(remove);
		perform(0, 0, 0, size-1, size-1, size-1, ijkArea1stAtomGetter);
		return ijkArea1stAtomGetter.get1stAtom();
	}
	
	public final Voxel<Atom> getFirstVoxel(double x, double y, double z, double dx, double dy, double dz, boolean remove) {
		xyzArea1stVoxelGetter.reinit(remove);
		perform(x, y, z, dx, dy, dz, xyzArea1stVoxelGetter);
		return xyzArea1stVoxelGetter.get1stVoxel();
	}
	
	public final Voxel<Atom> getFirstVoxel(int x1, int y1, int z1, int x2, int y2, int z2, boolean remove) {
		ijkArea1stVoxelGetter.reinit(remove);
		perform(x1, y1, z1, x2, y2, z2, ijkArea1stVoxelGetter);
		return ijkArea1stVoxelGetter.get1stVoxel();
	}
	
	public final Atom getFirstAtom(double x, double y, double z, double dx, double dy, double dz, boolean remove) {
		xyzArea1stAtomGetter.reinit(remove);
		perform(x, y, z, dx, dy, dz, xyzArea1stAtomGetter);
		return xyzArea1stAtomGetter.get1stAtom();
	}
	
	public final Atom getFirstAtom(int x1, int y1, int z1, int x2, int y2, int z2, boolean remove) {
		ijkArea1stAtomGetter.reinit(remove);
		perform(x1, y1, z1, x2, y2, z2, ijkArea1stAtomGetter);
		return ijkArea1stAtomGetter.get1stAtom();
	}
	
	
	
	
	/*
	 * *********************************************
	 *     _____  ______ _____  ______ ____  _____  __  __
	 *    |  __ \|  ____|  __ \|  ____/ __ \|  __ \|  \/  |
	 *    | |__) | |__  | |__) | |__ | |  | | |__) | \  / |
	 *    |  ___/|  __| |  _  /|  __|| |  | |  _  /| |\/| |
	 *    | |    | |____| | \ \| |   | |__| | | \ \| |  | |
	 *    |_|    |______|_|  \_\_|    \____/|_|  \_\_|  |_|
	 *    
	 *    
	 *                                   
	 * ********************************************/
	
	


	/*
	 * *******************
	 * XYZ-AREA-LOOPING
	 */

	/**
	 * perform a task for each atom at given position
	 */
	public final void perform( double x, double y, double z, BinarySpaceTasks.XYZTask<Atom> task ) {
		// Points outside the bounds are ignored silently; the descent starts at the root offset
		// 0,0,0 with the full size.
		if (!isOutOfBounds(x, y, z))
			sub.perform(x,y,z,0,0,0,size,coords, task );
	}
	
	
	/**
	 * perform task at given position
	 */
	public final void perform( int x, int y, int z, BinarySpaceTasks.IJKTask<Atom> task ) {
		if (!isOutOfBounds(x, y, z))
			sub.perform(x,y,z,0,0,0,size,task);
	}
	
	
	/**
	 * perform a function for each voxel along a ray
	 *
	 * @param x ray origin
	 * @param y ray origin
	 * @param z ray origin
	 *
	 * @param dx ray direction
	 * @param dy ray direction
	 * @param dz ray direction
	 *
	 * @param minLength start at least minLength away from origin (e.g. 0).
	 * @param maxLength do not allow for longer rays.
	 */
	public final void perform( double x, double y, double z, double dx, double dy, double dz, double minLength, double maxLength, BinarySpaceTasks.XYZRayTask<Atom> task ) {
		// A zero direction has no ray to follow, so the task is never called.
		if (dx == 0 && dy == 0 && dz == 0) {
			return;
		}

		// Stays 0 when the origin already lies inside the volume.
		double distToArea = 0;


		/*
			if ray does not start within volume, move it onto the volume's border
		 */
		if (isOutOfBounds(x, y, z)) {

			// Ray parameter at which the ray reaches the near x face, e.g. x=-2, x1=0, dx=0.5
			// gives (0+2)/0.5=4; NEGATIVE_INFINITY when the ray is not heading toward that face
			// from outside.
			double distX = dx < 0 && x >= coords.x2() ? (coords.x2() - x) / dx // ray from right to left
					: dx > 0 && x <= coords.x1() ? (coords.x1() - x) / dx // ray, left to right
					: Double.NEGATIVE_INFINITY;

			double distY = dy < 0 && y >= coords.y2() ? (coords.y2() - y) / dy // ray from top to bottom
					: dy > 0 && y <= coords.y1() ? (coords.y1() - y) / dy // ray, bottom to top
					: Double.NEGATIVE_INFINITY;

			double distZ = dz < 0 && z >= coords.z2() ? (coords.z2() - z) / dz // ray from rear to front
					: dz > 0 && z <= coords.z1() ? (coords.z1() - z) / dz // ray, front to rear
					: Double.NEGATIVE_INFINITY;

			// The largest per-axis parameter is the point where the ray has passed every near face
			// it had to cross.
			double minDist = MathUtils.max(distX, distY, distZ);
			// No axis approaches the volume, so the ray cannot enter it.
			if (minDist == Double.NEGATIVE_INFINITY) {
				return;
			} else {
				// The origin moves onto the border; with dx=0.5 and minDist=4, x goes from -2 to
				// 0. The distance is in units of the direction vector, so it is a length only if
				// the direction is normalized.
				x += dx * minDist;
				y += dy * minDist;
				z += dz * minDist;
				distToArea = minDist;
			}
		}




		// minLength and maxLength are passed unchanged, together with the entry distance, so
		// leaves can compare against min.
		sub.perform(x,y,z,dx,dy,dz, minLength, maxLength, distToArea, 0,0,0,size,coords,task);
	}

	
	/**
	 * perform for each atom within radius task
	 * 
	 * @param dx distance from center, from left to right
	 * @param dy distance from center, from bottom to top
	 * @param dz distance from center, from front to back
	 */
	public final void perform( double x, double y, double z, double dx, double dy, double dz, BinarySpaceTasks.XYZAreaTask<Atom> task ) {
		// This bounds test takes the half-extents into account.
		if (!isOutOfBounds(x, y, z, dx, dy, dz))
			sub.perform(x,y,z,dx,dy,dz,0,0,0,size,coords,task);
	}
	
	

	/**
	 * perform for each atom within cuboid area task
	 */
	public final void perform( int x1, int y1, int z1, int x2, int y2, int z2, BinarySpaceTasks.IJKAreaTask<Atom> task ) {
		if (!isOutOfBounds(x1, y1, z1, x2, z2, y2))
			sub.perform(x1,y1,z1,x2,y2,z2,0,0,0,size,task);
	}
	

	/**
	 * perform for each atom within the space task
	 */
	public final void perform( BinarySpaceTasks.AllTask<Atom> task ) {
		// No bounds check, because the task covers the whole space.
		sub.perform(0,0,0,size,task);
	}
	
	

	
	
	/*
	 * *********************
	 * PRINTING
	 * ********************
	 */
	
	
	@Override
	public String toString() {
		// All voxels are collected first, so the cost grows with the number of stored atoms.
		StringBuffer string = new StringBuffer("SPACE:\n");
		
		int n = getSize();
		List<Voxel<Atom>> voxels = getAllVoxels();
		
		string.append("  " + getBounds() + "\n");
		// The grid is cubic, so the same size n is printed for all three axes.
		string.append("  LEVELS: " + levels + 
						" (" + n + "x" + n + "x" + n + ")\n");
		string.append("  ELEMENT-SIZE: " + this.getElementSize() + 
						"\n");
		string.append("  " + voxels.size() + " VOXELS:\n");
		
		for (Voxel<Atom> voxel : voxels) {
			string.append("    " + voxel + "\n");
		}
		
		return string.toString();
	}
}

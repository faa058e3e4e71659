/*
 * Leaf of the space tree, standing in for a single stored atom. Every perform variant hands the
 * atom itself, obtained through getThis, to the task instead of descending further. Area variants
 * call the task only when the requested box covers the whole cell, and the ray variant only when
 * the entry distance reaches the minimum. A leaf cannot be cleared and always reports itself as
 * non-empty.
 */
package e3d.visualization.space;

abstract public class AtomicSubSpace<Atom extends AtomicSubSpace<Atom>> extends SubSpace<Atom> {

	/**
	 * don't even try to define a usual method here which does the same like this thigy!
	 * because in general, "this" is treaded here as being of type Atom.
	 * and you will run into serious trouble when forgetting to implement it correctly!
	 */
	abstract protected Atom getThis();

	@Override
	protected void clear() {
		// A leaf has no children to drop, so clearing is rejected with an
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Could not clear an AtomicSpace!");
	}
	
	@Override
	protected boolean isEmpty() {
		// A leaf is never treated as empty.
		return false;
	}
	
	
	
	
	@Override
	protected void perform(int x, int y, int z, int dx, int dy, int dz, int size, BinarySpaceTasks.IJKTask<Atom> task) {
		// The target cell has been reached, so the task gets the atom with the cell offset and
		// size, without any further position test.
		task.on(getThis(), dx, dy, dz, size);
	}
	@Override
	protected void perform(double x, double y, double z, int dx, int dy, int dz, int size, Coords coords, BinarySpaceTasks.XYZTask<Atom> task) {
		task.on(getThis(), dx, dy, dz, size);
	}
	@Override
	protected void perform(int dx, int dy, int dz, int size, BinarySpaceTasks.AllTask<Atom> task) {
		task.on(getThis(), dx, dy, dz, size);
	}
	
	
	
	@Override
	protected void perform(int x1, int y1, int z1, int x2, int y2, int z2, int dx, int dy, int dz, int size, BinarySpaceTasks.IJKAreaTask<Atom> task) {
		// The box must span the full cell range 0..size-1 on every axis; for size 2, x1=0 and x2=1
		// qualify, x1=1 does not.
		if (	(x1 <= 0) && (x2 >= (size - 1)) && 
				(y1 <= 0) && (y2 >= (size - 1)) && 
				(z1 <= 0) && (z2 >= (size - 1))) {
			task.on(getThis(), dx, dy, dz, size);
		}
	}

	@Override
	protected void perform(double x, double y, double z, double dx, double dy, double dz, int fx, int fy, int fz, int size, Coords coords, BinarySpaceTasks.XYZAreaTask<Atom> task) {
		// The box centre±half-extent must enclose the cell's world extent from coords at index fx,
		// fy, fz on all three axes, so partly covered leaves are skipped.
		if (	(x - dx <= coords.x1(fx)) && (x + dx >= coords.x2(fx)) &&
				(y - dy <= coords.y1(fy)) && (y + dy >= coords.y2(fy)) &&
				(z - dz <= coords.z1(fz)) && (z + dz >= coords.z2(fz)) ) {
			task.on(getThis(), fx, fy, fz, size);
		}
	}

	@Override
	protected void perform(double xIn,
						   double yIn,
						   double zIn,
						   double dx,
						   double dy,
						   double dz,
						   double min,
						   double max,
						   double distToArea,
						   int fx,
						   int fy,
						   int fz,
						   int globalSize,
						   Coords coords,
						   BinarySpaceTasks.XYZRayTask<Atom> task) {

		// distToArea is where the ray entered the volume; e.g. min=0 and entry at 2.5 calls the
		// task with 2.5, while min=3 skips this atom.
		if (distToArea >= min) {
			task.on(getThis(), distToArea, xIn, yIn, zIn, fx, fy, fz, globalSize);
		}

	}
}

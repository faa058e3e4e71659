/*
 * Declares what a node of a spatial subdivision over self-typed atoms must provide: report whether
 * it is empty, clear itself, and run tasks from BinarySpaceTasks. Each perform overload pairs one
 * task kind with per-axis step values and a hash address. The task kinds are single cell, point,
 * all, cell area, coordinate area and ray, and the coordinate-based overloads also take a corner.
 */
package e3d.visualization.space;

public abstract class SubSpace<Atom extends AtomicSubSpace<Atom>> {

	protected abstract boolean isEmpty();
	protected abstract void clear();
	
	protected abstract void perform(int i, int j, int k, int iStep, int jStep, int kStep, int hashAddress, BinarySpaceTasks.IJKTask<Atom> task);
	protected abstract void perform(double x, double y, double z, int iStep, int jStep, int kStep, int hashAddress, Coords corner, BinarySpaceTasks.XYZTask<Atom> task);
	protected abstract void perform(int iStep, int jStep, int kStep, int hashAddress, BinarySpaceTasks.AllTask<Atom> task);
	protected abstract void perform(int i0, int j0, int k0, int i1, int j1, int k1, int iStep, int jStep, int kStep, int hashAddress, BinarySpaceTasks.IJKAreaTask<Atom> task);
	protected abstract void perform(double x0, double y0, double z0, double x1, double y1, double z1, int iStep, int jStep, int kStep, int hashAddress, Coords corner, BinarySpaceTasks.XYZAreaTask<Atom> task);
	protected abstract void perform(double x0, double y0, double z0, double x1, double y1, double z1, double dx, double dy, double dz, int iStep, int jStep, int kStep, int hashAddress, Coords corner, BinarySpaceTasks.XYZRayTask<Atom> task);

}

/*
 * Speeds up ray queries by caching screens of first-hit points, one for the viewer and one for
 * each light position. Each screen is filled by casting rays from that position through a grid on
 * a plane at the focus point. setViews keeps the screens whose position is unchanged, drops the
 * rest and fills new ones coarse-to-fine, so a cell's search starts just before the nearest hit of
 * its already filled neighbours. perform answers a ray that starts at a cached position from its
 * screen cell, and falls back to the parent's ray search when no screen or cell applies.
 */
package e3d.visualization.scanner;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DPlane;
import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DRotation;
import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.object.E3DObject;
import e3d.visualization.space.Point;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DLight;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class E3DHybridSubjectScan extends E3DVirtualSubjectScan {

	/**
	 * Grid of cols by rows cells on a plane through the focus point, rotated by a rotation built
	 * from the view direction; each cell holds the point found by the ray from the view position
	 * through the cell's centre.
	 */
	protected static class Screen {

		protected final Point<E3DAtom>[][] points;
		protected final int cols;
		protected final int rows;
		protected final double width;
		protected final double height;
		protected final E3DPlane plane;
		protected final E3DLine colRay;
		protected final E3DLine rowRay;
		protected final E3DLine centralViewRay;
		/**
		 * Scratch line and vector reused by every perform call, so calls on one screen must not
		 * overlap.
		 */
		protected final E3DLine ray = new E3DLine();
		protected final E3DVector intersection = new E3DVector();

		@SuppressWarnings("unchecked")
		public Screen(int cols, int rows, double width, double height, E3DVector viewPos, E3DVector focusPoint) {
			this.cols = cols;
			this.rows = rows;
			this.width = width;
			this.height = height;
			points = new Point[cols][rows];

			centralViewRay = new E3DLine(viewPos, focusPoint.diff(viewPos));

			E3DRotation spin = new E3DRotation(centralViewRay.b, false, false, false);

			// A width by height rectangle centred on the origin in the z=0 plane; it is rotated
			// and then shifted to the focus point, so the screen is centred there.
			E3DVector upperLeftCorner = new E3DVector(-width / 2., -height / 2., 0.);
			E3DVector upperRightCorner = new E3DVector(width / 2., -height / 2., 0.);
			E3DVector lowerLeftCorner = new E3DVector(-width / 2., height / 2., 0.);

			spin.transform(upperLeftCorner);
			spin.transform(upperRightCorner);
			spin.transform(lowerLeftCorner);

			upperLeftCorner.x += focusPoint.x;
			upperLeftCorner.y += focusPoint.y;
			upperLeftCorner.z += focusPoint.z;

			upperRightCorner.x += focusPoint.x;
			upperRightCorner.y += focusPoint.y;
			upperRightCorner.z += focusPoint.z;

			lowerLeftCorner.x += focusPoint.x;
			lowerLeftCorner.y += focusPoint.y;
			lowerLeftCorner.z += focusPoint.z;

			// Both rays start at the upper-left corner, and their directions are one column step
			// and one row step; for example, width 10 over 100 cols gives column steps of length
			// 0.1.
			colRay = new E3DLine(upperLeftCorner, upperRightCorner.diff(upperLeftCorner).quotient(cols));
			rowRay = new E3DLine(upperLeftCorner, lowerLeftCorner.diff(upperLeftCorner).quotient(rows));

			plane = new E3DPlane(colRay.a, colRay.b, rowRay.b);
		}

		/**
		 * Fills ray with the line from the view position to the centre of cell (i,j): the corner
		 * plus (i+.5) column steps and (j+.5) row steps, minus the origin.
		 */
		protected void getRay(int i, int j, E3DLine ray) {
			ray.a.set(centralViewRay.a);
			ray.b.set(colRay.a.x + colRay.b.x * (i + .5) + rowRay.b.x * (j + .5) - centralViewRay.a.x, colRay.a.y + colRay.b.y * (i + .5) + rowRay.b.y * (j + .5) - centralViewRay.a.y, colRay.a.z + colRay.b.z * (i + .5) + rowRay.b.z * (j + .5) - centralViewRay.a.z);
		}

		protected boolean perform(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax, XYZRayTask task) {
			ray.set(x, y, z, dx, dy, dz);

			intersection.intersection(ray, plane);

			// The distance from the left edge (rowRay) gives the column and the distance from the
			// top edge (colRay) gives the row, each scaled from physical size to a cell count.
			int i = (int) (rowRay.dist(intersection) / width * cols);
			int j = (int) (colRay.dist(intersection) / height * rows);

			// if there is no intersection with the screen plane
			if (!(i >= 0 && i < cols && j >= 0 && j < rows)) return false;

			// There is intersection with the screen plane, however, there is no
			// atom near the screen; search should continue
			if (points[i][j] == null) return true;

			// There is atom near the screen but outside of ray thickness; search
			// should continue
			double t = ray.a.dist(points[i][j].x, points[i][j].y, points[i][j].z) / ray.b.length();
			// t is the stored point's distance from the ray origin in units of the direction
			// length. A point before tmin returns false, so the caller repeats the search the
			// conventional way; a point beyond tmax returns true without calling the task.
			if (t < tmin) return false;
			if (t > tmax) return true;

			// There is atom near the screen and inside the ray thickness; search
			// should be aborted.
			task.on(points[i][j]);
			return true;
		}
	}

	/**
	 * Keyed by the position a screen was cast from; perform looks a screen up with a new vector
	 * built from the ray origin, so a hit relies on E3DVector equality matching that position.
	 */
	protected final Map<E3DVector, Screen> pos2Screen = new HashMap<E3DVector, E3DHybridSubjectScan.Screen>();

	public E3DHybridSubjectScan(E3DBoundingBox bounds, int width, int height, int depth, double compensation) {
		super(bounds, width, height, depth, compensation);
	}

	@Override
	public void setObject(E3DObject object) throws InterruptedException {
		// Cached screens hold points of the previous object, so all of them are discarded.
		super.setObject(object);
		pos2Screen.clear();
	}

	public void setViews(E3DVector viewPos, E3DVector focusPoint, Collection<E3DLight> lights) throws InterruptedException {
		Set<E3DVector> rescan = new HashSet<E3DVector>();
		Set<E3DVector> unused = new HashSet<E3DVector>(pos2Screen.keySet());

		// Positions already cached are kept and removed from unused, the others go to rescan, and
		// any position left in unused loses its screen.
		if (!unused.remove(viewPos)) rescan.add(viewPos);
		for (E3DLight light : lights) if (!unused.remove(light.getPosition())) rescan.add(light.getPosition());
		for (E3DVector pos : unused) pos2Screen.remove(pos);

		statistics.scanningClock.start();

		// Progress is counted in units of 10000 cells, matching the division in done.
		for (ProgressListener listener : progressListeners) listener.init(width * height * rescan.size() / 10000, "PRE-SCAN");

		int size = MathUtils.maxInt(width, height, depth);
		// Coarsest grid step is the largest power of two not above the biggest dimension over 20,
		// and at least 4; for example, size 1000 gives 50, then log2 5.64, then a step of 32.
		int delta = Math.max(4, 1 << (int) (Math.log(size / 20.) / Math.log(2.)));
		E3DBoundingBox bounds = getTightBounds();
		double w = bounds.width();
		double h = bounds.height();

		long done = 0;

		if (!pos2Screen.containsKey(viewPos)) {
			Screen view = new Screen(width, height, w, h, viewPos, focusPoint);
			pos2Screen.put(viewPos, view);

			done = scanScreen(view, delta, done);
		}

		for (E3DLight light : lights) {
			E3DVector lightPos = light.getPosition();
			if (!pos2Screen.containsKey(light.getPosition())) {
				Screen view = new Screen(width, height, w, h, lightPos, focusPoint);
				pos2Screen.put(lightPos, view);

				done = scanScreen(view, delta, done);
			}
		}

		statistics.scanningClock.stop();

		for (ProgressListener listener : progressListeners) listener.finish();
	}

	@Override
	public void perform(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax, XYZRayTask task) {
		Screen screen = pos2Screen.get(new E3DVector(x, y, z));

		// If ray start position is far from screen, perform conventional search
		// with task applied
		if (screen == null) super.perform(x, y, z, dx, dy, dz, tmin, tmax, task);
		// If there is no intersection with the screen plane, perform
		// conventional search with task applied
		else if (!screen.perform(x, y, z, dx, dy, dz, tmin, tmax, task)) super.perform(x, y, z, dx, dy, dz, tmin, tmax, task);
	}

	private long scanScreen(Screen view, int delta, long done) throws InterruptedException {
		E3DLine ray = new E3DLine();
		// Coarse pass: every delta-th cell in each direction is searched over the full ray range.
		scanInitial(view, ray, 0, 0, delta, delta);

		double dt = getElementSize().length();

		// Each level fills the cells midway between cells already filled: first the diagonal
		// centres from their four corner neighbours, then the edge midpoints from their four axis
		// neighbours, at distance d/2 in both cases.
		for (int d = delta; d > 1; d /= 2) {

			if (TaskUtils.isInterrupted()) throw new InterruptedException();

			scanDiagonal(view, ray, (d / 2), (d / 2), d, d, (d / 2), (d / 2), dt * d);
			// Progress here is an estimate scaled from this level's cells; the done total only
			// advances after the loop.
			done("PRE-SCAN", done + (long) ((view.cols / d) * 1.33 * ((view.rows / d) * 1.33)));

			scanStraight(view, ray, 0, (d / 2), d, d, (d / 2), (d / 2), dt * d);
			done("PRE-SCAN", done + (long) ((view.cols / d) * 1.66 * ((view.rows / d) * 1.66)));

			scanStraight(view, ray, (d / 2), 0, d, d, (d / 2), (d / 2), dt * d);
			done("PRE-SCAN", done + (long) ((view.cols / d) * 2. * ((view.rows / d) * 2.)));
		}

		done += (long) view.cols * view.rows;

		done("PRE-SCAN ", done);

		return done;
	}

	private int scanInitial(Screen view, E3DLine ray, int i0, int j0, int di, int dj) throws InterruptedException {
		int points = 0;

		for (int i = i0; i < view.cols; i += di) {
			for (int j = j0; j < view.rows; j += dj) {
				view.getRay(i, j, ray);
				view.points[i][j] = superGetNextPointInRay(ray.a.x, ray.a.y, ray.a.z, ray.b.x, ray.b.y, ray.b.z, 0., Double.POSITIVE_INFINITY);
			}

			if (TaskUtils.isInterrupted()) throw new InterruptedException();
		}

		return points;
	}

	private void scanDiagonal(Screen view, E3DLine ray, int i0, int j0, int di, int dj, int gi, int gj, double dt) throws InterruptedException {
		for (int i = i0; i < view.cols; i += di) {
			for (int j = j0; j < view.rows; j += dj) {
				view.getRay(i, j, ray);

				// Clamping keeps neighbour indices inside the grid: for i=0 and gi=2, i1 is 2 and
				// i1-gi is 0, and near the far edge i2+gi stops at cols-1.
				int i1 = Math.max(i, gi);
				int i2 = Math.min(i, view.cols - gi - 1);
				int j1 = Math.max(j, gj);
				int j2 = Math.min(j, view.rows - gj - 1);

				// The search starts dt before the nearest neighbour hit, which skips the empty
				// space in front; if no neighbour has a hit, the start is infinite.
				double t = tMin(ray, view.points[i1 - gi][j1 - gj], view.points[i1 - gi][j2 + gj], view.points[i2 + gi][j1 - gj], view.points[i2 + gi][j2 + gj]) - dt;

				view.points[i][j] = superGetNextPointInRay(ray.a.x, ray.a.y, ray.a.z, ray.b.x, ray.b.y, ray.b.z, t, Double.POSITIVE_INFINITY);
			}

			if (TaskUtils.isInterrupted()) throw new InterruptedException();
		}
	}

	private void scanStraight(Screen view, E3DLine ray, int i0, int j0, int di, int dj, int gi, int gj, double dt) throws InterruptedException {
		for (int i = i0; i < view.cols; i += di) {
			for (int j = j0; j < view.rows; j += dj) {
				view.getRay(i, j, ray);

				int i1 = Math.max(i, gi);
				int i2 = Math.min(i, view.cols - gi - 1);
				int j1 = Math.max(j, gj);
				int j2 = Math.min(j, view.rows - gj - 1);

				double t = tMin(ray, view.points[i1 - gi][j], view.points[i2 + gi][j], view.points[i][j1 - gj], view.points[i][j2 + gj]) - dt;

				view.points[i][j] = superGetNextPointInRay(ray.a.x, ray.a.y, ray.a.z, ray.b.x, ray.b.y, ray.b.z, t, Double.POSITIVE_INFINITY);
			}

			if (TaskUtils.isInterrupted()) throw new InterruptedException();
		}
	}

	private double tMin(E3DLine ray, Point<E3DAtom> p1, Point<E3DAtom> p2, Point<E3DAtom> p3, Point<E3DAtom> p4) {
		double rayLength = ray.b.length();

		return MathUtils.min(t(ray, rayLength, p1), t(ray, rayLength, p2), t(ray, rayLength, p3), t(ray, rayLength, p4));
	}

	/**
	 * Ray parameter of a point taken as lying on the ray; a null point counts as infinitely far,
	 * so it never sets the minimum.
	 */
	private double t(E3DLine ray, double rayLength, Point<E3DAtom> point) {
		if (point == null) return Double.POSITIVE_INFINITY;

		return ray.a.dist(point) / rayLength;
	}

	/**
	 * Runs the parent's search, bypassing the screen lookup in perform, with the shared next-point
	 * getter, which is reinitialized first so that no earlier hit carries over.
	 */
	public Point<E3DAtom> superGetNextPointInRay(double x, double y, double z, double dx, double dy, double dz, double tmin, double tmax) {
		xyzRayNextPointGetter.reinit();

		super.perform(x, y, z, dx, dy, dz, tmin, tmax, xyzRayNextPointGetter);

		return xyzRayNextPointGetter.getPoint();
	}

	/**
	 * Reports progress in units of 10000, together with scanning time and millions of calculated
	 * points.
	 */
	private void done(String task, long done) {
		for (ProgressListener listener : progressListeners)
			listener.done((int) (done / 10000), String.format("%s (time: %s / %5.1f million points)", task, statistics.getScanningTime(), statistics.calculatedPoints / 1e6));
	}
}

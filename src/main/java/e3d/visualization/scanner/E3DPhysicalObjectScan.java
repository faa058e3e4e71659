/*
 * Samples an E3DObject's color over the voxel grid and keeps only boundary voxels, each stored as
 * an E3DAtom with a color and a normal. setObject clears the space and then casts rays along Z,
 * then X, then Y, through square tiles of rays. On each level, a ray is narrowed to a pair of
 * boundary depths. Odd levels switch to the inner side of the solid run, so successive levels peel
 * off nested shells. Within a tile, every delta-th ray searches its full allowed range first, and
 * the rays in between search only near what their neighbours found. When subDivisions is positive,
 * each stored atom's axis-aligned normal is then refined by bisecting four short segments across
 * the surface and fitting a plane through the crossings.
 */
package e3d.visualization.scanner;

import e3d.euclidean.E3DVector;
import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.utils.SingularValueDecomposition;
import e3d.utils.TaskUtils;
import e3d.visualization.object.E3DObject;
import e3d.visualization.space.BinarySpace;
import e3d.visualization.space.BinarySpaceTasks;
import e3d.visualization.space.Coords;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;

import java.util.concurrent.CopyOnWriteArrayList;

public class E3DPhysicalObjectScan extends BinarySpace<E3DAtom> implements E3DObjectScan {

	/**
	 * Edge of the square of rays one View covers; the k1/k2 buffers are sized to it, and every
	 * view built in setObject keeps its width and height at or below it.
	 */
	private static final int SCAN_TILE_SIZE = 512;

	private E3DObject object;

	// resolution
	private int slices;
	/**
	 * Bisection steps per probe segment in the normal pass; setObject runs that pass only when
	 * this is positive, and slices caps the levels per ray in scanTile.
	 */
	private int subDivisions;

	// statistics
	private Statistics statistics = new Statistics();

	// progress listeners
	protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();

	// view descriptors
	private abstract class View {

		protected int width, height, depth;
		/**
		 * Per-ray results indexed [buffer][i][j]: k1 is the top boundary depth and k2 the bottom
		 * one, with one buffer for the current level and the other for the previous. The pair
		 * (depth, -1) marks a ray with no surface; the arrays are shared by all views of one scan.
		 */
		protected final int[][][] k1, k2;

		public View(int width, int height, int depth, int[][][] k1, int[][][] k2) {
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.k1 = k1;
			this.k2 = k2;
			init();
		}

		/**
		 * Seeds buffer 1, which level 0 reads as the previous level, with (-1, depth) so every ray
		 * may be searched over its whole depth.
		 */
		private void init() {
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					k1[1][i][j] = -1;
					k2[1][i][j] = depth;
				}
			}
		}

		protected abstract E3DAtom getElement(int ixt, int jyt, int kz);

		protected abstract void addNormal(E3DAtom data, double dx, double dy, double dz);

		protected abstract void setElement(int ixt, int jyt, int kz, Integer color, double nx, double ny, double nz);

		protected abstract Integer getColor(int ixt, int jyt, int kz, E3DAtom data);

		protected abstract String getDirection();

	}

	/**
	 * Rays along space z, with view (i, j, k) mapped to space (i0+i, j0+j, k). This pass runs
	 * first on a freshly cleared space, so it never looks up stored atoms: getColor always samples
	 * the object, and narrow never calls addNormal for it.
	 */
	private final class ZView extends View {

		private final int i0, j0;

		public ZView(int i0, int j0, int width, int height, int depth, int[][][] k1, int[][][] k2) {
			super(width, height, depth, k1, k2);
			this.i0 = i0;
			this.j0 = j0;
		}

		@Override
		protected E3DAtom getElement(int ixt, int jyt, int kz) {
			return null;
		}

		@Override
		protected void addNormal(E3DAtom data, double dx, double dy, double dz) {
		}

		@Override
		protected void setElement(int ixt, int jyt, int kz, Integer color, double nx, double ny, double nz) {
			E3DAtom data = new E3DAtom(color, new E3DVector(nx, ny, nz));
			setAtom(data, i0 + ixt, j0 + jyt, kz);
			statistics.surfacePoints++;
		}

		@Override
		protected Integer getColor(int ixt, int jyt, int kz, E3DAtom data) {
			if (data != null) {
				return data.getColor();
			} else {
				Coords coords = getCoords();
				object.setPoint(coords.x(i0 + ixt), coords.y(j0 + jyt), coords.z(kz));
				Integer color = object.getColor();
				if (color != null) statistics.solidPoints++;
				statistics.calculatedPoints++;
				return color;
			}
		}

		@Override
		protected String getDirection() {
			return "Z";
		}

	}

	/**
	 * Rays along space x: view width spans the tile's z range, view height its y range and view
	 * depth the full x extent, so (i, j, k) maps to space (k, j0+j, k0+i). Normal components are
	 * swapped the same way. Atoms left by the Z pass are reused: their color is read without
	 * sampling and the new component is added to their normal.
	 */
	private final class XView extends View {

		private final int j0, k0;

		public XView(int j0, int k0, int width, int height, int depth, int[][][] k1, int[][][] k2) {
			super(depth, height, width, k1, k2);
			this.j0 = j0;
			this.k0 = k0;
		}

		@Override
		protected E3DAtom getElement(int ixt, int jyt, int kz) {
			return getAtom(kz, j0 + jyt, k0 + ixt);
		}

		@Override
		protected void addNormal(E3DAtom data, double dx, double dy, double dz) {
			data.getNormal().add(dz, dy, dx);
		}

		@Override
		protected void setElement(int ixt, int jyt, int kz, Integer color, double nx, double ny, double nz) {
			E3DAtom data = new E3DAtom(color, new E3DVector(nz, ny, nx));
			setAtom(data, kz, j0 + jyt, k0 + ixt);
			statistics.surfacePoints++;
		}

		@Override
		protected Integer getColor(int ixt, int jyt, int kz, E3DAtom data) {
			if (data != null) {
				return data.getColor();
			} else {
				Coords coords = getCoords();
				object.setPoint(coords.x(kz), coords.y(j0 + jyt), coords.z(k0 + ixt));
				Integer color = object.getColor();
				if (color != null) statistics.solidPoints++;
				statistics.calculatedPoints++;
				return color;
			}
		}

		@Override
		protected String getDirection() {
			return "X";
		}

	}

	/**
	 * Rays along space y: view width is the tile's x range, view height its z range and view depth
	 * the full y extent, so (i, j, k) maps to space (i0+i, k, k0+j), with normal components
	 * swapped to match.
	 */
	private final class YView extends View {

		private final int i0, k0;

		public YView(int i0, int k0, int width, int height, int depth, int[][][] k1, int[][][] k2) {
			super(width, depth, height, k1, k2);
			this.i0 = i0;
			this.k0 = k0;
		}

		@Override
		protected E3DAtom getElement(int ixt, int jyt, int kz) {
			return getAtom(i0 + ixt, kz, k0 + jyt);
		}

		@Override
		protected void addNormal(E3DAtom data, double dx, double dy, double dz) {
			data.getNormal().add(dx, dz, dy);
		}

		@Override
		protected void setElement(int ixt, int jyt, int kz, Integer color, double nx, double ny, double nz) {
			E3DAtom data = new E3DAtom(color, new E3DVector(nx, nz, ny));
			setAtom(data, i0 + ixt, kz, k0 + jyt);
			statistics.surfacePoints++;
		}

		@Override
		protected Integer getColor(int ixt, int jyt, int kz, E3DAtom data) {
			if (data != null) {
				return data.getColor();
			} else {
				Coords coords = getCoords();
				object.setPoint(coords.x(i0 + ixt), coords.y(kz), coords.z(k0 + jyt));
				Integer color = object.getColor();
				if (color != null) statistics.solidPoints++;
				statistics.calculatedPoints++;
				return color;
			}
		}

		@Override
		protected String getDirection() {
			return "Y";
		}

	}

	public E3DPhysicalObjectScan(E3DBoundingBox bounds, int width, int height, int depth, int slices, int subDivisions) {
		super(bounds, width, height, depth);
		this.slices = slices;
		this.subDivisions = subDivisions;
	}

	@Override
	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

	@Override
	public void removeProgressListener(ProgressListener listener) {
		progressListeners.remove(listener);
	}

	public int getSlices() {
		return slices;
	}

	public void setSlices(int slices) {
		this.slices = slices;
	}

	public int getSubDivisions() {
		return subDivisions;
	}

	public void setSubDivisions(int subDivisions) {
		this.subDivisions = subDivisions;
	}

	@Override
	public Statistics getStatistics() {
		return statistics;
	}

	@Override
	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

	@Override
	public E3DObject getObject() {
		return object;
	}

	@Override
	public void setObject(E3DObject object) throws InterruptedException {

		// The Z pass assumes no atoms exist, and the X and Y passes would otherwise reuse atoms of
		// a previous object.
		this.clear();
		this.object = object;

		// scanning is being performed
		statistics.scanningClock.start();

		// surface accuracy
		final int size = MathUtils.maxInt(width, height, depth);
		// Coarse grid spacing, a power of two of at least 4. Example: size 1024 gives log2(51.2) ≈
		// 5.68, truncated to 5, so delta 32; size 100 gives log2(5) ≈ 2.32, so 4.
		final int delta = Math.max(4, 1 << (int) (Math.log(size / 20.0) / Math.log(2.0)));

		// One pair of buffers serves every tile of all three passes; each View constructor reseeds
		// buffer 1 before its tile is scanned.
		final int k1[][][] = new int[2][SCAN_TILE_SIZE][SCAN_TILE_SIZE];
		final int k2[][][] = new int[2][SCAN_TILE_SIZE][SCAN_TILE_SIZE];

		long done = 0;
		long steps1 = (long) width * height * slices;
		long steps2 = (long) depth * height * slices;
		long steps3 = (long) width * depth * slices;
		// Budget for the normal pass; NormalSetter spreads it over the surface atoms it visits.
		long steps4 = (long) width * height * slices * 5 * subDivisions / 4;

		// Progress is reported in units of 100000 steps.
		for (ProgressListener listener : progressListeners)
			listener.init((int) ((steps1 + steps2 + steps3 + steps4) / 100000), "SCANNING OBJECT");

		for (int i0 = 0; i0 < width; i0 += SCAN_TILE_SIZE) {
			for (int j0 = 0; j0 < height; j0 += SCAN_TILE_SIZE) {
				final int w = Math.min(i0 + SCAN_TILE_SIZE, width) - i0;
				final int h = Math.min(j0 + SCAN_TILE_SIZE, height) - j0;
				final View view = new ZView(i0, j0, w, h, depth, k1, k2);
				// scanTile gets done by value and only reports from it, so the tile's w*h*slices
				// budget is added here.
				scanTile(view, delta, slices, done);
				done += (long) w * h * slices;
			}
		}

		for (int j0 = 0; j0 < height; j0 += SCAN_TILE_SIZE) {
			for (int k0 = 0; k0 < depth; k0 += SCAN_TILE_SIZE) {
				final int h = Math.min(j0 + SCAN_TILE_SIZE, height) - j0;
				final int d = Math.min(k0 + SCAN_TILE_SIZE, depth) - k0;
				final View view = new XView(j0, k0, width, h, d, k1, k2);
				scanTile(view, delta, slices, done);
				done += (long) h * d * slices;
			}
		}

		for (int i0 = 0; i0 < width; i0 += SCAN_TILE_SIZE) {
			for (int k0 = 0; k0 < depth; k0 += SCAN_TILE_SIZE) {
				final int w = Math.min(i0 + SCAN_TILE_SIZE, width) - i0;
				final int d = Math.min(k0 + SCAN_TILE_SIZE, depth) - k0;
				final View view = new YView(i0, k0, w, height, d, k1, k2);
				scanTile(view, delta, slices, done);
				done += (long) w * d * slices;
			}
		}

		// calculate normal vectors
		if (subDivisions > 0) {
			setNormals(width, height, depth, subDivisions, steps4, done);
		}

		for (ProgressListener listener : progressListeners) listener.finish();

		// scanning is done
		statistics.scanningClock.stop();

	}

	/**
	 * Reports the step count in 100000 units, along with the elapsed scan time and the calculated
	 * points in millions.
	 */
	private void done(String task, long done) {
		for (ProgressListener listener : progressListeners) listener.done((int) (done / 100000), String.format("%s (time: %s / %5.1f million points)", task, statistics.getScanningTime(), statistics.calculatedPoints / 1e6));
	}

	/**
	 * points starts at 1 so that level 0 runs, and the loop stops after a level, grid and
	 * refinements together, finds no boundary pair. Even levels write buffer 0 and read buffer 1
	 * as the previous level; odd levels do the reverse.
	 */
	private void scanTile(View view, int delta, int slices, long done) throws InterruptedException {
		int points = 1;
		for (int level = 0; level < slices && points > 0; level++) {
			final int p = level % 2 == 0 ? 0 : 1;
			final int q = level % 2 == 0 ? 1 : 0;
			if (level == 0) {
				points = scanInitial(view, p, q, 0, 0, delta, delta);
			} else {
				points = scanNext(view, p, q, 0, 0, delta, delta);
			}
			// For each halving of d: cell centres (d/2, d/2) step d read their four corners at
			// ±d/2, then edge midpoints (0, d/2) and (d/2, 0) step d read their neighbours at ±d/2
			// along each axis. With delta 8 this runs for d 8, 4 and 2, ending at offsets of 1.
			for (int d = delta; d > 1; d /= 2) {
				if (TaskUtils.isInterrupted()) throw new InterruptedException();
				// Rough estimate of rays handled so far at this spacing.
				done("SCANNING " + view.getDirection(), done + view.width / d * (view.height / d));
				points += scanDiagonal(view, p, q, d / 2, d / 2, d, d, d, d / 2, d / 2);
				points += scanStraight(view, p, q, 0, d / 2, d, d, d, d / 2, d / 2);
				points += scanStraight(view, p, q, d / 2, 0, d, d, d, d / 2, d / 2);
			}
			done += (long) view.width * view.height;
			done("SCANNING " + view.getDirection(), done);
		}
	}

	// scans all the grid points
	private int scanInitial(View tile, int p, int q, int i0, int j0, int di, int dj) {
		int points = 0;
		for (int i = i0; i < tile.width; i += di)
			for (int j = j0; j < tile.height; j += dj)
				points += narrow(tile, p, q, i, j, 0, tile.depth - 1);
		return points;
	}

	// scans the grid points inside the interval found on the previous level
	private int scanNext(View view, int p, int q, int i0, int j0, int di, int dj) {
		int points = 0;
		for (int i = i0; i < view.width; i += di)
			for (int j = j0; j < view.height; j += dj)
				points += narrow(view, p, q, i, j, view.k1[q][i][j] + 1, view.k2[q][i][j] - 1);
		return points;
	}

	// scans the only diagonal gap points
	private int scanDiagonal(View view, int p, int q, int i0, int j0, int di, int dj, int dk, int gi, int gj) {
		int points = 0;
		int k[] = new int[2];
		for (int i = i0; i < view.width; i += di)
			for (int j = j0; j < view.height; j += dj) {
				getIntervalDiagonal(view, p, q, i, j, gi, gj, k);
				// The window runs from the neighbours' smallest top minus dk to their largest
				// bottom plus dk, kept strictly inside the previous level's interval. Example:
				// tops 10, 12, 11, 13 with dk 4 start the search at 6. A neighbour with no surface
				// contributes depth and -1, so if none has one the window lies within [depth-dk,
				// dk-1] and is empty once depth ≥ 2*dk.
				points += narrow(view, p, q, i, j, Math.max(view.k1[q][i][j] + 1, k[0] - dk), Math.min(view.k2[q][i][j] - 1, k[1] + dk));
			}
		return points;
	}

	// scans the only straight gap points
	private int scanStraight(View view, int p, int q, int i0, int j0, int di, int dj, int dk, int gi, int gj) {
		int points = 0;
		int k[] = new int[2];
		for (int i = i0; i < view.width; i += di)
			for (int j = j0; j < view.height; j += dj) {
				getIntervalStraight(view, p, q, i, j, gi, gj, k);
				points += narrow(view, p, q, i, j, Math.max(view.k1[q][i][j] + 1, k[0] - dk), Math.min(view.k2[q][i][j] - 1, k[1] + dk));
			}
		return points;
	}

	// diagonal interval
	private void getIntervalDiagonal(View view, int p, int q, int i, int j, int gi, int gj, int k[]) {
		// Neighbour indices are clamped into the tile: i1-gi and j1-gj never fall below 0, and
		// i2+gi and j2+gj never pass width-1 and height-1.
		final int i1 = Math.max(i, gi);
		final int i2 = Math.min(i, view.width - gi - 1);
		final int j1 = Math.max(j, gj);
		final int j2 = Math.min(j, view.height - gj - 1);
		// The four corners (i±gi, j±gj) of the cell whose centre is (i, j).
		k[0] = MathUtils.minInt(view.k1[p][i1 - gi][j1 - gj], view.k1[p][i1 - gi][j2 + gj], view.k1[p][i2 + gi][j1 - gj], view.k1[p][i2 + gi][j2 + gj]);
		k[1] = MathUtils.maxInt(view.k2[p][i1 - gi][j1 - gj], view.k2[p][i1 - gi][j2 + gj], view.k2[p][i2 + gi][j1 - gj], view.k2[p][i2 + gi][j2 + gj]);

		// new constrain
		k[0] = Math.max(k[0], view.k1[q][i][j] + 1);
		k[1] = Math.min(k[1], view.k2[q][i][j] - 1);
	}

	// straight line interval
	private void getIntervalStraight(View view, int p, int q, int i, int j, int gi, int gj, int k[]) {
		final int i1 = Math.max(i, gi);
		final int i2 = Math.min(i, view.width - gi - 1);
		final int j1 = Math.max(j, gj);
		final int j2 = Math.min(j, view.height - gj - 1);
		// The four axis neighbours (i±gi, j) and (i, j±gj).
		k[0] = MathUtils.minInt(view.k1[p][i1 - gi][j], view.k1[p][i2 + gi][j], view.k1[p][i][j1 - gj], view.k1[p][i][j2 + gj]);
		k[1] = MathUtils.maxInt(view.k2[p][i1 - gi][j], view.k2[p][i2 + gi][j], view.k2[p][i][j1 - gj], view.k2[p][i][j2 + gj]);

		// new constrain
		k[0] = Math.max(k[0], view.k1[q][i][j] + 1);
		k[1] = Math.min(k[1], view.k2[q][i][j] - 1);
	}

	/**
	 * Searches one ray from depth k1 to k2 inclusive and writes the pair found into buffer p. It
	 * returns 2 when a pair is found; otherwise it returns 0 and marks the ray empty. On even
	 * levels the scans stop at the first solid voxel from each end, where the ray enters and
	 * leaves the solid. On odd levels they start inside the solid found before and stop at its
	 * last solid voxel before a gap, finding a cavity's faces. The bottom scan never goes above
	 * the top result; if both stop on one voxel, no pair is recorded.
	 */
	private int narrow(View view, int p, int q, int i, int j, int k1, int k2) {

		// Skips rays where the previous level found nothing; level 0 always passes because of the
		// (-1, depth) seed.
		if (view.k1[q][i][j] >= view.k2[q][i][j]) return 0;

		// top scan
		Integer color1 = null;
		E3DAtom data1 = null;

		for (int k = k1; k <= k2; k++) {
			final E3DAtom data = view.getElement(i, j, k);
			final Integer color = view.getColor(i, j, k, data);
			if (color != null) {
				data1 = data;
				color1 = color;
				k1 = k;
			}
			// Parsed as (color == null) == (p == 1): with p 0 it stops on the first solid voxel,
			// and with p 1 on the first empty voxel after a solid one.
			if (color1 != null && color == null == (p == 1)) break;
		}

		// bottom scan
		Integer color2 = null;
		E3DAtom data2 = null;

		for (int k = k2; k >= k1; k--) {
			final E3DAtom data = view.getElement(i, j, k);
			final Integer color = view.getColor(i, j, k, data);
			if (color != null) {
				data2 = data;
				color2 = color;
				k2 = k;
			}
			if (color2 != null && color == null == (p == 1)) break;
		}

		// any color?
		if (color1 != null && color2 != null && k1 < k2) {

			// Normals point away from the solid along the view axis, toward smaller k on the top
			// face at even levels and flipped at odd levels. An atom from an earlier pass gets the
			// component added instead of being replaced.
			if (data1 != null) view.addNormal(data1, 0, 0, p == 0 ? -1 : +1);
			else view.setElement(i, j, k1, color1, 0, 0, p == 0 ? -1 : +1);
			if (data2 != null) view.addNormal(data2, 0, 0, p == 0 ? +1 : -1);
			else view.setElement(i, j, k2, color2, 0, 0, p == 0 ? +1 : -1);

			view.k1[p][i][j] = k1;
			view.k2[p][i][j] = k2;

			return 2;

		} else {

			view.k1[p][i][j] = view.depth;
			view.k2[p][i][j] = -1;

			return 0;

		}
	}

	// ------------------------------------------------------------------
	// set normals
	// ------------------------------------------------------------------
	
	private static class MyInterruptedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	// set normals for boundary points
	private void setNormals(final int width, final int height, final int depth, final int subDivisions, final long size, final long done) throws InterruptedException {
		final NormalSetter normalSetter = new NormalSetter(size, done);
		final E3DVector voxelSize = getElementSize();
		// Sideways, outward and inward extents of the probe segments; for unit voxels they are
		// 0.25, about 1.98 (√3 plus 0.25) and 0.25.
		normalSetter.latOffset = 0.25 * voxelSize.min();
		normalSetter.outOffset = voxelSize.max() * Math.sqrt(3.0) + normalSetter.latOffset;
		normalSetter.inOffset = normalSetter.latOffset;
		try {
			perform(normalSetter);
		} catch (MyInterruptedException exception) {
			// The unchecked exception thrown from NormalSetter.on carries the interrupt out of
			// perform and is turned back into the checked type here.
			throw new InterruptedException();
		}
	}

	/**
	 * Visited through perform for stored atoms, each visit overwrites the atom's normal in place
	 * with the fitted one. The SVD, point rows and helper vectors are allocated once and reused
	 * across visits.
	 */
	private class NormalSetter extends BinarySpaceTasks.AllTask<E3DAtom> {

		private double latOffset;
		private double outOffset;
		private double inOffset;

		private final long size, done;
		private long count = 0;

		private final SingularValueDecomposition svd = new SingularValueDecomposition(4, 3);
		private final double xyz[][] = new double[4][3];
		private final E3DVector reversed = new E3DVector();
		private final E3DVector ortho1 = new E3DVector();
		private final E3DVector ortho2 = new E3DVector();

		private NormalSetter(long size, long done) {
			super();
			this.size = size;
			this.done = done;
		}

		@Override
		public void on(E3DAtom data, int i, int j, int k, int n) throws MyInterruptedException {

			final double x = coords.x(i);
			final double y = coords.y(j);
			final double z = coords.z(k);

			final E3DVector normal = data.getNormal();
			getNormal(subDivisions, svd, latOffset, outOffset, inOffset, x, y, z, normal, reversed, ortho1, ortho2, xyz);
			// Each of the four segments samples the object once per bisection step.
			statistics.calculatedPoints += 4 * subDivisions;

			// interrupted?
			if (TaskUtils.isInterrupted()) throw new MyInterruptedException();

			// done
			done("SET NORMALS", done + size * ++count / statistics.surfacePoints);

		}

	}

	/**
	 * n holds the summed axis normal from the scan; it serves as the probe direction and is then
	 * replaced by the fitted normal. o1 comes from n through orthogonalXY, and o2 is n × o1, so it
	 * is perpendicular to both. Four probe lines sit at ±o1 and ±o2 beside the point, each running
	 * from -r behind the point to +n in front of it. Bisection gives one crossing per row of xyz.
	 */
	private void getNormal(int subDivisions, SingularValueDecomposition svd, double latOffset, double outOffset, double inOffset, double x, double y, double z, E3DVector n, E3DVector r, E3DVector o1, E3DVector o2, double xyz[][]) {

		// normal
		o1.orthogonalXY(n);
		o2.cross(n, o1);

		o1.norm(latOffset);
		o2.norm(latOffset);

		n.norm(outOffset);
		r.set(n, inOffset);

		subDivide(x + o1.x - r.x, y + o1.y - r.y, z + o1.z - r.z, x + o1.x + n.x, y + o1.y + n.y, z + o1.z + n.z, object, subDivisions, xyz[0]);
		subDivide(x - o1.x - r.x, y - o1.y - r.y, z - o1.z - r.z, x - o1.x + n.x, y - o1.y + n.y, z - o1.z + n.z, object, subDivisions, xyz[1]);
		subDivide(x + o2.x - r.x, y + o2.y - r.y, z + o2.z - r.z, x + o2.x + n.x, y + o2.y + n.y, z + o2.z + n.z, object, subDivisions, xyz[2]);
		subDivide(x - o2.x - r.x, y - o2.y - r.y, z - o2.z - r.z, x - o2.x + n.x, y - o2.y + n.y, z - o2.z + n.z, object, subDivisions, xyz[3]);

		getNormal(svd, xyz, n);
	}

	/**
	 * Bisection that treats the start as solid and the end as empty: an empty midpoint puts the
	 * crossing in the first half, and a solid one in the second. After subDiv samples, it writes
	 * the midpoint of the remaining piece; e.g. length 2 with subDiv 3 leaves a piece of 0.25. A
	 * segment with no crossing drifts toward one end.
	 */
	private void subDivide(double xS, double yS, double zS, double xE, double yE, double zE, E3DObject object, int subDiv, double xyz[]) {
		final double xM = 0.5 * (xS + xE);
		final double yM = 0.5 * (yS + yE);
		final double zM = 0.5 * (zS + zE);
		if (subDiv <= 0) {
			xyz[0] = xM;
			xyz[1] = yM;
			xyz[2] = zM;
		} else {
			object.setPoint(xM, yM, zM);
			if (object.getColor() == null) {
				subDivide(xS, yS, zS, xM, yM, zM, object, subDiv - 1, xyz);
			} else {
				subDivide(xM, yM, zM, xE, yE, zE, object, subDiv - 1, xyz);
			}
		}
	}

	/**
	 * Shifts the four points in place to their mean, decomposes them, and takes the third column
	 * of V as the normal of the fitted plane.
	 */
	private void getNormal(SingularValueDecomposition svd, double[][] points, E3DVector normal) {
		double xm = 0, ym = 0, zm = 0;
		for (double[] xyz : points) {
			xm += xyz[0];
			ym += xyz[1];
			zm += xyz[2];
		}
		xm /= points.length;
		ym /= points.length;
		zm /= points.length;
		for (double[] xyz : points) {
			xyz[0] -= xm;
			xyz[1] -= ym;
			xyz[2] -= zm;
		}
		svd.decompose(points, false, true);
		final double v[][] = svd.getV();
		// The incoming normal still points toward the empty side, so the fitted one is turned to
		// agree with it.
		final double s = v[0][2] * normal.x + v[1][2] * normal.y + v[2][2] * normal.z < 0 ? -1 : 1;
		normal.set(s * v[0][2], s * v[1][2], s * v[2][2]);
	}

}

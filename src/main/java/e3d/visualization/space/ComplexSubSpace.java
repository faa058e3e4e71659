/*
 * Inner node of a binary space subdivision: it splits its cube of n cells per side into eight
 * half-size octants, held in a 2x2x2 child array, and routes each query to the octants it touches.
 * Most perform variants compute the half size m = n >> 1 and pick octants by comparing cell
 * indices or coordinates against the midplanes. They hand each choice to the task with the child's
 * origin (i0, j0, k0), size m and octant indices (a, b, c). The ray variant walks the octants
 * itself, descending into each non-null child in the order the ray crosses them, until the task
 * reports done or the ray leaves the node.
 */
package e3d.visualization.space;

import e3d.utils.MathUtils;

final class ComplexSubSpace<Atom extends AtomicSubSpace<Atom>> extends
		SubSpace<Atom> {

	/**
	 * Children are indexed [x half][y half][z half], with 0 for the lower half and 1 for the upper
	 * half; a null entry is an octant with nothing in it, which the ray walk skips.
	 */
	protected final SubSpace<Atom> sub[][][];

	protected ComplexSubSpace() {
		// The array is raw because Java cannot create a generic array; all eight slots start null,
		// so a new node reports isEmpty until children are set.
		sub = new SubSpace[2][2][2];
	}

	@Override
	protected void clear() {
		// Drops all eight children, after which isEmpty returns true.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < 2; k++) {
					sub[i][j][k] = null;
				}
			}
		}
	}

	@Override
	protected boolean isEmpty() {
		// True only when all eight octants are null; a child that is present but itself empty
		// makes this false.
		if (sub[0][0][0] == null && sub[0][0][1] == null && sub[0][1][0] == null && sub[0][1][1] == null &&
				sub[1][0][0] == null && sub[1][0][1] == null && sub[1][1][0] == null && sub[1][1][1] == null) {
			return true;
		}
		return false;
	}

	@Override
	protected void perform(int i, int j, int k, int i0, int j0, int k0, int n,
			BinarySpaceTasks.IJKTask<Atom> task) {

		// i, j, k are local to this node (0..n-1); on an axis's upper half the index is reduced by
		// m and the origin raised by m, so n=8, i=5 goes to octant a=1 with local i=1 and origin
		// i0+4.
		int m = n >> 1;
		if (i < m) {
			if (j < m) {
				if (k < m) {
					task.on(this, i, j, k, i0, j0, k0, m, 0, 0, 0);
				} else {
					task.on(this, i, j, k - m, i0, j0, k0 + m, m, 0, 0, 1);
				}
			} else {
				if (k < m) {
					task.on(this, i, j - m, k, i0, j0 + m, k0, m, 0, 1, 0);
				} else {
					task.on(this, i, j - m, k - m, i0, j0 + m, k0 + m, m, 0, 1,
							1);
				}
			}
		} else {
			if (j < m) {
				if (k < m) {
					task.on(this, i - m, j, k, i0 + m, j0, k0, m, 1, 0, 0);
				} else {
					task.on(this, i - m, j, k - m, i0 + m, j0, k0 + m, m, 1, 0,
							1);
				}
			} else {
				if (k < m) {
					task.on(this, i - m, j - m, k, i0 + m, j0 + m, k0, m, 1, 1,
							0);
				} else {
					task.on(this, i - m, j - m, k - m, i0 + m, j0 + m, k0 + m,
							m, 1, 1, 1);
				}
			}
		}

	}

	@Override
	protected void perform(double x, double y, double z, int i0, int j0,
			int k0, int n, Coords coords, BinarySpaceTasks.XYZTask<Atom> task) {

		int m = n >> 1;
		// These are the midplane coordinates of this node; a point exactly on a midplane goes to
		// the upper octant because the tests are strict less-than, and the point itself is passed
		// on unchanged.
		double xm = coords.x1(i0 + m);
		double ym = coords.y1(j0 + m);
		double zm = coords.z1(k0 + m);

		if (x < xm) {
			if (y < ym) {
				if (z < zm) {
					task.on(this, x, y, z, i0, j0, k0, m, coords, 0, 0, 0);
				} else {
					task.on(this, x, y, z, i0, j0, k0 + m, m, coords, 0, 0, 1);
				}
			} else {
				if (z < zm) {
					task.on(this, x, y, z, i0, j0 + m, k0, m, coords, 0, 1, 0);
				} else {
					task.on(this, x, y, z, i0, j0 + m, k0 + m, m, coords, 0, 1,
							1);
				}
			}
		} else {
			if (y < ym) {
				if (z < zm) {
					task.on(this, x, y, z, i0 + m, j0, k0, m, coords, 1, 0, 0);
				} else {
					task.on(this, x, y, z, i0 + m, j0, k0 + m, m, coords, 1, 0,
							1);
				}
			} else {
				if (z < zm) {
					task.on(this, x, y, z, i0 + m, j0 + m, k0, m, coords, 1, 1,
							0);
				} else {
					task.on(this, x, y, z, i0 + m, j0 + m, k0 + m, m, coords,
							1, 1, 1);
				}
			}
		}

	}

	@Override
	protected void perform(int i0, int j0, int k0, int n,
			BinarySpaceTasks.AllTask<Atom> task) {

		int m = n >> 1;
		// Visits all eight octants in (a, b, c) order with z varying fastest, whether or not each
		// child exists.
		task.on(this, i0, j0, k0, m, 0, 0, 0);
		task.on(this, i0, j0, k0 + m, m, 0, 0, 1);
		task.on(this, i0, j0 + m, k0, m, 0, 1, 0);
		task.on(this, i0, j0 + m, k0 + m, m, 0, 1, 1);
		task.on(this, i0 + m, j0, k0, m, 1, 0, 0);
		task.on(this, i0 + m, j0, k0 + m, m, 1, 0, 1);
		task.on(this, i0 + m, j0 + m, k0, m, 1, 1, 0);
		task.on(this, i0 + m, j0 + m, k0 + m, m, 1, 1, 1);

	}

	@Override
	protected void perform(int i1, int j1, int k1, int i2, int j2, int k2,
			int i0, int j0, int k0, int n,
			BinarySpaceTasks.IJKAreaTask<Atom> task) {

		int m = n >> 1;
		// Bounds are inclusive and local to this node; when the box covers the whole node, the
		// task gets the node once at full size n instead of splitting it.
		if (i1 <= 0 && i2 >= n - 1 && j1 <= 0 && j2 >= n - 1 && k1 <= 0 && k2 >= n - 1) {

			task.on(this, i0, j0, k0, n);

		} else {

			// Otherwise each overlapped octant is visited with both bounds shifted by m for upper
			// halves; for n=8, i1=2 and i2=5, the lower x half gets 2..5 and the upper gets -2..1,
			// so bounds may lie outside a child's 0..m-1 range.
			if (i1 < m) {
				if (j1 < m) {
					if (k1 < m) {
						task.on(this, i1, j1, k1, i2, j2, k2, i0, j0, k0, m, 0, 0, 0);
					}
					if (k2 >= m) {
						task.on(this, i1, j1, k1 - m, i2, j2, k2 - m, i0, j0, k0 + m, m, 0, 0, 1);
					}
				}
				if (j2 >= m) {
					if (k1 < m) {
						task.on(this, i1, j1 - m, k1, i2, j2 - m, k2, i0, j0 + m, k0, m, 0, 1, 0);
					}
					if (k2 >= m) {
						task.on(this, i1, j1 - m, k1 - m, i2, j2 - m, k2 - m, i0, j0 + m, k0 + m, m, 0, 1, 1);
					}
				}
			}
			if (i2 >= m) {
				if (j1 < m) {
					if (k1 < m) {
						task.on(this, i1 - m, j1, k1, i2 - m, j2, k2, i0 + m, j0, k0, m, 1, 0, 0);
					}
					if (k2 >= m) {
						task.on(this, i1 - m, j1, k1 - m, i2 - m, j2, k2 - m, i0 + m, j0, k0 + m, m, 1, 0, 1);
					}
				}
				if (j2 >= m) {
					if (k1 < m) {
						task.on(this, i1 - m, j1 - m, k1, i2 - m, j2 - m, k2, i0 + m, j0 + m, k0, m, 1, 1, 0);
					}
					if (k2 >= m) {
						task.on(this, i1 - m, j1 - m, k1 - m, i2 - m, j2 - m, k2 - m, i0 + m, j0 + m, k0 + m, m, 1, 1, 1);
					}
				}
			}

		}

	}

	@Override
	protected void perform(double x, double y, double z, double dx, double dy, double dz,
			int i0, int j0, int k0, int n,
			Coords coords, BinarySpaceTasks.XYZAreaTask<Atom> task) {

		int m = n >> 1;
		// The box is the center (x, y, z) with half extents dx, dy, dz; it covers the node when it
		// reaches both outer borders on every axis, and then the whole node goes to the task at
		// size n.
		if (x - dx <= coords.x1(i0) && x + dx >= coords.x1(i0 + n) && y - dy <= coords.y1(j0) &&
				y + dy >= coords.y1(j0 + n) && z - dz <= coords.z1(k0) && z + dz >= coords.z1(k0 + n)) {

			task.on(this, i0, j0, k0, n);

		} else {

			double xm = coords.x1(i0 + m);
			double ym = coords.y1(j0 + m);
			double zm = coords.z1(k0 + m);

			// The lower half is visited when the box's low edge is below the midplane, and the
			// upper half when its high edge reaches the midplane, so a box straddling the midplane
			// visits both halves.
			if (x - dx < xm) {
				if (y - dy < ym) {
					if (z - dz < zm) {
						task.on(this, x, y, z, dx, dy, dz, i0, j0, k0, m, coords, 0, 0, 0);
					}
					if (z + dz >= zm) {
						task.on(this, x, y, z, dx, dy, dz, i0, j0, k0 + m, m, coords, 0, 0, 1);
					}
				}
				if (y + dy >= ym) {
					if (z - dz < zm) {
						task.on(this, x, y, z, dx, dy, dz, i0, j0 + m, k0, m, coords, 0, 1, 0);
					}
					if (z + dz >= zm) {
						task.on(this, x, y, z, dx, dy, dz, i0, j0 + m, k0 + m, m, coords, 0, 1, 1);
					}
				}
			}
			if (x + dx >= xm) {
				if (y - dy < ym) {
					if (z - dz < zm) {
						task.on(this, x, y, z, dx, dy, dz, i0 + m, j0, k0, m, coords, 1, 0, 0);
					}
					if (z + dz >= zm) {
						task.on(this, x, y, z, dx, dy, dz, i0 + m, j0, k0 + m, m, coords, 1, 0, 1);
					}
				}
				if (y + dy >= ym) {
					if (z - dz < zm) {
						task.on(this, x, y, z, dx, dy, dz, i0 + m, j0 + m, k0, m, coords, 1, 1, 0);
					}
					if (z + dz >= zm) {
						task.on(this, x, y, z, dx, dy, dz, i0 + m, j0 + m, k0 + m, m, coords, 1, 1, 1);
					}
				}
			}

		}

	}

	@Override
	protected void perform(double x, double y, double z, double dx, double dy, double dz,
			double tmin, double tmax, double t, int i0, int j0, int k0, int n,
			Coords coords, BinarySpaceTasks.XYZRayTask<Atom> task) {

		int m = n >> 1;

		// The walk starts in the octant containing the ray point, passing that octant's origin
		// together with the origin of the other half on each axis, which the walk moves to when
		// the ray crosses that axis's midplane.
		double xm = coords.x1(i0 + m);
		double ym = coords.y1(j0 + m);
		double zm = coords.z1(k0 + m);

		if (x < xm) {
			if (y < ym) {
				if (z < zm) {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0, j0, k0, i0 + m,
							j0 + m, k0 + m, m, coords, task, 0, 0, 0);
				} else {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0, j0, k0 + m,
							i0 + m, j0 + m, k0, m, coords, task, 0, 0, 1);
				}
			} else {
				if (z < zm) {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0, j0 + m, k0,
							i0 + m, j0, k0 + m, m, coords, task, 0, 1, 0);
				} else {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0, j0 + m, k0 + m,
							i0 + m, j0, k0, m, coords, task, 0, 1, 1);
				}
			}
		} else {
			if (y < ym) {
				if (z < zm) {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0 + m, j0, k0,
							i0, j0 + m, k0 + m, m, coords, task, 1, 0, 0);
				} else {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0 + m, j0, k0 + m,
							i0, j0 + m, k0, m, coords, task, 1, 0, 1);
				}
			} else {
				if (z < zm) {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0 + m, j0 + m, k0,
							i0, j0, k0 + m, m, coords, task, 1, 1, 0);
				} else {
					perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0 + m, j0 + m, k0 + m,
							i0, j0, k0, m, coords, task, 1, 1, 1);
				}
			}
		}

	}

	private void perform(double x, double y, double z, double dx, double dy, double dz,
			double tmin, double tmax, double t, int i0, int j0, int k0, int i1, int j1, int k1, int n,
			Coords coords, BinarySpaceTasks.XYZRayTask<Atom> task,
			int a, int b, int c) {
		// t is the ray parameter reached so far; the walk ends once t passes tmax.
		if (t > tmax) {
			return;
		}

		// A null octant holds nothing, so the walk goes straight on to computing where the ray
		// leaves it.
		if (sub[a][b][c] != null) {
			sub[a][b][c].perform(x, y, z, dx, dy, dz, tmin, tmax, t, i0, j0, k0, n, coords, task);
		}
		// Stops as soon as the task reports done, so octants further along the ray are not
		// visited.
		if (task.isDone()) {
			return;
		}

		double x1 = coords.x1(i0);
		double y1 = coords.y1(j0);
		double z1 = coords.z1(k0);
		double x2 = coords.x1(i0 + n);
		double y2 = coords.y1(j0 + n);
		double z2 = coords.z1(k0 + n);

		// Gives the parameter distance from the current point to the exit face on each axis, using
		// the low face for a negative direction and the high face for a positive one; a zero
		// component never limits. For an octant spanning x 0..4 with x=1 and dx=2, fx is 1.5.
		double fx = dx < 0 ? (x1 - x) / dx : dx > 0 ? (x2 - x) / dx : Double.POSITIVE_INFINITY;
		double fy = dy < 0 ? (y1 - y) / dy : dy > 0 ? (y2 - y) / dy : Double.POSITIVE_INFINITY;
		double fz = dz < 0 ? (z1 - z) / dz : dz > 0 ? (z2 - z) / dz : Double.POSITIVE_INFINITY;
		double fmin = MathUtils.min(fx, fy, fz);
		double xn = x + dx * fmin;
		double yn = y + dy * fmin;
		double zn = z + dz * fmin;
		// The octant index moves by the direction's sign on each axis whose face is hit first; a
		// tie at an edge or corner steps several axes at once.
		int an = fx == fmin ? a + MathUtils.signum(dx) : a;
		int bn = fy == fmin ? b + MathUtils.signum(dy) : b;
		int cn = fz == fmin ? c + MathUtils.signum(dz) : c;
		// An index leaving 0..1 means the ray exits this node, so the walk ends and control
		// returns to the caller.
		if ((an == 0 || an == 1) && (bn == 0 || bn == 1) && (cn == 0 || cn == 1)) {
			if (fx == fmin) {
				// The origin switches to the other half and the spare is set to -1, so a second
				// crossing on the same axis would give origin -1 and end the walk at the check
				// below.
				i0 = i1;
				i1 = -1;
			}
			if (fy == fmin) {
				j0 = j1;
				j1 = -1;
			}
			if (fz == fmin) {
				k0 = k1;
				k1 = -1;
			}
			if (i0 >= 0 && j0 >= 0 && k0 >= 0) {
				// Continues from the exit point with the parameter advanced by fmin, since fmin
				// was measured from the current point.
				perform(xn, yn, zn, dx, dy, dz, tmin, tmax, t + fmin, i0, j0, k0, i1, j1, k1, n,
						coords, task, an, bn, cn);
			}
		}
	}

}

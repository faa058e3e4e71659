/*
 * Immutable pairing of an integer cell position with the atom stored there, usable as a hash key
 * by position alone.
 */
package e3d.visualization.space;

public final class Voxel<Atom extends AtomicSubSpace<Atom>> {

	private final int i, j, k;
	private final Atom atom;
	
	public Voxel(int i, int j, int k, Atom atom) {
		this.i = i;
		this.j = j;
		this.k = k;
		this.atom = atom;
	}
	
	public int i() {
		return i;
	}
	
	public int j() {
		return j;
	}
	
	public int k() {
		return k;
	}
	
	public Atom getAtom() {
		return atom;
	}
	
	/**
	 * Equality looks only at i, j and k, so voxels at the same cell are equal even when their
	 * atoms differ.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof Voxel<?>)) {
			return false;
		}
		if (((Voxel<?>) object).i == i && ((Voxel<?>) object).j == j && ((Voxel<?>) object).k == k) {
			return true;
		}
		return false;
	}
	
	/**
	 * Weighted sum that agrees with equals; for example (1, 2, 3) gives 18373 + 2744 + 3 = 21120.
	 */
	@Override
	public int hashCode() {
		return i * 18373 + j * 1372 + k;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("VOXEL [").append(i).append(", ").append(j).append(", ").append(k).append("]: ").append(atom).toString();
	}
	
}

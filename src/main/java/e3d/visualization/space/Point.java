package e3d.visualization.space;

import e3d.euclidean.E3DVector;

/**
 * The world point where a ray hits, with the atom it hit. Its grid twin is Voxel.
 */
public class Point<Atom extends AtomicSubSpace<Atom>> extends E3DVector {

	private final Atom atom;

	public Point(double x, double y, double z, Atom atom) {
		super(x, y, z);
		this.atom = atom;
	}

	public Atom getAtom() {
		return atom;
	}
}

/*
 * Visitor objects that the space classes call back while walking a tree of ComplexSubSpace nodes,
 * each holding a 2×2×2 array sub of slots that are null, nested nodes or atoms. A task is handed
 * to a node's perform method. The slot-level on overloads receive that node plus the indices si,
 * sj, sk of one slot, and each decides whether to descend by calling the child's perform with
 * itself, to write the slot, or to null it. The on(Atom, ...) overload is the callback for an atom
 * itself. Results live in task fields, so an instance can be reused by calling its reinit before a
 * walk and reading its getter afterwards.
 */
package e3d.visualization.space;

import java.util.Collection;

public class BinarySpaceTasks
{
	/**
	 * Base for queries aimed at one integer cell i, j, k. The default slot handler only follows
	 * children that already exist, so a plain lookup never allocates nodes, and a null slot simply
	 * ends that branch without any atom callback.
	 */
	public static abstract class IJKTask<Atom extends AtomicSubSpace<Atom>>
	{
		public abstract void on(Atom sub, int i0, int j0, int k0, int n);
		
		public void on(ComplexSubSpace<Atom> sub, int i, int j, int k, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// The target i, j, k and the origin i0, j0, k0 with n are passed to the child exactly
			// as received.
			if (sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
		}
	}
	
	//######################################### Single Task #########################################
	
	protected static class IJKEmptyChecker<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{
		/**
		 * Starts true and only flips to false, when an atom is reached; nothing in the walk sets
		 * it back, so reinit is needed before a second check.
		 */
		private boolean empty = true;

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { empty = false; }
		
		protected void reinit() { empty = true; }
		
		protected boolean isEmpty() { return empty; }
	}
	
	protected static class IJKRemover<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{	
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n)
		{
			// This remover only detaches things by nulling a slot of a ComplexSubSpace, so an atom
			// handed to it directly has nothing to clear, and the call throws.
			throw(new UnsupportedOperationException("Could not remove anything from an AtomicSpace!"));
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i, int j, int k, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Clears the slot when it holds a leaf (n <= 1) or a child that reports itself empty.
			// A child with n > 1 is descended into first, then pruned if left empty.
			if (sub.sub[si][sj][sk] != null && n > 1) { sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
			if (sub.sub[si][sj][sk] != null && (n <= 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
		}
	}
	
	protected static final class IJKAtomGetter<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{
		/**
		 * Stays null when the walk reaches no atom, which is how a miss is reported.
		 */
		protected Atom atom = null;
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { atom = sub; }

		/**
		 * Without this reset, a query that reaches no atom would return the atom left by the
		 * previous query.
		 */
		protected void reinit() { atom = null; }

		protected Atom getAtom() { return(atom); }
	}

	protected static final class IJKVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{
		private Voxel<Atom> voxel = null;
	
		/**
		 * The voxel is built from the origin i0, j0, k0 that this callback receives, not from the
		 * queried i, j, k.
		 */
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxel = new Voxel<>(i0,j0,k0,sub); }

		protected void reinit() { voxel = null; }

		protected Voxel<Atom> getVoxel() { return(voxel); }
	}
	
	protected static final class IJKAtomSetter<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{
		/**
		 * Reference stored into the leaf slot; a null here writes null into the leaf but leaves
		 * any nodes created on the way in place.
		 */
		private Atom atom;
		
		protected IJKAtomSetter(Atom atom) { this.atom = atom; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i, int j, int k, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// At n <= 1 the slot is a leaf and is overwritten, replacing whatever atom or subtree
			// was there. Above that level a null child is first replaced by a fresh
			// ComplexSubSpace, so the child's perform has a node to walk, and setting builds the
			// path on demand.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
		}
	
		/**
		 * Only swaps the atom to store; this task has no result field to clear.
		 */
		protected void reinit(Atom atom) { this.atom = atom; }
	}	
	
	protected static final class IJKVoxelSetter<Atom extends AtomicSubSpace<Atom>> extends IJKTask<Atom>
	{
		private Atom atom;
		/**
		 * Remains null if the walk never reaches a slot with n <= 1.
		 */
		private Voxel<Atom> voxel = null;

		protected IJKVoxelSetter(Atom atom) { this.atom = atom; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i, int j, int k, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// The voxel is recorded at the moment of writing, pairing the stored atom with the
			// origin i0, j0, k0 of that leaf slot.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxel = new Voxel<>(i0,j0,k0,atom); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i, j, k, i0, j0, k0, n, this); }
		}
		
		/**
		 * Clearing voxel here prevents a walk that writes nothing from returning the previous
		 * walk's voxel.
		 */
		protected void reinit(Atom atom) { this.atom = atom; voxel = null; }
		
		protected Voxel<Atom> getVoxel() { return(voxel); }
	}
	
	//######################################### XYZ Task #########################################
	
	public static abstract class XYZTask<Atom extends AtomicSubSpace<Atom>>
	{
		public abstract void on(Atom sub, int i0, int j0, int k0, int n);
		
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			if (sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
		}
	}

	//######################################### Single Task #########################################
	
	protected static class XYZEmptyChecker<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{
		/**
		 * Same one-way flag as the index-based checker: true until any atom is reached.
		 */
		private boolean empty = true;

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { empty = false; }
		
		protected void reinit() { empty = true; }
		
		protected boolean isEmpty() { return empty; }
	}

	protected static class XYZRemover<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{	
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Could not remove anything from an AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// Clears a leaf slot (n <= 1) or a child that reports itself empty; other children
			// are descended into first, then pruned if left empty.
			if (sub.sub[si][sj][sk] != null && n > 1) { sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
			if (sub.sub[si][sj][sk] != null && (n <= 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
		}
	}
	
	protected static final class XYZAtomGetter<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{
		/**
		 * Null after a walk means no atom was reached at the point.
		 */
		protected Atom atom = null;
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { atom = sub; }

		/**
		 * Must run before each lookup; otherwise a miss keeps the previous atom.
		 */
		protected void reinit() { atom = null; }

		protected Atom getAtom() { return(atom); }
	}
	
	protected static final class XYZVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{
		private Voxel<Atom> voxel = null;
	
		/**
		 * Although the query point is in doubles, the voxel records the integer origin i0, j0, k0
		 * with which the atom was reached.
		 */
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxel = new Voxel<>(i0,j0,k0,sub); }

		protected void reinit() { voxel = null; }
		
		protected Voxel<Atom> getVoxel() { return(voxel); }
	}
	
	protected static final class XYZAtomSetter<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{
		/**
		 * The same reference is written into whichever leaf slot the walk reaches.
		 */
		private Atom atom;
		
		protected XYZAtomSetter(Atom atom) { this.atom = atom; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// Same write rule as IJKAtomSetter: overwrite at n <= 1, otherwise create a missing
			// node and descend with the double point and coords unchanged.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
			else{ sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
		}
	
		protected void reinit(Atom atom) { this.atom = atom; }
	}	
	
	protected static final class XYZVoxelSetter<Atom extends AtomicSubSpace<Atom>> extends XYZTask<Atom>
	{
		private Atom atom;
		/**
		 * Null until a leaf slot is written during the current walk.
		 */
		private Voxel<Atom> voxel = null;

		protected XYZVoxelSetter(Atom atom) { this.atom = atom; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// The voxel is taken from the leaf slot's integer origin, not from x, y, z.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxel = new Voxel<>(i0,j0,k0,atom); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
			else{ sub.sub[si][sj][sk].perform(x, y, z, i0, j0, k0, n, coords, this); }
		}
		
		/**
		 * Resets both fields so the next walk reports only its own write.
		 */
		protected void reinit(Atom atom) { this.atom = atom; voxel = null; }
		
		protected Voxel<Atom> getVoxel() { return(voxel); }
	}
	
	//######################################### Area Task #########################################

	public static abstract class AllTask<Atom extends AtomicSubSpace<Atom>>
	{
		public abstract void on(Atom sub, int i0, int j0, int k0, int n);

		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
		}
	}

	/**
	 * Adds two handlers to AllTask: one for a node handed over whole, and one for a box bounded by
	 * (i1, j1, k1) and (i2, j2, k2), whose corners are forwarded unchanged into existing children.
	 */
	public static abstract class IJKAreaTask<Atom extends AtomicSubSpace<Atom>> extends AllTask<Atom>
	{				
		@Override
		public abstract void on(Atom sub, int i0, int j0, int k0, int n);
		
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			// Default for a whole node: walk all of it through the AllTask path; the remover and
			// the empty checker override this to act on all eight slots at once.
			sub.perform(i0, j0, k0, n, this);
		}
		
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
		}	
	}

	//######################################### Areas Tasks #########################################
	
	protected static final class IJKAreaRemover<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		/**
		 * Clearing is done on parent slots only, so an atom handed in directly throws.
		 */
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot remove anything from an AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			// Drops all eight children with their subtrees without visiting any atom; the node
			// itself stays in its parent, now empty.
			sub.sub[0][0][0] = null; sub.sub[0][0][1] = null;
			sub.sub[0][1][0] = null; sub.sub[0][1][1] = null;
			sub.sub[1][0][0] = null; sub.sub[1][0][1] = null;
			sub.sub[1][1][0] = null; sub.sub[1][1][1] = null;
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk) { sub.sub[si][sj][sk] = null; }
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Descends into the part of the child that lies in the box, then removes the child if
			// that left it empty, so emptied branches do not linger in the tree.
			if (sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this);
				if (sub.sub[si][sj][sk].isEmpty()) { sub.sub[si][sj][sk] = null; }
			}
		}
	}
	
	
	/**
	 * Answers whether a box or subtree holds anything. empty turns false at the first atom reached
	 * or at the first whole node with an occupied slot; after that, both slot handlers return
	 * without descending, so the rest of the walk does no work.
	 */
	protected static final class IJKAreaEmptyChecker<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		private boolean empty = true;

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n)
		{
			empty = false;
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			// A whole node counts as non-empty when any slot is non-null, even if that slot is a
			// node that itself holds nothing; no descent happens here.
			if (sub.sub[0][0][0] != null || sub.sub[0][0][1] != null ||
				sub.sub[0][1][0] != null || sub.sub[0][1][1] != null ||
				sub.sub[1][0][0] != null || sub.sub[1][0][1] != null ||
				sub.sub[1][1][0] != null || sub.sub[1][1][1] != null) { empty = false; }
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk) { if (empty && sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (empty && sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
		}

		/**
		 * Must be called before each check, since empty never returns to true on its own.
		 */
		protected void reinit() { empty = true; }

		protected boolean isEmpty() { return empty; }
	}
	
	protected static final class IJKAreaAtomGetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		/**
		 * Caller-owned array filled in place; cells the walk never reaches keep whatever value the
		 * array already held.
		 */
		private Atom[][][] atoms;
		private int i0, j0, k0;
		
		protected IJKAreaAtomGetter(Atom[][][] atoms, int i0, int j0, int k0) { reinit(atoms,i0,j0,k0); }

		/**
		 * i0, j0, k0 are the cell that maps to atoms[0][0][0]; they are subtracted from every
		 * reached origin.
		 */
		protected void reinit(Atom[][][] atoms, int i0, int j0, int k0) { this.atoms = atoms; this.i0 = i0; this.j0 = j0; this.k0 = k0; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { atoms[i0-this.i0][j0-this.j0][k0-this.k0] = sub; }

		protected Atom[][][] getAtoms() { return(atoms); }
	}
	
	protected static final class IJKAreaVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		/**
		 * Caller's collection, appended to and never cleared here.
		 */
		private Collection<Voxel<Atom>> voxels;
				
		protected IJKAreaVoxelGetter(Collection<Voxel<Atom>> voxels) { this.voxels = voxels; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxels.add(new Voxel<>(i0,j0,k0,sub)); }
		
		protected void reinit(Collection<Voxel<Atom>> voxels) { this.voxels = voxels; }
		
		protected Collection<Voxel<Atom>> getVoxels() { return(voxels); }
	}
	
	/**
	 * Finds one atom in a box or subtree and can detach it. After the first hit every later slot
	 * is skipped. With remove set, the slot that led to the hit is nulled when it is the leaf (n
	 * == 1) or has become empty, and this check repeats at each enclosing level as the recursion
	 * unwinds.
	 */
	protected static final class IJKArea1stAtomGetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		protected Atom atom = null;
		/**
		 * When false, the search only reads the tree.
		 */
		private boolean remove;
		
		protected IJKArea1stAtomGetter(boolean remove) { this.remove = remove; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { atom = sub; }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Skips the slot once an earlier slot produced an atom; reinit must clear atom, or
			// every slot is skipped from the start.
			if (atom == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i0, j0, k0, n, this);

				// Only the branch that produced the hit is pruned. Example: a child node whose
				// sole content was the found atom becomes empty once its leaf slot is nulled one
				// level down, so this level nulls the child too.
				if (atom != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (atom == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this);

				// Box-bounded form of the same search-then-detach step.
				if (atom != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}
		
		/**
		 * Resets the result as well as the mode, since a leftover atom would stop the next search
		 * before it starts.
		 */
		protected void reinit(boolean remove) { this.remove = remove; atom = null;}
		
		protected Atom get1stAtom() { return(atom); }
	}
	
	/**
	 * Same search and optional detach as IJKArea1stAtomGetter, but the result pairs the atom with
	 * the origin it was reached at, and voxel != null is the stop condition.
	 */
	protected static final class IJKArea1stVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		private Voxel<Atom> voxel = null;
		private boolean remove;
		
		protected IJKArea1stVoxelGetter(boolean remove) { this.remove = remove; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxel = new Voxel<>(i0,j0,k0,sub); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// A non-null voxel from an earlier slot ends the search here.
			if (voxel == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i0, j0, k0, n, this);

				if (voxel != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (voxel == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this);

				if (voxel != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}

		/**
		 * Clearing voxel is required; otherwise the guard skips every slot of the next walk.
		 */
		protected void reinit(boolean remove) { this.remove = remove; voxel = null; }

		protected Voxel<Atom> get1stVoxel() { return(voxel); }
	}
	
	/**
	 * Writes one shared atom reference into every leaf slot the walk visits in a box or subtree,
	 * creating missing nodes on the way, so many slots end up holding the same object.
	 */
	protected static final class IJKAreaAtomSetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		private Atom atom;
		
		public IJKAreaAtomSetter(Atom atom) { this.atom = atom; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }
		
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Overwrite at n <= 1; otherwise a missing child is created before the descent so the
			// child's perform has a node to fill.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// The box variant follows the same write rule, forwarding the box corners unchanged.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
		}
		
		protected void reinit(Atom atom) { this.atom = atom; }
	}
	
	protected static final class IJKAreaVoxelSetter<Atom extends AtomicSubSpace<Atom>> extends IJKAreaTask<Atom>
	{
		/**
		 * Shared reference written into every leaf slot; a null clears those slots without
		 * pruning.
		 */
		private Atom atom;
		/**
		 * Receives one Voxel per leaf slot written; existing contents are kept.
		 */
		private Collection<Voxel<Atom>> voxels = null;

		public IJKAreaVoxelSetter(Atom atom, Collection<Voxel<Atom>> voxels) { this.atom = atom; this.voxels = voxels; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Each leaf write appends a Voxel with that slot's origin, so the collection gains
			// exactly the cells written in this walk.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxels.add(new Voxel<>(i0,j0,k0,atom)); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i1, int j1, int k1, int i2, int j2, int k2, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxels.add(new Voxel<>(i0,j0,k0,atom)); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i1, j1, k1, i2, j2, k2, i0, j0, k0, n, this); }
		}

		protected void reinit(Atom atom, Collection<Voxel<Atom>> voxels) { this.atom = atom; this.voxels = voxels; }
		
		/**
		 * Returns the collection itself, with earlier contents included.
		 */
		protected Collection<Voxel<Atom>> getVoxel() { return(voxels); }
	}
	
	//######################################### XYZ Area Task #########################################
	
	public static abstract class XYZAreaTask<Atom extends AtomicSubSpace<Atom>> extends AllTask<Atom>
	{	
		@Override
		public abstract void on(Atom sub, int i0, int j0, int k0, int n);
		
		/**
		 * Whole-node default: walk the node through the AllTask path, as in IJKAreaTask.
		 */
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			sub.perform(i0, j0, k0, n, this);
		}
		
		/**
		 * The double box parameters x, y, z, dx, dy, dz and coords are forwarded unchanged into
		 * existing children; null slots end the branch.
		 */
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			if (sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this);
			}
		}
	}

	//######################################### Area Tasks #########################################
	
	protected static final class XYZAreaRemover<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n)
		{
			// Clearing happens on parent slots only, so a direct atom throws.
			throw(new UnsupportedOperationException("Cannot remove anything from an AtomicSpace!"));
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			// Empties a whole node in one step, leaving the node itself attached to its parent.
			sub.sub[0][0][0] = null; sub.sub[0][0][1] = null;
			sub.sub[0][1][0] = null; sub.sub[0][1][1] = null;
			sub.sub[1][0][0] = null; sub.sub[1][0][1] = null;
			sub.sub[1][1][0] = null; sub.sub[1][1][1] = null;
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// Unbounded path: the slot is dropped with its subtree.
			sub.sub[si][sj][sk] = null;
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			if (sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this);
				// Pruning after the descent keeps nodes emptied by the removal from staying in the
				// tree.
				if (sub.sub[si][sj][sk].isEmpty()) { sub.sub[si][sj][sk] = null; }
			}
		}
	}
	
	protected static final class XYZAreaEmptyChecker<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		/**
		 * One-way flag, cleared only by reinit.
		 */
		private boolean empty = true;

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n)
		{
			empty = false;
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n)
		{
			// Any occupied slot, even an empty child node, is enough to report the node non-empty.
			if (sub.sub[0][0][0] != null || sub.sub[0][0][1] != null ||
				sub.sub[0][1][0] != null || sub.sub[0][1][1] != null ||
				sub.sub[1][0][0] != null || sub.sub[1][0][1] != null ||
				sub.sub[1][1][0] != null || sub.sub[1][1][1] != null)
			{
				empty = false;
			}
		}
		
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk) { if (empty && sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }}

		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// Once empty is false, the remaining slots are passed over without descending.
			if (empty && sub.sub[si][sj][sk] != null) { sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this); }
		}

		/**
		 * Needed before each check on a reused instance.
		 */
		protected void reinit() { empty = true; }
		
		protected boolean isEmpty() { return empty; }
	}

	/**
	 * Collects every atom reached in a double-coordinate box or subtree using the inherited
	 * handlers, which only follow existing children.
	 */
	protected static final class XYZAreaVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		private Collection<Voxel<Atom>> voxels;
	
		public XYZAreaVoxelGetter(Collection<Voxel<Atom>> voxels) { this.voxels = voxels; }

		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxels.add(new Voxel<>(i0,j0,k0,sub)); }

		protected void reinit(Collection<Voxel<Atom>> voxels) { this.voxels = voxels; }

		protected Collection<Voxel<Atom>> getVoxels() { return(voxels); }
	}

	/**
	 * Double-coordinate form of the first-atom search: it stops after the first hit and, when
	 * remove is set, nulls the leaf (n == 1) or any child left empty along the branch that
	 * produced it.
	 */
	protected static final class XYZArea1stAtomGetter<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		protected Atom atom = null;
		private boolean remove;
		
		protected XYZArea1stAtomGetter(boolean remove) { this.remove = remove; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n)
		{
			atom = sub;
		}

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			// The atom == null guard is what ends the search after the first hit.
			if (atom == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i0, j0, k0, n, this);

				if (atom != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			if (atom == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this);

				if (atom != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}
		
		/**
		 * Clears atom, since a leftover value would make every slot be skipped.
		 */
		protected void reinit(boolean remove) { this.remove = remove; atom = null;}
		
		protected Atom get1stAtom() { return(atom); }
	}
	
	/**
	 * Like XYZArea1stAtomGetter, but the result is a Voxel with the integer origin at which the
	 * atom was reached.
	 */
	protected static final class XYZArea1stVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		private Voxel<Atom> voxel = null;
		private boolean remove;
		
		protected XYZArea1stVoxelGetter(boolean remove) { this.remove = remove; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { voxel = new Voxel<>(i0,j0,k0,sub); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (voxel == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(i0, j0, k0, n, this);

				if (voxel != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}
		
		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			if (voxel == null && sub.sub[si][sj][sk] != null)
			{
				sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this);

				// Pruning is limited to the branch that yielded the voxel and only happens when
				// remove is set.
				if (voxel != null && remove && sub.sub[si][sj][sk] != null && (n == 1 || sub.sub[si][sj][sk].isEmpty())) { sub.sub[si][sj][sk] = null; }
			}
		}

		/**
		 * Clears the previous voxel, which otherwise blocks the next search.
		 */
		protected void reinit(boolean remove) { this.remove = remove; voxel = null; }

		protected Voxel<Atom> get1stVoxel() { return(voxel); }
	}
	
	/**
	 * Fills every leaf slot visited in a double-coordinate box or subtree with the same atom
	 * reference, creating missing nodes as it descends.
	 */
	protected static final class XYZAreaAtomSetter<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		private Atom atom;
		
		public XYZAreaAtomSetter(Atom atom) { this.atom = atom; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }
		
		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// Overwrite at n <= 1, otherwise create a missing node and descend with the box
			// parameters unchanged.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this); }
			else{ sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this); }
		}
		
		protected void reinit(Atom atom) { this.atom = atom; }
	}

	protected static final class XYZAreaVoxelSetter<Atom extends AtomicSubSpace<Atom>> extends XYZAreaTask<Atom>
	{
		private Atom atom;
		/**
		 * Gains one Voxel per leaf written; not cleared between walks.
		 */
		private Collection<Voxel<Atom>> voxels;
		
		public XYZAreaVoxelSetter(Atom atom, Collection<Voxel<Atom>> voxels) { this.atom = atom; this.voxels = voxels; }
		
		@Override
		public void on(Atom sub, int i0, int j0, int k0, int n) { throw(new UnsupportedOperationException("Cannot set an AtomicSpace into another AtomicSpace!")); }

		@Override
		public void on(ComplexSubSpace<Atom> sub, int i0, int j0, int k0, int n, int si, int sj, int sk)
		{
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxels.add(new Voxel<>(i0,j0,k0,atom)); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
			else{ sub.sub[si][sj][sk].perform(i0, j0, k0, n, this); }
		}
		@Override
		public void on(ComplexSubSpace<Atom> sub, double x, double y, double z, double dx, double dy, double dz, int i0, int j0, int k0, int n, Coords coords, int si, int sj, int sk)
		{
			// Records the written cell with its integer origin at the same time as the write.
			if (n <= 1) { sub.sub[si][sj][sk] = atom; voxels.add(new Voxel<>(i0,j0,k0,atom)); }
			else if (sub.sub[si][sj][sk] == null) { sub.sub[si][sj][sk] = new ComplexSubSpace<>(); sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this); }
			else{ sub.sub[si][sj][sk].perform(x, y, z, dx, dy, dz, i0, j0, k0, n, coords, this); }
		}
		
		/**
		 * Replaces both the atom and the target collection; the old collection is left as it was.
		 */
		protected void reinit(Atom atom, Collection<Voxel<Atom>> voxels) { this.atom = atom; this.voxels = voxels; }
		
		protected Collection<Voxel<Atom>> getVoxels() { return(voxels); }
	}
	
	//######################################### XYZ Ray Tasks #########################################

	public static abstract class XYZRayTask<Atom extends AtomicSubSpace<Atom>>
	{
		/**
		 * Ray callback: besides the atom and its origin, it receives the ray parameter t and the
		 * point x, y, z passed with the hit.
		 */
		public abstract void on(Atom sub, double t, double x, double y, double z, int i0, int j0, int k0, int n);
		
		/**
		 * Reports whether the task already holds the result it needs.
		 */
		public abstract boolean isDone();
	}

	protected static class XYZRayNextAtomGetter<Atom extends AtomicSubSpace<Atom>> extends XYZRayTask<Atom>
	{
		/**
		 * Null until the first atom is reported.
		 */
		private Atom atom = null;

		@Override
		public void on(Atom sub, double t, double x, double y, double z, int i0, int j0, int k0, int n) { atom = sub; }
		
		/**
		 * Without this reset, isDone is already true at the start of the next walk.
		 */
		protected void reinit() { atom = null; }
		
		@Override
		public boolean isDone()
		{
			// True exactly when an atom is recorded; on overwrites without checking, so a later
			// call after isDone turns true would replace the first hit.
			if (atom != null) { return(true); }
			else{ return(false); }
		}
		
		protected Atom getAtom() { return(atom); }
	}

	protected static class XYZRayNextVoxelGetter<Atom extends AtomicSubSpace<Atom>> extends XYZRayTask<Atom>
	{
		private Voxel<Atom> voxel = null;

		@Override
		public boolean isDone()
		{
			// True once any voxel has been recorded.
			if (voxel != null) { return(true); }
			else{ return(false); }
		}

		@Override
		public void on(Atom sub, double t, double x, double y, double z, int i0, int j0, int k0, int n) { voxel = new Voxel<>(i0,j0,k0,sub); }

		protected void reinit() { voxel = null; }

		protected Voxel<Atom> getVoxel() { return(voxel); }
	}
	
	/**
	 * Records the hit as a Point built from the double x, y, z passed with it; t and the integer
	 * origin are not kept.
	 */
	protected static class XYZRayNextPointGetter<Atom extends AtomicSubSpace<Atom>> extends XYZRayTask<Atom>
	{
		private Point<Atom> point = null;

		@Override
		public boolean isDone()
		{
			// True once a point has been recorded.
			if (point != null) { return(true); }
			else{ return(false); }
		}

		@Override
		public void on(Atom sub, double t, double x, double y, double z, int i0, int j0, int k0, int n) { point = new Point<>(x,y,z,sub); }

		/**
		 * Clears the point so isDone starts false for the next ray.
		 */
		protected void reinit() { point = null; }

		/**
		 * Returns the recorded Point, or null when no atom was reported.
		 */
		protected Point<Atom> getVoxel() { return(point); }
	}
}

/*
 * Snapshots a group's member set and anchor transform as one history state for J3DHistory. Every
 * change re-reads both, whatever part changed: in the current slice the state is updated in place,
 * otherwise a new state is chained after it. Restoring re-adds missing members, drops extra ones,
 * then resets the transform.
 */
package e3d.j3d.history;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DGroup;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;

public class GroupHistoryState extends HistoryState
{

	/**
	 * Above the 9 of mesh and needle states, so sorting a slice puts groups first and undo or redo
	 * restores them before their members.
	 */
	public final static int PRIORITY = 10;

	protected final J3DGroup group;
	protected Set<J3DInstance> objects;
	protected final Transform3D transformation;

	protected GroupHistoryState(J3DGroup group, J3DHistory history)
	{
		super(history, PRIORITY);
		transformation = new Transform3D();
		this.group = group;
		objects = new HashSet<J3DInstance>(group.getObjects());
		group.getAnchor().getTransform(transformation);
	}

	public @Override
	J3DInstance getObject()
	{
		return group;
	}

	public Transform3D getTransform()
	{

		return transformation;
	}

	protected @Override
	GroupHistoryState changed(J3DHistory.Part part)
	{

		if (slice == history.currentSlice)
		{
			objects = new HashSet<J3DInstance>(group.getObjects());
			group.getAnchor().getTransform(transformation);
			return this;
		}
		GroupHistoryState state = new GroupHistoryState(group, history);
		if (next != null) next.previous = null;
		next = state;
		state.previous = this;
		return state;

	}

	protected @Override
	void restore()
	{

		for (J3DInstance o : objects)
			if (!group.contains(o))
				group.addObject(o);
		// Iterates a copy, as removeObject alters the group's list; members the history does not
		// track stay in the group.
		for (J3DInstance o : new Vector<J3DInstance>(group.getObjects()))
			if (!objects.contains(o))
				if (history.contains(o))
					group.removeObject(o);
		group.getAnchor().setTransform(transformation);

	}

	public String toString()
	{

		String[] g = group.toString().split("[.@]");
		String[] e = super.toString().split("[.@]");
		return new StringBuilder().append("[").append(slice).append("]").append(g[g.length - 2]).append("@").append(
				g[g.length - 1]).append(":").append(e[e.length - 1]).toString();

	}

}

/*
 * Records undo and redo history for 3D scene objects as numbered slices. Each registered object
 * has a chain of states linked by previous and next, with its current one in object2current, and
 * each slice lists the states created in it. Listeners attached on registration turn object events
 * into changed calls; a finished transformation calls next, so the following change opens a new
 * slice. Undo restores the predecessors of the current slice's states and steps back; redo steps
 * forward and restores that slice's states. Mutating methods lock object2current.
 */
package e3d.j3d.history;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DSceneGroup;
import e3d.j3d.util.J3DEventAdapter;
import e3d.utils.Tagger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.TransformGroup;

public class J3DHistory
{

	/**
	 * Names which aspect of an object changed; needle and layer mesh states re-read only that
	 * aspect, while group states re-read everything.
	 */
	public enum Part {
		GROUP, 
		SELECTION, 
		COLOR, 
		MATERIAL, 
		TAGS, 
		ROUNDNESS, 
		SHAPE, 
		TRANFORMATION, 
		ORIENTATION, 
		TEXTURE, DEPENDECIES
	}

	public static class Parameters
	{

		/**
		 * How many slices behind the current one forget keeps; older ones are merged away.
		 */
		int historySize = 25;

	}

	public static Parameters getDefaultParameters()
	{

		return new Parameters();

	}

	protected final Parameters parameters;

	protected final Map<J3DInstance, HistoryState> object2current;
	protected final Map<Integer, List<HistoryState>> slice2states;

	/**
	 * Set when the next recorded change must open a new slice rather than extend the current one.
	 */
	protected boolean move2nextSlice = false;
	/**
	 * firstSlice to lastSlice is the range of slices kept; currentSlice lies between them, and
	 * slices above it can be redone.
	 */
	protected int firstSlice = 0;
	protected int currentSlice = 0;
	protected int lastSlice = 0;

	protected final Tagger<J3DInstance> tagger;

	/**
	 * True while undo or redo restore states, so the change events that restoring fires are not
	 * recorded.
	 */
	protected boolean ignore = false;

	public J3DHistory(Parameters parameters, Tagger<J3DInstance> tagger)
	{

		this.parameters = parameters;
		this.tagger = tagger;
		object2current = new HashMap<J3DInstance, HistoryState>();
		slice2states = new HashMap<Integer, List<HistoryState>>();
		// Slice 0 gets its list up front, as add appends to the current slice's list without
		// checking.
		slice2states.put(currentSlice, new Vector<HistoryState>());

	}

	public Tagger<J3DInstance> getTagger()
	{

		return tagger;

	}

	public HistoryState getCurrent(J3DInstance o)
	{

		return object2current.get(o);

	}

	public void clear()
	{
		synchronized (object2current)
		{
			move2nextSlice = false;
			firstSlice = 0;
			currentSlice = 0;
			lastSlice = 0;
			object2current.clear();
			slice2states.clear();
			slice2states.put(currentSlice, new Vector<HistoryState>());
		}
	}

	public void next()
	{
		synchronized (object2current)
		{
			// Only marks the boundary; the slice itself is opened by the next changed call, so a
			// step with no change leaves no empty slice.
			move2nextSlice = true;
			forget();
		}
	}

	public boolean contains(J3DInstance o)
	{
		return object2current.containsKey(o);
	}

	protected void forget()
	{
		synchronized (object2current)
		{
			// drop slices older than the history size; surviving states move into the new first slice
			int f = Math.max(firstSlice, currentSlice - parameters.historySize);
			// For example, with historySize 25, firstSlice 0 and currentSlice 30, f is 5: slices 0
			// to 4 are removed, a state whose successor lies at or before slice 5 is unlinked, and
			// any other one moves to slice 5 as the head of its chain.
			for (int i = firstSlice; i < f; i++)
			{
				for (HistoryState s : slice2states.get(i))
					if (s.next != null && s.next.slice <= f)
					{
						s.previous = null;
						s.next.previous = null;
						s.next = null;
					}
					else
					{
						s.slice = f;
						slice2states.get(f).add(s);
						s.previous = null;
					}
				slice2states.remove(i);
			}
			firstSlice = f;
		}
	}

	public boolean undoable()
	{
		if (currentSlice > firstSlice) return true;
		return false;
	}

	public boolean redoable()
	{
		if (currentSlice < lastSlice) return true;
		return false;
	}

	public void undo()
	{
		synchronized (object2current)
		{
			if (currentSlice > firstSlice)
			{
				ignore = true;
				List<HistoryState> l = slice2states.get(currentSlice);
				Collections.sort(l);
				// A state without a predecessor, such as one created when its object was added,
				// has nothing to go back to and is skipped.
				for (HistoryState s : l)
					if (s.previous != null)
					{
						s.previous.restore();
						object2current.put(s.getObject(), s.previous);
					}
				currentSlice--;
				// The next change then opens a new slice instead of altering the one now current.
				move2nextSlice = true;
				ignore = false;
			}
		}
	}

	public void redo()
	{
		synchronized (object2current)
		{
			if (currentSlice < lastSlice)
			{
				ignore = true;
				// Advancing first selects the slice to replay; each state there is restored as
				// recorded, not its predecessor.
				currentSlice++;
				List<HistoryState> l = slice2states.get(currentSlice);
				Collections.sort(l);
				for (HistoryState s : l)
					if (s != null)
					{
						s.restore();
						object2current.put(s.getObject(), s);
					}
				move2nextSlice = true;
				ignore = false;
			}
		}
	}

	/**
	 * Registers a group: its initial state joins the current slice, and its events map to GROUP
	 * and TRANFORMATION changes.
	 */
	public void add(final J3DGroup group)
	{
		synchronized (object2current)
		{
			GroupHistoryState s = new GroupHistoryState(group, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(group, s);

			group.addEventListener(new J3DEventAdapter() {

				public @Override
				void assigned(J3DGroup parent)
				{
					changed(group, Part.GROUP);
				}

				public synchronized @Override
				void transformed(J3DInstance inst, TransformGroup anchor,
						int type)
				{
					changed(group, Part.TRANFORMATION);
					// Unless the transformed instance is a scene group, every current member gets
					// a transformation change too, so their states are refreshed in the same
					// slice.
					if (!(inst instanceof J3DSceneGroup))
						for (J3DInstance o : group.getObjects())
							changed(o, Part.TRANFORMATION);
				}

				public synchronized @Override
				void transformationFinished(J3DInstance object,
						TransformGroup anchor, int type)
				{
					// A finished transformation closes the step, so later changes go into a new
					// slice.
					next();
				}
			});
		}
	}

	/**
	 * Needles and points map selection, color, shape and transform events, and a finished
	 * transformation closes the step.
	 */
	public void add(final J3DNeedle needle)
	{
		synchronized (object2current)
		{
			NeedleHistoryState s = new NeedleHistoryState(needle, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(needle, s);

			needle.addEventListener(new J3DEventAdapter() {

				public synchronized @Override
				void selected(J3DInstance inst)
				{
					changed(needle, Part.SELECTION);
				}

				public synchronized @Override
				void colored(J3DInstance inst)
				{
					changed(needle, Part.COLOR);
				}

				public synchronized @Override
				void reshaped(J3DInstance inst)
				{
					changed(needle, Part.SHAPE);
				}

				public synchronized @Override
				void transformed(J3DInstance inst, TransformGroup anchor,
						int type)
				{
					changed(needle, Part.TRANFORMATION);
				}

				public synchronized @Override
				void transformationFinished(J3DInstance object,
						TransformGroup anchor, int type)
				{
					next();
				}
			});
		}
	}

	public void add(final J3DPoint point)
	{
		synchronized (object2current)
		{
			PointHistoryState s = new PointHistoryState(point, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(point, s);

			point.addEventListener(new J3DEventAdapter() {
				public synchronized @Override
				void selected(J3DInstance inst)
				{
					changed(point, Part.SELECTION);
				}

				public synchronized @Override
				void colored(J3DInstance inst)
				{
					changed(point, Part.COLOR);
				}

				public synchronized @Override
				void reshaped(J3DInstance inst)
				{
					changed(point, Part.SHAPE);
				}

				public synchronized @Override
				void transformed(J3DInstance inst, TransformGroup anchor,
						int type)
				{
					changed(point, Part.TRANFORMATION);
				}

				public synchronized @Override
				void transformationFinished(J3DInstance object,
						TransformGroup anchor, int type)
				{
					next();
				}
			});
		}
	}

	/**
	 * Meshes record only shape, selection and color events; their listeners never call next, so
	 * their changes join whatever step is open.
	 */
	public void add(final J3DNeedleMesh mesh)
	{
		synchronized (object2current)
		{
			NeedleMeshHistoryState s = new NeedleMeshHistoryState(mesh, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(mesh, s);

			mesh.addEventListener(new J3DEventAdapter() {
				public synchronized @Override
				void reshaped(J3DInstance inst)
				{
					changed(mesh, Part.SHAPE);
				}

				public synchronized @Override
				void selected(J3DInstance inst)
				{
					changed(mesh, Part.SELECTION);
				}

				public synchronized @Override
				void colored(J3DInstance inst)
				{
					changed(mesh, Part.COLOR);
				}
			});
		}
	}

	public void add(final J3DPointMesh mesh)
	{
		synchronized (object2current)
		{
			PointMeshHistoryState s = new PointMeshHistoryState(mesh, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(mesh, s);

			mesh.addEventListener(new J3DEventAdapter() {
				public synchronized @Override
				void reshaped(J3DInstance inst)
				{
					changed(mesh, Part.SHAPE);
				}

				public synchronized @Override
				void selected(J3DInstance inst)
				{
					changed(mesh, Part.SELECTION);
				}

				public synchronized @Override
				void colored(J3DInstance inst)
				{
					changed(mesh, Part.COLOR);
				}
			});
		}
	}

	public void add(final J3DLayerMesh mesh)
	{
		synchronized (object2current)
		{
			LayerMeshHistoryState s = new LayerMeshHistoryState(mesh, this);
			slice2states.get(currentSlice).add(s);
			object2current.put(mesh, s);

			mesh.addEventListener(new J3DEventAdapter() {
				public synchronized @Override
				void reshaped(J3DInstance inst)
				{
					changed(mesh, Part.SHAPE);
				}

				public synchronized @Override
				void selected(J3DInstance inst)
				{
					changed(mesh, Part.SELECTION);
				}

				public synchronized @Override
				void colored(J3DInstance inst)
				{
					changed(mesh, Part.COLOR);
				}
			});
		}
	}

	/**
	 * Drops the event while restoring or for unregistered objects. Otherwise the object's state
	 * either absorbs the change within the same slice or returns a successor, which is filed under
	 * its own slice and becomes current.
	 */
	public void changed(J3DInstance inst, Part part)
	{
		synchronized (object2current)
		{
			if (ignore) return;
			HistoryState oldState = object2current.get(inst);
			if (oldState == null) return;
			if (move2nextSlice)
			{
				currentSlice++;
				// A new step ends the history there: steps undone before can no longer be redone.
				lastSlice = currentSlice;
				slice2states.put(currentSlice, new Vector<HistoryState>());
				move2nextSlice = false;
			}
			HistoryState newState = oldState.changed(part);
			// A successor is created only when the old state belongs to an earlier slice; its
			// slice is the current one, taken when it was built.
			if (newState != oldState)
			{
				slice2states.get(newState.slice).add(newState);
				object2current.put(inst, newState);
			}
		}
	}

	public @Override
	String toString()
	{
		synchronized (object2current)
		{
			StringBuffer str = new StringBuffer();
			str.append("HISTORY:\n  CURRENT SLICE = " + currentSlice + "\n");
			// Prints each object's chain from its head, starring the current state, then each
			// slice's states.
			for (J3DInstance o : object2current.keySet())
			{
				str.append("  #");
				HistoryState s = getFirst(object2current.get(o));
				while (s != null)
				{
					if (object2current.get(o) == s)
						str.append(" *");
					else
						str.append("  ");
					str.append("-> " + s.toString());
					s = s.next;
				}
				str.append("\n");
			}
			for (Integer i : slice2states.keySet())
			{
				str.append("  [" + i + "]");
				for (HistoryState s : slice2states.get(i))
					str.append(" " + s.toString());
				str.append("\n");
			}
			return str.toString();
		}

	}

	/**
	 * Follows previous links recursively to the head of the chain.
	 */
	private HistoryState getFirst(HistoryState state)
	{
		if (state.previous == null)
			return state;
		else
			return getFirst(state.previous);
	}

}

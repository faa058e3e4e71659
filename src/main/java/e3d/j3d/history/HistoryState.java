package e3d.j3d.history;

import e3d.j3d.interfaces.J3DInstance;

/**
 * One object's recorded state in one slice. The states of an object form a chain through previous
 * and next.
 */
public abstract class HistoryState implements Comparable<HistoryState>
{

	protected final J3DHistory history;
	protected int slice = 0;
	protected final int priority;
	protected HistoryState previous = null;
	protected HistoryState next = null;

	protected HistoryState(J3DHistory history, int priority)
	{
		this.history = history;
		this.slice = history.currentSlice;
		this.priority = priority;
	}

	public abstract J3DInstance getObject();

	public HistoryState getPrevious()
	{
		return previous;
	}

	public HistoryState getNext()
	{
		return next;
	}

	protected abstract HistoryState changed(J3DHistory.Part part);

	protected abstract void restore();

	public @Override
	int compareTo(HistoryState e)
	{
		// A higher priority sorts first, so a plain sort puts groups (10) before meshes and
		// needles (9).
		if (priority < e.priority) return 1;
		if (priority > e.priority) return -1;
		return 0;
	}

}

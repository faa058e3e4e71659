/*
 * Keeps one needle's selection, tangent, tags and slave dependencies as a history state. A new
 * state re-reads only the aspect named by the changed part and shares the rest with its
 * predecessor; changes within the current slice update the state in place instead of chaining a
 * new one. Restoring writes all four back to the needle and the history's tagger.
 */
package e3d.j3d.history;

import e3d.bezier.Needle;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DObject;

import java.util.Collection;
import java.util.Vector;

public class NeedleHistoryState extends HistoryState
{

	public final static int PRIORITY = 9;

	protected final J3DNeedle needle;
	protected Needle tangent;
	protected boolean selected;
	protected Collection<J3DSlaveObject> slaves;
	protected Collection<String> tags;

	protected NeedleHistoryState(J3DNeedle needle, J3DHistory history)
	{
		super(history, PRIORITY);
		this.needle = needle;
		store(null, null);
	}

	private NeedleHistoryState(J3DNeedle needle, J3DHistory history, NeedleHistoryState predecessor, J3DHistory.Part part)
	{
		super(history, PRIORITY);
		this.needle = needle;
		store(predecessor, part);
	}

	/**
	 * With no predecessor every aspect is read; otherwise only SELECTION, SHAPE, TAGS or
	 * DEPENDECIES re-read their field, and any other part, such as COLOR, leaves all four copied
	 * from the predecessor.
	 */
	private void store(NeedleHistoryState predecessor, J3DHistory.Part part)
	{

		if (predecessor == null || part == J3DHistory.Part.SELECTION) selected = needle.isSelected();
		else selected = predecessor.selected;

		if (predecessor == null || part == J3DHistory.Part.SHAPE) tangent = needle.getTangent().clone();
		else tangent = predecessor.tangent;

		if (predecessor == null || part == J3DHistory.Part.TAGS) tags = new Vector<String>(history.getTagger().getTags(needle));
		else tags = predecessor.tags;

		if (predecessor == null || part == J3DHistory.Part.DEPENDECIES) slaves = new Vector<J3DSlaveObject>(needle.getDependencies().getSlaves());
		else slaves = predecessor.slaves;

	}

	public J3DObject getObject()
	{
		return needle;
	}

	public Needle getTangent()
	{
		return tangent;
	}

	protected NeedleHistoryState changed(J3DHistory.Part part)
	{

		if (slice == history.currentSlice)
		{
			store(this, part);
			return this;
		}

		NeedleHistoryState state = new NeedleHistoryState(needle, history, this, part);
		if (next != null) next.previous = null;
		next = state;
		state.previous = this;
		return state;

	}

	protected void restore()
	{
		needle.setTangent(tangent);
		needle.setSelected(selected);
		
		// Existing slaves and tags are cleared first, so the stored sets replace rather than add
		// to the current ones.
		needle.getDependencies().removeAllSlaves();
		needle.getDependencies().addSlaves(slaves);

		history.getTagger().removeObject(needle);
		history.getTagger().addTags(needle, tags);
	}

	public String toString()
	{
		String[] g = needle.toString().split("[.@]");
		String[] e = super.toString().split("[.@]");
		return new StringBuilder().append("[").append(slice).append("]").append(g[g.length - 2]).append("@").append(g[g.length - 1]).append(":").append(e[e.length - 1]).toString();
	}

}

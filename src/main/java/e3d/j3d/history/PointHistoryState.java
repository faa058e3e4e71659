package e3d.j3d.history;

import e3d.bezier.Position;
import e3d.j3d.history.J3DHistory.Part;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.J3DObject;
import e3d.j3d.objects.J3DPoint;

import java.util.Collection;
import java.util.Vector;

/**
 * Undo snapshot of one J3DPoint: selection, position, tags and dependent slaves. Parts that did
 * not change are shared with the predecessor state.
 */
public class PointHistoryState extends HistoryState {

    /** The priority of {@link PointHistoryState} is <code>9</code>. */
    public static final int PRIORITY = 9;

    /** The {@link J3DPoint} that this {@link PointHistoryState} belongs to. */
    protected final J3DPoint point;

    /**
     * Creates a {@link PointHistoryState} object that stores the current state of the given {@link J3DPoint}.
     * @param point - The {@link J3DPoint} that this {@link PointHistoryState} belongs to.
     * @param history - The {@link J3DHistory} that this {@link PointHistoryState} belongs to.
     */
    protected PointHistoryState(final J3DPoint point, final J3DHistory history) {
	super(history, PRIORITY);
	this.point = point;
	store(null, null);
    }

    /**
     * Creates a {@link PointHistoryState} object that takes over the data of the given predecessor except the data
     * of the given {@link Part}, which is read from the {@link J3DPoint}.
     * @param point - The {@link J3DPoint} that this {@link PointHistoryState} belongs to.
     * @param history - The {@link J3DHistory} that this {@link PointHistoryState} belongs to.
     * @param reference - The predecessor state.
     * @param part - The part which has changed.
     */
    private PointHistoryState(final J3DPoint point, final J3DHistory history, final PointHistoryState reference, final Part part) {
	super(history, PRIORITY);
	this.point = point;
	store(reference, part);
    }

    private void store(final PointHistoryState reference, final Part part) {
	// With no reference every part is read, otherwise only the given part. The rest is taken from
	// the reference by assignment.
	if ((reference == null) || (part == Part.SELECTION)) {
	    this.selected = this.point.isSelected();
	} else {
	    this.selected = reference.selected;
	}
	if ((reference == null) || (part == Part.SHAPE)) {
	    // A clone of the position is kept, so the stored object is not the one the point holds.
	    this.position = this.point.getPosition().clone();
	} else {
	    this.position = reference.position;
	}
	if ((reference == null) || (part == Part.TAGS)) {
	    this.tags = new Vector<String>(this.history.getTagger().getTags(this.point));
	} else {
	    this.tags = reference.tags;
	}
	if ((reference == null) || (part == Part.DEPENDECIES)) {
	    // The slaves are copied into a new collection, so later changes to the dependencies do not
	    // change this state.
	    this.slaves = new Vector<J3DSlaveObject>(this.point.getDependencies().getSlaves());
	} else {
	    this.slaves = reference.slaves;
	}
    }

    /**
     * Returns the {@link J3DObject} this {@link PointHistoryState} object belongs to.
     */
    @Override
    public J3DObject getObject() {
	return this.point;
    }

    /** Returns the stored position. */
    public Position getPosition() {
	// Returns the stored object itself. It can be shared with later states, so callers must not
	// change it.
	return this.position;
    }

    /**
     * Returns a not null squash of this {@link PointHistoryState} that regards the given {@link Part}.
     * If this state was created in the current time slice it stores the given {@link Part} itself and is returned.
     * If not a new state will be created that takes over the saved information from this {@link PointHistoryState}
     * except the information declared in the given {@link Part}; then this new {@link PointHistoryState}
     * will be returned.
     * @param part - The part which has changed and which information should be saved in the new
     * {@link PointHistoryState}
     */
    @Override
    protected PointHistoryState changed(final Part part) {
	// Within the current slice this state is updated in place, so several changes in one slice
	// become one undo step.
	if (this.slice == this.history.currentSlice) {
	    store(this, part);
	    return this;
	} else {
	    final PointHistoryState historyState = new PointHistoryState(this.point, this.history, this, part);
	    // The old successor loses its back link, so that branch is detached when a new state
	    // follows this one.
	    if (this.next != null) {
		this.next.previous = null;
	    }
	    this.next = historyState;
	    historyState.previous = this;
	    return historyState;
	}
    }

    /**
     * Restores all data saved in this {@link PointHistoryState} instance to its {@link J3DPoint}.
     */
    @Override
    protected void restore() {
	this.point.setPosition(this.position);
	this.point.setSelected(this.selected);
	// Slaves are removed before the stored ones are added, so the point ends with exactly the
	// stored set.
	this.point.getDependencies().removeAllSlaves();
	this.point.getDependencies().addSlaves(this.slaves);
	this.history.getTagger().removeObject(this.point);
	this.history.getTagger().addTags(this.point, this.tags);
    }

    /**
     * Returns a String representing this {@link PointHistoryState} instance; the String contains the time slice
     * when it was created, the name and hashcode of the belonging {@link J3DObject} and the hashcode of this state.
     * @return The String constructed
     */
    @Override
    public String toString() {
	// The name is the last two pieces after splitting on '.' and '@'. For "a.J3DPoint@2c" that
	// gives "J3DPoint" and "2c".
	final String[] pointNameParts = this.point.toString().split("[.@]");
	final String[] stateNameParts = super.toString().split("[.@]");
	return new StringBuilder("[").append(this.slice).append("]").append(pointNameParts[pointNameParts.length - 2])
		.append("@").append(pointNameParts[pointNameParts.length - 1]).append(":")
		.append(stateNameParts[stateNameParts.length - 1]).toString();
    }

    /** The position of the {@link J3DPoint} when this {@link PointHistoryState} was valid. */
    protected Position position;

    /** The selection flag of the {@link J3DPoint} when this {@link PointHistoryState} was valid. */
    protected boolean selected;

    /**
     * The dependent slaves of the J3DPoint when this PointHistoryState was valid.
     */
    protected Collection<J3DSlaveObject> slaves;

    /**
     * A copy of the tagger's tags for the point, taken when the TAGS part was last read.
     */
    protected Collection<String> tags;

}

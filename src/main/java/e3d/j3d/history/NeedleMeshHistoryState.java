package e3d.j3d.history;

import e3d.j3d.history.J3DHistory.Part;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DObject;
import e3d.j3d.objects.J3DSurface;
import e3d.texture.E3DTextureFile;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.util.Collection;
import java.util.Vector;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.vecmath.Color3f;

/**
 * Undo snapshot of one J3DNeedleMesh. Each part is either read fresh from the mesh or shared with
 * the predecessor state, so several states can point at the same tag list, color, needle array,
 * material or image.
 */
public class NeedleMeshHistoryState extends HistoryState {

    /** The priority of {@link NeedleMeshHistoryState} is <code>8</code>. */
    public static final int PRIORITY = 8;

    /** The {@link J3DNeedleMesh} that this {@link NeedleMeshHistoryState} belongs to. */
    protected final J3DNeedleMesh meshShape;

    /**
     * Creates a {@link NeedleMeshHistoryState} object that stores the current state of the given
     * {@link J3DNeedleMesh}.
     * @param meshShape - The {@link J3DNeedleMesh} that this {@link NeedleMeshHistoryState} belongs to.
     * @param history - The {@link J3DHistory} that this {@link NeedleMeshHistoryState} belongs to.
     */
    protected NeedleMeshHistoryState(final J3DNeedleMesh meshShape, final J3DHistory history) {
	super(history, PRIORITY);
	this.meshShape = meshShape;
	// With no reference, store reads every part from the mesh.
	store(null, null);
    }

    /**
     * Creates a {@link NeedleMeshHistoryState} object that takes over the data of the given predecessor except the
     * data of the given {@link Part}, which is read from the {@link J3DNeedleMesh}.
     * @param meshShape - The {@link J3DNeedleMesh} that this {@link NeedleMeshHistoryState} belongs to.
     * @param history - The {@link J3DHistory} that this {@link NeedleMeshHistoryState} belongs to.
     * @param reference - The predecessor state.
     * @param part - The part which has changed.
     */
    private NeedleMeshHistoryState(final J3DNeedleMesh meshShape, final J3DHistory history, final NeedleMeshHistoryState reference, final Part part) {
	super(history, PRIORITY);
	this.meshShape = meshShape;
	store(reference, part);
    }

    private void store(final NeedleMeshHistoryState reference, final Part part) {
	// With a reference, only the given part is read again and every other part is taken from the
	// reference by assignment. Shared objects must not be changed in place, or older states change
	// with them.
	if ((reference == null) || (part == Part.SELECTION)) {
	    this.selected = this.meshShape.isSelected();
	} else {
	    this.selected = reference.selected;
	}
	if ((reference == null) || (part == Part.TAGS)) {
	    this.tags = new Vector<String>(this.history.getTagger().getTags(this.meshShape));
	} else {
	    this.tags = reference.tags;
	}
	if ((reference == null) || (part == Part.COLOR)) {
	    this.color = new Color3f(this.meshShape.getColor());
	} else {
	    this.color = reference.color;
	}
	// Side textures are read on every store, whatever the part. Negative side entries are skipped,
	// and each side value is used as an index into arrays of length BOX_SIDES.length, so it must
	// be below that length.
	for (final int side : J3DSurface.BOX_SIDES) {
	    if (side >= 0) {
		this.textures[side] = this.meshShape.getTexture(side);
		this.textured[side] = this.meshShape.getTexture(side) != null;
	    }
	}
	if ((reference == null) || (part == Part.ORIENTATION)) {
	    // The matrix is flattened row by row, so index = y * width + x. With width 3, the needle
	    // at x 1, y 2 lands at 7. Needles are stored as returned by get, not copied here.
	    final Matrix2D<J3DNeedle> needles = this.meshShape.getMasters();
	    this.width = needles.width();
	    this.height = needles.height();
	    this.needles = new J3DNeedle[this.width * this.height];
	    for (int i = 0, y = 0; y < this.height; y++) {
		for (int x = 0; x < this.width; x++, i++) {
		    this.needles[i] = needles.get(x, y);
		}
	    }
	} else {
	    this.width = reference.width;
	    this.height = reference.height;
	    this.needles = reference.needles;
	}
	if ((reference == null) || (part == Part.ROUNDNESS)) {
	    this.roundness = this.meshShape.getRoundness();
	} else {
	    this.roundness = reference.roundness;
	}
	if ((reference == null) || (part == Part.MATERIAL)) {
	    // A clone of the material is kept, and null stays null.
	    this.material = this.meshShape.getMaterial() == null ? null
		    : this.meshShape.getMaterial().clone();
	} else {
	    this.material = reference.material;
	}
	if ((reference == null) || (part == Part.TEXTURE)) {
	    this.individualTextureFile = this.meshShape.getIndividualTexture();
	    final Texture2D tex = this.meshShape.getTexture(J3DSurface.INDIVIDUAL);
	    if (tex != null) {
		final ImageComponent2D imageComp = (ImageComponent2D) tex.getImage(0);
		this.individualTexture = new E3DImageAWT(imageComp.getImage()).clone();
		// Mip mapping counts as on only when getMipMapMode returns 2. With no texture this flag
		// keeps its earlier value, which restore ignores because individualTexture is then null.
		this.useMipMapsForIndividualTexture = tex.getMipMapMode() == Texture.MULTI_LEVEL_MIPMAP;
	    } else {
		this.individualTexture = null;
	    }
	} else {
	    this.individualTextureFile = reference.individualTextureFile;
	    this.individualTexture = reference.individualTexture;
	    this.useMipMapsForIndividualTexture = reference.useMipMapsForIndividualTexture;
	}
    }

    /**
     * Returns the {@link J3DObject} this {@link NeedleMeshHistoryState} object belongs to.
     */
    @Override
    public J3DObject getObject() {
	return this.meshShape;
    }

    /**
     * Returns a not null squash of this {@link NeedleMeshHistoryState} that regards the given {@link Part}.
     * If this state was created in the current time slice it stores the given {@link Part} itself and is returned.
     * If not a new state will be created that takes over the saved information from this
     * {@link NeedleMeshHistoryState} except the information declared in the given {@link Part}; then this new
     * {@link NeedleMeshHistoryState} will be returned.
     * @param part - The part which has changed and which information should be saved in the new
     * {@link NeedleMeshHistoryState}
     */
    @Override
    protected NeedleMeshHistoryState changed(final Part part) {
	// Within the current slice this state is updated in place, so several changes in one slice
	// become a single undo step.
	if (this.slice == this.history.currentSlice) {
	    store(this, part);
	    return this;
	} else {
	    final NeedleMeshHistoryState historyState = new NeedleMeshHistoryState(this.meshShape, this.history, this,
		    part);
	    // A new state replaces any successor, and the old successor's back link is cleared so that
	    // branch is detached from this one.
	    if (this.next != null) {
		this.next.previous = null;
	    }
	    this.next = historyState;
	    historyState.previous = this;
	    return historyState;
	}
    }

    /**
     * Restores all data saved in this {@link NeedleMeshHistoryState} instance to its {@link J3DNeedleMesh}.
     */
    @Override
    protected void restore() {
	// The mesh matrix is restored before textures and the other properties are applied.
	this.meshShape.restore(this.width, this.height, this.needles);
	this.meshShape.setTexture(createTexture(this.individualTexture, this.useMipMapsForIndividualTexture),
		J3DSurface.INDIVIDUAL);
	// This runs after the side 0 assignment, so for every side listed here the stored side texture
	// is what remains set.
	for (final int side : J3DSurface.BOX_SIDES) {
	    if (side >= 0) {
		this.meshShape.setTexture(this.textured[side] ? this.textures[side] : null, side);
	    }
	}
	this.meshShape.setSelected(this.selected);
	this.meshShape.setColor(this.color);
	this.meshShape.setRoundness(this.roundness);
	this.meshShape.setMaterial(this.material);
	this.meshShape.setIndividualTexture(this.individualTextureFile);
	// The tags are replaced as a whole, so tags added after this state are dropped.
	this.history.getTagger().removeObject(this.meshShape);
	this.history.getTagger().addTags(this.meshShape, this.tags);
    }

    /**
     * Returns a String representing this {@link NeedleMeshHistoryState} instance; the String contains the time slice
     * when it was created, the name and hashcode of the belonging {@link J3DObject} and the hashcode of this state.
     * @return The String constructed
     */
    @Override
    public String toString() {
	// The name is taken from the last two pieces after splitting on '.' and '@'. For
	// "a.b.J3DNeedleMesh@1f" that gives "J3DNeedleMesh" and "1f". The text needs at least two
	// pieces.
	final String[] meshNameParts = this.meshShape.toString().split("[.@]");
	final String[] stateNameParts = super.toString().split("[.@]");
	return new StringBuilder("[").append(this.slice).append("]").append(meshNameParts[meshNameParts.length - 2])
		.append("@").append(meshNameParts[meshNameParts.length - 1]).append(":")
		.append(stateNameParts[stateNameParts.length - 1]).toString();
    }

    /** The width of the 2D matrix the needles are stored in in the {@link J3DNeedleMesh}. */
    protected int width;

    /** The height of the 2D matrix the needles are stored in in the {@link J3DNeedleMesh}. */
    protected int height;

    /**
     * The needles which are stored in the 2D matrix in the {@link J3DNeedleMesh}, row by row.
     */
    protected J3DNeedle[] needles;

    /** The {@link E3DMaterial} of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was valid. */
    protected E3DMaterial material;

    /**
     * The roundness of the J3DNeedleMesh when this NeedleMeshHistoryState was valid.
     */
    protected double roundness;

    /**
     * The individual texture file of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was created.
     */
    protected E3DTextureFile individualTextureFile;

    /**
     * The individual texture of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was created.
     */
    protected E3DImageAWT individualTexture;

    /**
     * The individual texture MIP mapping of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was
     * created.
     */
    protected boolean useMipMapsForIndividualTexture;

    /** The color of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was valid. */
    protected Color3f color;

    /** The textures of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was valid. */
    protected final Texture2D[] textures = new Texture2D[J3DSurface.BOX_SIDES.length];

    /**
     * The flags determining if a side was textured or not at the point of time this {@link NeedleMeshHistoryState}
     * was valid.
     */
    protected final boolean[] textured = new boolean[J3DSurface.BOX_SIDES.length];

    /** The selection flag of the {@link J3DNeedleMesh} when this {@link NeedleMeshHistoryState} was valid. */
    protected boolean selected;

    /**
     * A copy of the tagger's tags for the mesh, taken when the TAGS part was last read.
     */
    protected Collection<String> tags;

}

package e3d.j3d.history;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.util.J3DTextureUtils;
import e3d.visualization.image.E3DImageAWT;

import javax.media.j3d.Texture2D;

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

	/**
	 * The individual texture of a mesh, built from a copy of the stored image, so the stored image
	 * is never handed to the mesh and a state can be restored repeatedly. Null without an image.
	 */
	protected static Texture2D createTexture(E3DImageAWT image, boolean useMipMaps)
	{
		return image == null ? null : J3DTextureUtils.createTexture2D(image.clone().getBufferedImage(), true, false, false,
				useMipMaps);
	}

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

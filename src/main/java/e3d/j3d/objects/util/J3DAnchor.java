package e3d.j3d.objects.util;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

/**
 * Transform group that connects an object to the virtual world. The
 * transformation of the group stores the current position and orientation
 * of the object. Subclasses are notified of transformations through
 * {@link #transformed(int)} and {@link #transformationFinished(int)}.
 */
public abstract class J3DAnchor extends TransformGroup
{
	/**
	 * Constructs an anchor.
	 */
	public
	J3DAnchor()
	{
		// Starts with an identity transform.
		super();
		// The mouse behaviors read the anchor's frame to turn screen drags into it.
		setCapability(ALLOW_LOCAL_TO_VWORLD_READ);
	}

	/**
	 * Constructs an anchor receiving a <code>Transform3D</code> argument that
	 * corresponds to the <code>TransformGroup</code>'s transformation.
	 *
	 * @param t a three dimensional object transformation.
	 */
	public
	J3DAnchor(Transform3D t)
	{
		// The anchor's position and orientation start as t.
		super(t);
		setCapability(ALLOW_LOCAL_TO_VWORLD_READ);
	}

	/**
	 * Notifies this anchor that it has been transformed.
	 *
	 * @param type labels the type of transformation (rotation, translation
	 * or zoom).
	 */
	public abstract void transformed(int type);

	/**
	 * Notifies this anchor that a transformation has been finished.
	 *
	 * @param type labels the type of transformation (rotation, translation
	 * or zoom).
	 */
	public abstract void transformationFinished(int type);

	/**
	 * Gets the local-to-virtual world transformation of this group.
	 *
	 * @param t receives the complete local-to-world transformation.
	 * @see #getLocalToVworldTranslation(Transform3D) getLocalToVworldTranslation(t)
	 */
	public
	void getLocalToVworldRotation(Transform3D t)
	{
		// This method and getLocalToVworldTranslation both fill t with the same full
		// local-to-world transform, so callers take the rotation or translation part out
		// themselves.
		super.getLocalToVworld(t);
	}

	/**
	 * Gets the local-to-virtual world transformation of this group. The
	 * translation of an anchor corresponds to its object's position in the
	 * universe.
	 *
	 * @param t receives the complete local-to-world transformation.
	 * @see #getLocalToVworldRotation(Transform3D) getLocalToVworldRotation(t)
	 */
	public
	void getLocalToVworldTranslation(Transform3D t)
	{
		super.getLocalToVworld(t);
	}
}

/*
 * Holds one layer mesh's look and placement as a history state: a clone of its mesh attributes
 * with transform, color, material and texture, plus a copy of its individual texture image, its
 * selection and its tags. A change re-reads only the aspect the part names, sharing the rest with
 * the predecessor, and updates in place within the current slice. Restoring pushes every stored
 * value back onto the mesh.
 */
package e3d.j3d.history;

import e3d.bezier.LayerMesh;
import e3d.euclidean.E3DTransform;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DObject;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.util.E3DColor;

import java.util.Collection;
import java.util.Vector;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;

public class LayerMeshHistoryState extends HistoryState {

	public final static int PRIORITY = 9;
	
	protected final J3DLayerMesh mesh;
	protected LayerMesh attr;
	protected E3DImageAWT individualTexture;
	protected boolean useMipMapsForIndividualTexture;
	protected boolean selected;
	protected Collection<String> tags;

	protected LayerMeshHistoryState(J3DLayerMesh mesh, J3DHistory history) {
		super(history, PRIORITY);
		this.mesh = mesh;
		this.attr = mesh.getMeshAttributes().clone();
		store(null, null);
	}

	private LayerMeshHistoryState(J3DLayerMesh mesh, J3DHistory history,
			LayerMeshHistoryState predecessor, J3DHistory.Part part) {
		super(history, PRIORITY);
		this.mesh = mesh;
		this.attr = mesh.getMeshAttributes().clone();
		store(predecessor, part);
	}

	private void store(LayerMeshHistoryState predecessor, J3DHistory.Part part) {

		if (predecessor == null || part == J3DHistory.Part.SELECTION)
			selected = mesh.isSelected();
		else
			selected = predecessor.selected;

		// The transform is re-read on SHAPE or ORIENTATION only; other parts keep the
		// predecessor's transform object.
		if (predecessor == null || part == J3DHistory.Part.SHAPE
				|| part == J3DHistory.Part.ORIENTATION) {
			attr.transform = new E3DTransform();
			mesh.getTransform().get(attr.transform.getMatrix());
		} else
			attr.transform = predecessor.attr.transform;

		if (predecessor == null || part == J3DHistory.Part.TAGS)
			tags = new Vector<String>(history.getTagger().getTags(mesh));
		else
			tags = predecessor.tags;

		// Color components from 0 to 1 are scaled to 255 and truncated, e.g. 0.5 gives 127; alpha
		// is taken from the mesh attributes' color as stored.
		if (predecessor == null || part == J3DHistory.Part.COLOR)
			attr.color = new E3DColor(
					(int) (255 * mesh.getColor().x),
					(int) (255 * mesh.getColor().y),
					(int) (255 * mesh.getColor().z),
					mesh.getMeshAttributes().color.getAlpha());

		else
			attr.color = predecessor.attr.color;

		if (predecessor == null || part == J3DHistory.Part.MATERIAL)
			attr.material = mesh.getMaterial() == null ? null : mesh
					.getMaterial().clone();
		else
			attr.material = predecessor.attr.material;

		if (predecessor == null || part == J3DHistory.Part.TEXTURE) {
			attr.texture = mesh.getIndividualTexture();

			// The image at level 0 of the individual texture is copied and the mipmap mode
			// recorded, so restore can build a new texture from them.
			Texture2D tex = mesh.getTexture(J3DLayerMesh.INDIVIDUAL);
			if (tex != null) {
				ImageComponent2D imageComp = (ImageComponent2D) tex.getImage(0);
				individualTexture = new E3DImageAWT(imageComp.getImage()).clone();
				useMipMapsForIndividualTexture = (tex.getMipMapMode() == Texture.MULTI_LEVEL_MIPMAP);
			} else
				individualTexture = null;
		} else {
			attr.texture = predecessor.attr.texture;
			individualTexture = predecessor.individualTexture;
			useMipMapsForIndividualTexture = predecessor.useMipMapsForIndividualTexture;
		}

	}

	public J3DObject getObject() {
		return mesh;
	}

	public E3DTransform getTransform() {
		return attr.transform;
	}

	/**
	 * In-place updates keep the same attr object, so only the fields the part names are refreshed
	 * there.
	 */
	protected LayerMeshHistoryState changed(J3DHistory.Part part) {

		if (slice == history.currentSlice) {
			store(this, part);
			return this;
		}

		LayerMeshHistoryState state = new LayerMeshHistoryState(mesh, history,
				this, part);
		if (next != null)
			next.previous = null;
		next = state;
		state.previous = this;
		return state;

	}

	protected void restore() {
		mesh.setTransform(new Transform3D(attr.transform.getMatrix()));
		mesh.setColor(new Color3f(attr.color.getRed() / 255.0f, attr.color
				.getGreen() / 255.0f, attr.color.getBlue() / 255.0f));
		// Alpha is turned back into transparency: alpha 255 gives 0, alpha 0 gives 1.
		mesh.setTransparency((255 - attr.color.getAlpha()) / 255.0f);
		mesh.setMaterial(attr.material);
		mesh.setIndividualTexture(attr.texture);
		mesh.setTexture(createTexture(individualTexture, useMipMapsForIndividualTexture), J3DLayerMesh.INDIVIDUAL);
		mesh.setSelected(selected);

		// Tags are cleared before the stored ones are added, so they replace the current tags.
		history.getTagger().removeObject(mesh);
		history.getTagger().addTags(mesh, tags);

	}

	public String toString() {

		String[] p = mesh.toString().split("[.@]");
		String[] e = super.toString().split("[.@]");
		return new StringBuilder().append("[").append(slice).append("]").append(p[p.length - 2]).append("@").append(p[p.length - 1]).append(":").append(e[e.length - 1]).toString();

	}

}

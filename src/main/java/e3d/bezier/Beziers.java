package e3d.bezier;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DTransformation;
import e3d.texture.E3DTextureFile;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DBoundingBox;

import java.util.Set;
import java.util.Vector;

/**
 * 
 * This class is a list of Bezier-patches (2d-surfaces in 3d-space)
 */
public class Beziers extends Vector<Bezier> {
	private static final long serialVersionUID = 1L;
	/**
	 * new list of Bezier-surfaces
	 */
	public Beziers() {
    }
	/**
	 * new empty list of Bezier-surfaces
	 */
	public Beziers(int size) {
		super(size);
	}
	/**
	 * clear this list
	 */
    public void clear() {
		super.clear();
	}
	/**
	 * compare this list with given object
	 */
	public boolean equals(Object object) {
		return super.equals(object);
	}
	/**
	 * hash-code for this list
	 */
	public int hashCode() {
	    return super.hashCode();
	}
	/**
	 * transforms the surfaces of this list and returns a new list of transformed surfaces
	 * @param transformation tranformation-matrix
	 */
	public Beziers transformed(E3DTransformation transformation, Tagger<Object> tagger) {
		// Tags of each source patch are copied onto its transformed counterpart when a tagger is
		// given.
		final Beziers rest = new Beziers(size());
		for (Bezier bz : this) { 
			final Bezier b = bz.transformed(transformation);
			rest.add(b);
			if (tagger != null) {
				tagger.addTags(b, tagger.getTags(bz));
			}
		}
		return rest;
	}

	/**
	 * get the bounding box of all corner points
	 */
	public E3DBoundingBox getBounds() {
		// Starts inverted so the first corner sets every bound. With no non-null corners, x0 stays
		// +infinity and x1 stays -infinity.
		final E3DBoundingBox bounds = new E3DBoundingBox();
		bounds.x0 = Double.POSITIVE_INFINITY;
		bounds.y0 = Double.POSITIVE_INFINITY;
		bounds.z0 = Double.POSITIVE_INFINITY;
		bounds.x1 = Double.NEGATIVE_INFINITY;
		bounds.y1 = Double.NEGATIVE_INFINITY;
		bounds.z1 = Double.NEGATIVE_INFINITY;
		for (Bezier bz : this) {
			for (int i=0; i<4; ++i) {
				if (bz.getCorners()[i] != null) {
					final E3DVector p = bz.getCorners()[i].point;
					bounds.x0 = Math.min(bounds.x0, p.x);
					bounds.y0 = Math.min(bounds.y0, p.y);
					bounds.z0 = Math.min(bounds.z0, p.z);
					bounds.x1 = Math.max(bounds.x1, p.x);
					bounds.y1 = Math.max(bounds.y1, p.y);
					bounds.z1 = Math.max(bounds.z1, p.z);
				}
			}
		}
		return bounds;
	}
	/**
	 * add the patches of a needle mesh to the list
	 */
	public void add(NeedleMesh mesh, Tagger<Object> tagger) {
		// A roundness of 0 is treated as 1.
		final double roundness = mesh.getRoundness() == 0 ? 1 : mesh.getRoundness();
		final int w=mesh.width(); 
		final int h=mesh.height();
		// tagger must not be null here; it is used unconditionally.
		final Set<String> tags = tagger.getTags(mesh);
		final double tw = w-1;
		final double th = h-1;
		// One patch per grid cell, with corners taken around the cell. A mesh narrower or shorter
		// than 2 yields none.
		for (int y=1; y<h; ++y) {
			for (int x=1; x<w; ++x) {
				// Each cell gets its share of the mesh texture. For example, w=5 gives tw=4, so
				// cell x=3 starts at 0.5 with width 0.25.
				E3DTextureFile tf = mesh.getTexture() == null ? null : new E3DTextureFile(
					mesh.getTexture().getPath(), (x-1)/tw, (y-1)/th, 1/tw, 1/th
				);
				Needle needle00 = mesh.get(x-1, y-1);
				Needle needle10 = mesh.get(x, y-1);
				Needle needle11 = mesh.get(x, y);
				Needle needle01 = mesh.get(x-1, y);
				// Cells with any missing needle are skipped.
				if (
					needle00 != null && needle10 != null && needle11 != null && needle01 != null
				) {
					final Bezier surface = new Bezier(
						needle00, needle10, needle11, needle01,
						roundness, roundness, roundness, roundness,
						mesh.getColor(),
						mesh.getMaterial(),
						tf
					);
					super.add(surface);
					tagger.addTags(surface, tags);
				}
			}
		}
	}
	/**
	 * add a complete set of surfaces to the list
	 */
	public void add(NeedleMeshes meshes, Tagger<Object> tagger) {
		if (meshes != null) {
			for (NeedleMesh mesh : meshes) {
				add(mesh, tagger);
			}
		}
	}
}

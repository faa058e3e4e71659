/*
 * Holds the settings for a height-layer surface and builds a point grid from them. getMesh loads
 * every layer image, lays a flat grid of image size centred on the origin and scaled to size.x by
 * size.y, then lets each layer in turn push every grid point along its local normal by a height
 * read from that layer's pixel. Two grids take turns as source and target, so each layer displaces
 * the result of the layer before it.
 */
package e3d.bezier;

import e3d.euclidean.E3DTransform;
import e3d.euclidean.E3DVector;
import e3d.texture.E3DTextureFile;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LayerMesh implements Cloneable {
	public List<File> layerFiles;
	public E3DVector size;
	public int bitMask;
	public int delta;
	public E3DTransform transform; 
	public E3DColor color;
	public E3DMaterial material;
	public E3DTextureFile texture;
	public LayerMesh(
		final List<File> layerFiles, 
		final E3DVector size,
		final int bitMask,
		final int delta,
		final E3DTransform transform, 
		final E3DColor color,
		final E3DMaterial material,
		final E3DTextureFile texture
	) {
		super();
		this.layerFiles = layerFiles;
		this.size = size;
		this.bitMask = bitMask;
		this.delta = delta;
		this.transform = transform;
		this.color = color;
		this.material = material;
		this.texture = texture;
	}
	/**
	 * Copies the file list, transform, color and material, but shares the size vector and texture
	 * with the source.
	 */
	public LayerMesh(final LayerMesh m) {
		this.layerFiles = new ArrayList<File>(m.layerFiles);
		this.size = m.size;
		this.bitMask = m.bitMask;
		this.delta = m.delta;
		this.transform = new E3DTransform(m.transform);
		this.color = new E3DColor(m.color.getRGB());
		this.material = m.material.clone();
		this.texture = m.texture;
	}
	public LayerMesh clone() {
		return new LayerMesh(this);
	}
	public PointMesh getMesh() throws Exception {
		final List<E3DImage> layerImages = new ArrayList<E3DImage>(layerFiles.size());
		for (File f : layerFiles) {
			layerImages.add(new E3DImageSWT(f));
		}
		// The first layer fixes the grid size for all layers, and there must be at least one layer
		// file.
		final E3DImage l1 = layerImages.get(0);
		final int lx = l1.getWidth();
		final int ly = l1.getHeight();
		if (lx*ly <= 0) return null;
		final double mx = size.x / lx;
		final double tx = -lx / 2.0;
		final double my = size.y / ly;
		final double ty = -ly / 2.0;
		// Heights are centred on half of bitMask and scaled so the full mask spans size.z; with
		// bitMask 255 and size.z 10, a pixel value of 255 gives (255 - 127.5) * 10/255 = 5 and a
		// value of 0 gives -5.
		final double mz = size.z / bitMask;
		final double tz = -bitMask / 2.0;
		PointMesh mesh1 = new PointMesh(lx, ly);
		PointMesh mesh2 = new PointMesh(lx, ly);
		for (int y=0; y<ly; ++y) {
			for (int x=0; x<lx; ++x) {
				mesh1.set(x, y, new Position((x+tx)*mx, (y+ty)*my, 0));
				mesh2.set(x, y, new Position());
			}
		}
		for (E3DImage layer : layerImages) {
			for (int y=0; y<ly; ++y) {
				// Neighbours delta cells away are clamped to the border, so at the edges the
				// normal is taken from the point itself and its inner neighbour.
				final int y0 = Math.max(0, y-delta);
				final int y1 = Math.min(ly-1, y+delta);
				for (int x=0; x<lx; ++x) {
					final int x0 = Math.max(0, x-delta);
					final int x1 = Math.min(lx-1, x+delta);
					Position tmp = mesh2.get(x, y);
					Position pos1 = mesh1.get(x, y); 
					Position pos2 = mesh1.get(x, y0);
					Position pos3 = mesh1.get(x1, y);
					Position pos4 = mesh1.get(x, y1);
					Position pos5 = mesh1.get(x0, y);
					// dx spans the left and right neighbours and dy the upper and lower ones;
					// their cross product gives the normal at this point.
					E3DVector dx = pos5.diff(pos3);
					E3DVector dy = pos2.diff(pos4);
					final E3DVector n = dy.crossProduct(dx);
					n.norm();
					double h = ((layer.getRGB(x, y) & bitMask) + tz) * mz;
					tmp.x = pos1.x - n.x * h;
					tmp.y = pos1.y - n.y * h;
					tmp.z = pos1.z - n.z * h;
				}
			}
			// Swap so the grid just written becomes the source for the next layer and the old
			// source is overwritten next.
			PointMesh mTmp = mesh1;
			mesh1 = mesh2;
			mesh2 = mTmp;
		}
		return mesh1;
	}
}

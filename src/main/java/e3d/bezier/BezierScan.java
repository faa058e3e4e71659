/*
 * Fills a voxel space with atoms sampled from Bezier patches. setBeziers walks the patch list and,
 * for each patch with four corners, builds a mesh whose resolution follows its edge lengths and
 * the density. It then computes normals, optionally gives the mesh a random light color, applies a
 * texture and projection-box colors, and writes every visible mesh point into the space through
 * add. Registered progress listeners see one init, a done call per patch and a finish; an
 * interruption stops the run with no finish call.
 */
package e3d.bezier;

import e3d.texture.E3DTextureFile;
import e3d.utils.ProgressListener;
import e3d.utils.Tagger;
import e3d.utils.TaskUtils;
import e3d.visualization.colorizer.E3DProjectionBox;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.mesh.E3DMeshPoint;
import e3d.visualization.scanner.Statistics;
import e3d.visualization.space.BinarySpace;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterialAtom;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BezierScan extends BinarySpace<E3DAtom> {
	
	/**
	 * Decides which image of the textures array a patch gets when the patch has no texture file of
	 * its own.
	 */
	public enum TextureChoosingPolicy {
		FORWARD, BACKWARD, RANDOM
	};
	
	/**
	 * Mesh samples per unit of patch edge length, used in setBeziers.
	 */
	protected double density = 2.0;
	protected boolean randomizeColors = false;
	private final Random random = new Random();
	protected E3DProjectionBox projectionBox = null;
	protected E3DImage[] textures = null;
	protected TextureChoosingPolicy textureChoosingPolicy = TextureChoosingPolicy.RANDOM;
	protected int maxPixels = 4000000;
	private Statistics statistics = new Statistics();
	/**
	 * Copy-on-write lets listeners be added or removed while a progress loop is iterating over
	 * them.
	 */
	protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	
	public BezierScan(final E3DBoundingBox bounds, final int width, final int height, final int depth) {
		super(bounds, width, height, depth);
	}

	public void addProgressListener(final ProgressListener progressListener) {
		progressListeners.add(progressListener);
	}
	public void removeProgressListener(final ProgressListener progressListener) {
		progressListeners.remove(progressListener);
	}

	public double getDensity() {
		return density;
	}
	public void setDensity(double density) {
		this.density = density;
	}
	public boolean isRandomizingColors() {
		return randomizeColors;
	}
	public void setRandomizeColors(boolean randomizeColors) {
		this.randomizeColors = randomizeColors;
	}
	public E3DProjectionBox getProjectionBox() {
		return projectionBox;
	}
	public void setProjectionBox(E3DProjectionBox projectionBox) {
		this.projectionBox = projectionBox;
	}
	public E3DImage[] getTextures() {
		return textures;
	}
	public void setTextures(E3DImage[] textures) {
		this.textures = textures;
	}
	public TextureChoosingPolicy getTextureChoosingPolicy() {
		return textureChoosingPolicy;
	}
	public void setTextureChoosingPolicy(TextureChoosingPolicy textureChoosingPolicy) {
		this.textureChoosingPolicy = textureChoosingPolicy;
	}
	public int getMaxPixels() {
		return maxPixels;
	}
	public void setMaxPixels(int maxPixels) {
		this.maxPixels = maxPixels;
	}
	public Statistics getStatistics() {
		return statistics;
	}
	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}
	public void setBeziers(final Beziers beziers, final Tagger<Object> tagger) throws InterruptedException {
		final int max = beziers.size();
		for (ProgressListener listener : progressListeners) {
			listener.init(max, "CREATE SURFACE FROM BEZIER-MESHES");
		}
		for (ProgressListener listener : progressListeners) {
			listener.done(0, "Initializing...");
		}
		int count = 0;
		final Map<String, E3DImage> path2texture = new HashMap<String, E3DImage>();
		for (Bezier bz : beziers) {
			// Checked once per patch, so an interruption leaves the space holding the patches
			// added so far.
			if (TaskUtils.isInterrupted()) throw new InterruptedException();
			Needle[] corner = bz.getCorners();
			if (corner[0] != null && corner[1] != null && corner[2] != null && corner[3] != null) {
				// The mesh size uses the longer of each pair of opposite edges; edges of 10 and 12
				// units at density 2 give 24 samples, and anything below 2 is raised to 2.
				double w = Math.max(corner[0].point.dist(corner[1].point), corner[2].point.dist(corner[3].point));
				double h = Math.max(corner[1].point.dist(corner[2].point), corner[3].point.dist(corner[0].point));
				E3DMesh mesh = bz.getMesh(Math.max(2, (int)(w*density)), Math.max(2, (int)(h*density)));
				mesh.createNormals();
				colorize(mesh);
				setTextures(mesh, bz, textures, path2texture, count);
				setTextures(mesh, bz, tagger);
				add(mesh);
			}
			// count grows for skipped patches too, so the FORWARD and BACKWARD texture index
			// follows the position in the list, not the number of meshes added.
			++count;
			for (ProgressListener listener : progressListeners) {
				listener.done(count, new StringBuilder().append(count).append('/').append(max).append(" meshes added to the surface").toString());
			}
		}
		for (ProgressListener listener : progressListeners) {
			listener.finish();
		}
	}
	public void add(final E3DMesh mesh) {
		for (int x=0; x<mesh.width(); ++x) {
			for (int y=0; y<mesh.height(); ++y) {
				E3DMeshPoint point = mesh.get(x, y);
				if (point != null) {
					int rgb = point.color();
					// Points with zero alpha are left out, so transparent parts of a texture leave
					// holes in the surface.
					if (E3DColor.alpha(rgb) > 0) {
						setAtom(new E3DMaterialAtom(rgb, point.normal(), point.material()), point.x, point.y, point.z);
					}
				}
			}
		}
	}
	private void colorize(final E3DMesh mesh) {
		if (randomizeColors) {
			// Each channel lies in 192..255, giving light colors; this runs before the texture
			// steps on the same mesh.
			mesh.setAll(new Color(random.nextInt(64)+192, random.nextInt(64)+192, random.nextInt(64)+192));
		}
	}
	private void setTextures(final E3DMesh mesh, final Bezier bz, E3DImage[] textures, final Map<String, E3DImage> path2texture, final int count) {
		if (bz.getTexture() != null) {
			try {
				E3DTextureFile tf = bz.getTexture();
				// Images are cached by path for a single setBeziers run, so patches sharing one
				// texture file load it only once.
				E3DImage im = path2texture.get(tf.getPath());
				if (im == null) { 
					im = new E3DImageSWT(tf);
					path2texture.put(tf.getPath(), im);
				}
				mesh.colorize(im, tf.getX(), tf.getY(), tf.getWidth(), tf.getHeight());
			} catch (Exception exception) {
				// Any failure while loading or applying the image is wrapped as unchecked and ends
				// setBeziers.
				throw new RuntimeException(exception);
			}
		} else if (textures != null) {
			switch (textureChoosingPolicy) {
				case FORWARD:
					mesh.colorize(textures[count%textures.length]);
					break;
				case BACKWARD:
					// With 3 textures, count 0 picks index 2 and count 4 picks 3 - 1 - 1 = 1,
					// walking the array backwards.
					mesh.colorize(textures[textures.length - count%textures.length - 1]);
					break;
				case RANDOM:
					mesh.colorize(textures[random.nextInt(textures.length)]);
					break;
			}
		}
	}
	private void setTextures(final E3DMesh mesh, final Bezier bz, final Tagger<Object> tagger) {
		if (projectionBox != null && tagger != null) {
			// Passes the patch's tags and six face suffixes to the shared projection box before
			// projecting it onto this mesh, so each patch resets the box for itself.
			projectionBox.setEnabled(tagger.getTags(bz), "_FRONT", "_LEFT", "_TOP", "_BACK", "_RIGHT", "_BOTTOM");
			projectionBox.setProjections(mesh);
		}
	}
}

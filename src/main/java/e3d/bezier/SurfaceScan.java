/*
 * Turns a collection of Bezier surfaces into atoms stored in the space inherited from BinarySpace.
 * setSurfaces drives the work: for each valid surface it samples a mesh at a resolution set by
 * density, computes normals, optionally tints it, applies a texture from the surface's own file or
 * from the textures array, applies projection-box textures chosen by tags, and then add writes
 * each visible mesh point into the space. Registered progress listeners get one init, a done per
 * surface and a final finish. The colour, texture and projection settings must be set before
 * setSurfaces, which reads them for every surface.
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

public class SurfaceScan extends BinarySpace<E3DAtom>
{
  public enum TextureChoosingPolicy
  {
    FORWARD,
    BACKWARD,
    RANDOM
  }

  protected double density         = 2.0;
  protected boolean randomizeColors = false;
  private final Random random      = new Random();

  protected E3DProjectionBox projectionBox  = null;
  protected E3DImage[]       textures       = null;
  protected TextureChoosingPolicy textureChoosingPolicy = TextureChoosingPolicy.RANDOM;

  protected int  maxPixels = 4000000;
  private Statistics statistics = new Statistics();

  /**
   * Copy-on-write list, so the listener loops in setSurfaces iterate a snapshot and are not
   * disturbed by listeners added or removed from another thread meanwhile.
   */
  protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();

  public SurfaceScan(E3DBoundingBox bounds, int width, int height, int depth)
  {
    super(bounds, width, height, depth);
  }

  public void addProgressListener(ProgressListener listener)
  {
    progressListeners.add(listener);
  }

  public void removeProgressListener(ProgressListener listener)
  {
    progressListeners.remove(listener);
  }

  public double getDensity()
  {
    return density;
  }

  public void setDensity(double density)
  {
    this.density = density;
  }

  public boolean isRandomizingColors()
  {
    return randomizeColors;
  }

  public void setRandomizeColors(boolean randomizeColors)
  {
    this.randomizeColors = randomizeColors;
  }

  public E3DProjectionBox getProjectionBox()
  {
    return projectionBox;
  }

  public void setProjectionBox(E3DProjectionBox projectionBox)
  {
    this.projectionBox = projectionBox;
  }

  public E3DImage[] getTextures()
  {
    return textures;
  }

  public void setTextures(E3DImage[] textures)
  {
    this.textures = textures;
  }

  public TextureChoosingPolicy getTextureChoosingPolicy()
  {
    return textureChoosingPolicy;
  }

  public void setTextureChoosingPolicy(TextureChoosingPolicy textureChoosingPolicy)
  {
    this.textureChoosingPolicy = textureChoosingPolicy;
  }

  public int getMaxPixels()
  {
    return maxPixels;
  }

  public void setMaxPixels(int maxPixels)
  {
    this.maxPixels = maxPixels;
  }

  public Statistics getStatistics()
  {
    return statistics;
  }

  public void setStatistics(Statistics statistics)
  {
    this.statistics = statistics;
  }

  public void setSurfaces(Surfaces surfaces) throws InterruptedException
  {
    int n = surfaces.size();
    for (ProgressListener listener : progressListeners) listener.init(n, "CREATE SURFACE FROM BEZIER-MESHES");
    for (ProgressListener listener : progressListeners) listener.done(0, "Initializing...");

    // Counts every surface, valid or not, so it is both the progress count and the index used by
    // the FORWARD and BACKWARD texture policies.
    int i = 0;
    // Cache of loaded texture images keyed by file path that lives only for this call, so surfaces
    // sharing a texture file load it once per call.
    Map<String, E3DImage> name2image = new HashMap<String, E3DImage>();
    for (Surface surface : surfaces)
    {
      // Checked before each surface; throwing here skips the finish call, so listeners get no
      // finish on interruption.
      if (TaskUtils.isInterrupted()) throw new InterruptedException();
      if (surface.isValid())
      {
        // Sample counts scale the surface size by density and never drop below 3: width 10 at
        // density 2.0 gives 20 columns, while width 1 at density 1.0 gives 1, which is raised to
        // 3.
        E3DMesh mesh = surface.getMesh(Math.max(3, (int) (surface.getWidth() * density)), Math.max(3, (int) (surface.getHeight() * density)));
        mesh.createNormals();

        /* Colorize mesh */
        colorize(mesh);
        // The random tint from colorize is applied first, then both texture steps run on the same
        // mesh.
        setTextures(mesh, surface, this.textures, name2image, i);
        setTextures(mesh, surface, surfaces.tagger);

        /* Add mesh to surface */
        add(mesh);
      }

      i++;
      // Reported for invalid surfaces too, so the count reaches n unless the loop is interrupted.
      for (ProgressListener listener : progressListeners) listener.done(i, i + "/" + n + " meshes added to the surface");
    }

    for (ProgressListener listener : progressListeners) listener.finish();

  }

  /**
   * Each mesh point that exists and has non-zero alpha becomes a material atom carrying its
   * colour, normal and material, placed at the point's coordinates; null and fully transparent
   * points leave the space untouched.
   */
  public void add(E3DMesh mesh)
  {
    /* Add all useful pixels */
    for (int i=0; i<mesh.width(); i++)
    {
      for (int j=0; j<mesh.height(); j++)
      {
        E3DMeshPoint meshPoint = mesh.get(i, j);
        if (meshPoint != null)
        {
          int color = meshPoint.color();
          if (E3DColor.alpha(color) > 0)
          {
            E3DAtom atom = new E3DMaterialAtom(color, meshPoint.normal(), meshPoint.material());
            setAtom(atom, meshPoint.x, meshPoint.y, meshPoint.z);
          }
        }
      }
    }
  }

  /**
   * Acts only when randomizeColors is set: each channel is 192 plus 0..63, so every channel falls
   * in 192..255, giving light tones.
   */
  private void colorize(E3DMesh mesh)
  {
    /* Colorize mesh */
    if (randomizeColors)
    {
      mesh.setAll(new Color(random.nextInt(64) + 192, random.nextInt(64) + 192, random.nextInt(64) + 192));
    }
  }

  /**
   * A texture file on the surface takes precedence over the shared textures array; with neither,
   * the mesh keeps its colours. Loading failures are rethrown unchecked, which ends setSurfaces.
   */
  private void setTextures(E3DMesh mesh, Surface surface, E3DImage[] textures, Map<String, E3DImage> name2image, int i)
  {
    if (surface.getTexture() != null)
    {
      try
      {
        E3DTextureFile file = surface.getTexture();

        E3DImage texture = name2image.get(file.getPath());
        if (texture == null)
        {
          texture = new E3DImageSWT(file);
          name2image.put(file.getPath(), texture);
        }

        // Only the sub-rectangle given by the file's x, y, width and height is mapped onto the
        // mesh.
        mesh.colorize(texture, file.getX(), file.getY(), file.getWidth(), file.getHeight());
      }
      catch (Exception exception)
      {
        throw new RuntimeException(exception);
      }

    }
    else if (textures != null)
    {
      // The textures array must be non-empty here: a length of 0 makes the modulo or nextInt
      // throw.
      switch (textureChoosingPolicy)
      {
        case FORWARD: mesh.colorize(textures[i  % textures.length]); break;
        // Mirrors FORWARD: with 3 textures, i = 0 picks index 2 and i = 4 picks 3 - 1 - 1 = 1.
        case BACKWARD: mesh.colorize(textures[textures.length - i % textures.length - 1]); break;
        case RANDOM: mesh.colorize(textures[random.nextInt(textures.length)]); break;
      }
    }
  }

  /**
   * Runs only when both a projection box and the collection's tagger are present; the surface's
   * tags decide which of the six face projections are enabled before they are projected onto the
   * mesh.
   */
  private void setTextures(E3DMesh mesh, Surface surface, Tagger<Object> tagger)
  {
    if (projectionBox != null && tagger != null)
    {
      projectionBox.setEnabled(tagger.getTags(surface), "_FRONT", "_LEFT", "_TOP", "_BACK", "_RIGHT", "_BOTTOM");
      projectionBox.setProjections(mesh);
    }
  }

}

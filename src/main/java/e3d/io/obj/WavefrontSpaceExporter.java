/*
 * Turns a voxel space into a blocky Wavefront OBJ surface plus a colour image that serves as its
 * texture. A first pass over all voxels writes each distinct cube corner once, numbering the
 * corners through a flat lattice key. A second pass paints one pixel per voxel, writes its texture
 * coordinate and emits a quad for every side whose neighbour is empty. Both passes notify the
 * registered progress listeners every 10000 voxels and abort with InterruptedException when the
 * task is interrupted. The second pass relies on the first having indexed all eight corners of
 * every voxel.
 */
package e3d.io.obj;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.space.BinarySpace;
import e3d.visualization.space.Voxel;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WavefrontSpaceExporter {

  /**
   * The copy-on-write list lets listeners be added or removed while an export is notifying them,
   * because each loop iterates over a snapshot.
   */
  protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
  
  public void addProgressListener(ProgressListener listener) {
    progressListeners.add(listener);
  }
  public void removeProgressListener(ProgressListener listener) {
    progressListeners.remove(listener);
  }

  public void export(BinarySpace<E3DAtom> space, File objFile, File imgFile) throws InterruptedException {

    if (TaskUtils.isInterrupted()) {
      throw new InterruptedException();
    }

    if (space == null || space.getSize() == 0) throw new RuntimeException("No / empty space");

    List<Voxel<E3DAtom>> voxels = space.getAllVoxels();

    int s=0;

    // Two steps per voxel, one for each pass. s keeps counting across both passes, so the second
    // pass reports from voxels.size() upward.
    for (ProgressListener listener : progressListeners) listener.init(2*voxels.size(), "Wavefront OBJ Export");

    for (ProgressListener listener : progressListeners) listener.done(s, "Start exporting");

    // Corner coordinates run one past the voxel range, so the x stride w is width + 1 and one z
    // slice holds w*(h+1) corners. With width 10 and height 5, w = 11 and wh = 66, so corner (2,
    // 3, 1) gets key 2 + 33 + 66 = 101.
    int w  = space.getWidth() + 1;
    int h  = space.getHeight();
    int d = space.getDepth();
    int wh = w*(h+1);

    E3DBoundingBox b = space.getTightBounds();

    Writer out = null;
    try {
      out = new FileWriter(objFile);

      out.write("# OBJ Exported from E3D\n");
      out.write("# symmetry 0\n");
      out.write("usemtl (E3DMaterial)\n");
      out.write("s 0\n");

      int verts = 0;
      Map<Integer, Integer> vertex2index = new HashMap<Integer, Integer>();
      for (Voxel<E3DAtom> voxel : voxels) {
        int i = voxel.i();
        int j = voxel.j();
        int k = voxel.k();
        for (int dk : new int[]{0, 1}) for (int dj : new int[]{0, 1}) for (int di : new int[]{0, 1}) {
          // Neighbouring voxels share corners. The containsKey check writes each shared corner
          // only once, so the faces of adjacent voxels meet on the same vertex.
          int v = (i+di) + (j+dj) * w + (k+dk) * wh;
          if (!vertex2index.containsKey(v)) {
            verts++;
            vertex2index.put(v, verts);
            // Scales the lattice corner into the bounding box. With a width of 10, b.width() = 2 and b.x0
            // = -1, corner 5 lands at 0.
            out.write("v "+
                ((i+di) * b.width()  / (w - 1) + b.x0)+" "+
                ((j+dj) * b.height() / h + b.y0)+" "+
                ((k+dk) * b.depth()  / d + b.z0)+"\n");
          }
        }
        s++;
        if (s % 10000 == 0) {
          if (TaskUtils.isInterrupted()) throw new InterruptedException();
          for (ProgressListener listener : progressListeners) listener.done(s, "exporting vertices from "+voxels.size()+" voxels");
        }
      }


      // The texture is a square just large enough to hold one pixel per voxel: 10 voxels give sq =
      // 4, and voxel t sits at pixel (t % 4, t / 4).
      int sq = (int) Math.sqrt(voxels.size())+1;
      E3DImage img = new E3DImageAWT(sq, sq);

      int t = 0;
      for (Voxel<E3DAtom> voxel : voxels) {
        int i = voxel.i();
        int j = voxel.j();
        int k = voxel.k();

        int x = t % sq;
        int y = t / sq;
        img.setRGB(x, y, voxel.getAtom().getColor());      
        // The coordinate points at the pixel centre, with v flipped against the image row: pixel
        // (1, 0) on a 4-wide image gives 0.375 0.875.
        out.write("vt "+((x + 0.5)/(float)sq)+
            " "+(1-(y + 0.5)/(float)sq)+"\n");
        // After this increment, t is the 1-based index of the vt line just written. All faces of
        // this voxel share it, so the whole cube takes one colour.
        t++;

        // Only sides that face an empty neighbour are written, so the faces between two filled
        // voxels never appear.
        if (space.isEmpty(i, j, k-1)) {
          int v1 = vertex2index.get((i  )+(j  )*w +  (k)  *wh);
          int v2 = vertex2index.get((i  )+(j+1)*w +  (k)  *wh);
          int v3 = vertex2index.get((i+1)+(j+1)*w +  (k)  *wh);
          int v4 = vertex2index.get((i+1)+(j  )*w +  (k)  *wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }
        if (space.isEmpty(i, j, k+1)) {
          int v1 = vertex2index.get((i  )+(j  )*w +  (k+1)*wh);
          int v2 = vertex2index.get((i+1)+(j  )*w +  (k+1)*wh);
          int v3 = vertex2index.get((i+1)+(j+1)*w +  (k+1)*wh);
          int v4 = vertex2index.get((i  )+(j+1)*w +  (k+1)*wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }
        if (space.isEmpty(i-1, j, k)) {
          int v1 = vertex2index.get((i  )+(j  )*w +  (k)  *wh);
          int v2 = vertex2index.get((i  )+(j  )*w +  (k+1)*wh);
          int v3 = vertex2index.get((i  )+(j+1)*w +  (k+1)*wh);
          int v4 = vertex2index.get((i  )+(j+1)*w +  (k)  *wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }
        if (space.isEmpty(i+1, j, k)) {
          int v1 = vertex2index.get((i+1)+(j  )*w +  (k)  *wh);
          int v2 = vertex2index.get((i+1)+(j+1)*w +  (k)  *wh);
          int v3 = vertex2index.get((i+1)+(j+1)*w +  (k+1)*wh);
          int v4 = vertex2index.get((i+1)+(j  )*w +  (k+1)*wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }
        if (space.isEmpty(i, j-1, k)) {
          int v1 = vertex2index.get((i  )+(j  )*w +  (k)  *wh);
          int v2 = vertex2index.get((i+1)+(j  )*w +  (k)  *wh);
          int v3 = vertex2index.get((i+1)+(j  )*w +  (k+1)*wh);
          int v4 = vertex2index.get((i  )+(j  )*w +  (k+1)*wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }
        if (space.isEmpty(i, j+1, k)) {
          int v1 = vertex2index.get((i  )+(j+1)*w +  (k)  *wh);
          int v2 = vertex2index.get((i  )+(j+1)*w +  (k+1)*wh);
          int v3 = vertex2index.get((i+1)+(j+1)*w +  (k+1)*wh);
          int v4 = vertex2index.get((i+1)+(j+1)*w +  (k)  *wh);
          out.write("f "+v1+"/"+t+" "+v2+"/"+t+" "+v3+"/"+t+" "+v4+"/"+t+"\n");
        }

        s++;
        if (s % 10000 == 0) {
          if (TaskUtils.isInterrupted()) throw new InterruptedException();
          for (ProgressListener listener : progressListeners) listener.done(s, "exporting faces and tex-coords from "+voxels.size()+" voxels");
        }

      }

      // The image is saved only after every face line has been written, so an interrupted export
      // saves no image.
      img.save(imgFile);

    }
    catch (IOException exception) {
      throw new RuntimeException(exception);
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException exception) {
          throw new RuntimeException(exception);
        }
      }
    }
    // Reached only when no exception was thrown, so an aborted export never reports completion to
    // the listeners.
    for (ProgressListener listener : progressListeners) listener.done(listener.steps(), "Filtering complete");
    for (ProgressListener listener : progressListeners) listener.finish();
  }

}

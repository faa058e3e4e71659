/*
 * Writes a grid of sampled 3D points as a Wavefront OBJ height-field mesh. The buffer is indexed
 * [i][j] with x, y and z in the last dimension, and a sample whose z is infinite counts as
 * missing. Three row-by-row passes write the vertices, the texture coordinates and the quad faces.
 * After each row a pass checks for interruption and reports one progress step, 3*h steps in all.
 * The k table from the first pass holds each present sample's 1-based vertex number. The second
 * pass skips the same samples in the same order, so that number is also the sample's vt index.
 */
package e3d.io.obj;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.CopyOnWriteArrayList;

public class WavefrontZBufferExporter {

  protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
  
  public void addProgressListener(ProgressListener listener) {
    progressListeners.add(listener);
  }
  public void removeProgressListener(ProgressListener listener) {
    progressListeners.remove(listener);
  }

  public void export(float[][][] xyzBuffer, File objFile) throws InterruptedException {

    if (TaskUtils.isInterrupted()) throw new InterruptedException();

    // Only xyzBuffer[0] is checked for length. Every column is expected to have the same length h.
    if (xyzBuffer == null || xyzBuffer.length == 0 || xyzBuffer[0].length == 0) throw new RuntimeException("No / empty XYZ-buffer");
    
    for (ProgressListener listener : progressListeners) listener.init(3*xyzBuffer[0].length, "Wavefront OBJ Export");

    for (ProgressListener listener : progressListeners) listener.done(0, "Start exporting");

    int w  = xyzBuffer.length;
    int h  = xyzBuffer[0].length;

    Writer out = null;
    try {
      out = new FileWriter(objFile);

      out.write("# OBJ Exported from E3D\n");
      out.write("# symmetry 0\n");
      out.write("usemtl (E3DMaterial)\n");
      out.write("s 0\n");

      // Entries for missing samples stay 0. Faces never use them, because a face needs all four
      // corners present.
      int[][] k = new int[w][h];
      
      int n = 0;
      for (int j=0;j<h;j++) {
        for (int i=0;i<w;i++) {
          if (!Double.isInfinite(xyzBuffer[i][j][2])) {
            out.write("v "+
                xyzBuffer[i][j][0]+" "+
                xyzBuffer[i][j][1]+" "+
                xyzBuffer[i][j][2]+"\n");
            n++;
            k[i][j] = n;
          }
        }
        if (TaskUtils.isInterrupted()) throw new InterruptedException();
        for (ProgressListener listener : progressListeners) listener.done(j, "exporting vertices");
      }

      for (int j=0;j<h;j++) {
        for (int i=0;i<w;i++) {
          if (!Double.isInfinite(xyzBuffer[i][j][2])) {
            out.write("vt "+
                ((float)i/w)+" "+
                (1.0-(float)j/h)+"\n");
          }
        }
        if (TaskUtils.isInterrupted()) throw new InterruptedException();
        for (ProgressListener listener : progressListeners) listener.done(h+j, "exporting texture coordinates");
      }

      for (int j=0;j<h-1;j++) {
        for (int i=0;i<w-1;i++) {
          if (      !Double.isInfinite(xyzBuffer[i   ][j  ][2])
              && !Double.isInfinite(xyzBuffer[i+1 ][j  ][2])
              && !Double.isInfinite(xyzBuffer[i+1 ][j+1][2])
              && !Double.isInfinite(xyzBuffer[i   ][j+1][2])) {
            
            // The two diagonals of the cell run from (i,j) to (i+1,j+1) and from (i+1,j) to
            // (i,j+1).
            double xi1 = xyzBuffer[i][j][0]-xyzBuffer[i+1][j+1][0];
            double yi1 = xyzBuffer[i][j][1]-xyzBuffer[i+1][j+1][1];
            double zi1 = xyzBuffer[i][j][2]-xyzBuffer[i+1][j+1][2];

            double xi2 = xyzBuffer[i+1][j][0]-xyzBuffer[i][j+1][0];
            double yi2 = xyzBuffer[i+1][j][1]-xyzBuffer[i][j+1][1];
            double zi2 = xyzBuffer[i+1][j][2]-xyzBuffer[i][j+1][2];
            
            // A diagonal passes when four times its xy length exceeds its full length. An xy
            // length of 1 with a z step of 5 gives 4 against about 5.1, which drops the face. A
            // diagonal with zero xy length also drops it, since 0 is never greater than its
            // length.
            double lxyi1 = Math.sqrt(xi1*xi1+yi1*yi1);
            double l3i1 = Math.sqrt(xi1*xi1+yi1*yi1+zi1*zi1);

            double lxyi2 = Math.sqrt(xi2*xi2+yi2*yi2);
            double l3i2 = Math.sqrt(xi2*xi2+yi2*yi2+zi2*zi2);
            
            // skip faces whose diagonals are too steep in z
            if (lxyi1 * 4 > l3i1 && lxyi2 * 4 > l3i2) {
              // The corner order 10, 00, 01, 11 fixes the winding of each quad.
              out.write("f "+
                  k[i+1][j  ]+"/"+k[i+1][j  ]+" "+
                  k[i  ][j  ]+"/"+k[i  ][j  ]+" "+
                  k[i  ][j+1]+"/"+k[i  ][j+1]+" "+
                  k[i+1][j+1]+"/"+k[i+1][j+1]+"\n");
            }
          }
        }
        if (TaskUtils.isInterrupted()) throw new InterruptedException();
        for (ProgressListener listener : progressListeners) listener.done(2*h+j, "exporting faces");
      }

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
    // Runs only after a successful write and sets each listener to its full step count before
    // finishing it.
    for (ProgressListener listener : progressListeners) listener.done(listener.steps(), "Filtering complete");
    for (ProgressListener listener : progressListeners) listener.finish();
  }

}

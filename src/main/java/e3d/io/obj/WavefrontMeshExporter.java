/*
 * Writes the needle and point meshes of an XMLMeshObjects into a Wavefront OBJ text file in three
 * passes over the same grids: vertex positions, then texture coordinates, then quad faces. Every
 * pass walks needle meshes before point meshes, row by row with j outer and i inner, and skips
 * null cells, so the k-th vt line always belongs to the k-th v line. The map filled in the first
 * pass gives each mesh element its 1-based vertex number, which the face pass reuses as both
 * vertex and texture index. I/O failures surface as RuntimeException, and the writer is closed in
 * finally.
 */
package e3d.io.obj;

import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.io.xml.XMLMeshObjects;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class WavefrontMeshExporter {

  
  /**
   * All meshes go into one combined OBJ. Vertex numbering continues from the needle meshes into
   * the point meshes, so faces of later meshes refer to global indices.
   */
  public void export(XMLMeshObjects objects, File objFile) {

    NeedleMeshes needleMeshes = objects.getNeedleMeshes();
    PointMeshes pointMeshes = objects.getPointMeshes();

    Writer out = null;
    try {

      out = new FileWriter(objFile);

      out.write("# OBJ Exported from E3D\n");
      out.write("# symmetry 0\n");
      out.write("usemtl (E3DMaterial)\n");
      // s 0 turns smoothing groups off for every face that follows.
      out.write("s 0\n");
      
      // info about vertices and texture coordinates (combined needles and points exported)
      
      int n = 0;
      // Keyed by the mesh element itself through its equals and hashCode. n is incremented before
      // each put, so indices start at 1 as OBJ requires.
      Map<Object, Integer> point2index = new HashMap<Object, Integer>();
      
      for (NeedleMesh mesh : needleMeshes) {
        for (int j=0;j<mesh.height();j++) {
          for (int i=0;i<mesh.width();i++) {
            Needle needle = mesh.get(i, j);
            if (needle != null) {
              out.write("v "+
                  needle.point.x+" "+
                  needle.point.y+" "+
                  needle.point.z+"\n");
              n++;
              point2index.put(needle, n);
            }
          }
        }
      }
      
      for (PointMesh mesh : pointMeshes) {
        for (int j=0;j<mesh.height();j++) {
          for (int i=0;i<mesh.width();i++) {
            Position point = mesh.get(i, j);
            if (point != null) {
              out.write("v "+
                  point.x+" "+
                  point.y+" "+
                  point.z+"\n");
              n++;
              point2index.put(point, n);
            }
          }
        }
      }      
      
      for (NeedleMesh mesh : needleMeshes) {
        for (int j=0;j<mesh.height();j++) {
          for (int i=0;i<mesh.width();i++) {
            Needle needle = mesh.get(i, j);
            if (needle != null) {
              // Maps x and y from the range -1..1 to 0..1 and flips y: x = -1, y = 1 gives vt 0 0,
              // and x = 1, y = -1 gives vt 1 1.
              out.write("vt "+
                  ((needle.point.x +1)/2)+" "+
                  ((-needle.point.y+1)/2)+"\n");
            }
          }
        }
      }
      
      for (PointMesh mesh : pointMeshes) {
        for (int j=0;j<mesh.height();j++) {
          for (int i=0;i<mesh.width();i++) {
            Position point = mesh.get(i, j);
            if (point != null) {
              out.write("vt "+
                  ((point.x +1)/2)+" "+
                  ((-point.y+1)/2)+"\n");
            }
          }
        }
      }
      
      // Each grid cell becomes a quad only when all four corners exist, so holes leave gaps, and a
      // mesh one cell wide or high gives no faces.
      for (NeedleMesh mesh : needleMeshes) {
        for (int j=0;j<mesh.height()-1;j++) {
          for (int i=0;i<mesh.width()-1;i++) {
            Needle needle00 = mesh.get(i  , j  );
            Needle needle10 = mesh.get(i+1, j  );
            Needle needle11 = mesh.get(i+1, j+1);
            Needle needle01 = mesh.get(i  , j+1);
            if (      needle00 != null && needle10 != null 
                      && needle11 != null && needle01 != null) {
              // The corner order 00, 01, 11, 10 sets the winding, and swapping it flips the face
              // normal.
              out.write("f "+
                  point2index.get(needle00)+"/"+point2index.get(needle00)+" "+
                  point2index.get(needle01)+"/"+point2index.get(needle01)+" "+
                  point2index.get(needle11)+"/"+point2index.get(needle11)+" "+
                  point2index.get(needle10)+"/"+point2index.get(needle10)+"\n");
            }
          }
        }
      }

      for (PointMesh mesh : pointMeshes) {
        for (int j=0;j<mesh.height()-1;j++) {
          for (int i=0;i<mesh.width()-1;i++) {
            Position point00 = mesh.get(i  , j  );
            Position point10 = mesh.get(i+1, j  );
            Position point11 = mesh.get(i+1, j+1);
            Position point01 = mesh.get(i  , j+1);
            if (      point00 != null && point10 != null 
                      && point11 != null && point01 != null) {
              out.write("f "+
                  point2index.get(point00)+"/"+point2index.get(point00)+" "+
                  point2index.get(point01)+"/"+point2index.get(point01)+" "+
                  point2index.get(point11)+"/"+point2index.get(point11)+" "+
                  point2index.get(point10)+"/"+point2index.get(point10)+"\n");
            }
          }
        }
      }      

    }
    catch (IOException exception) {
      // Wraps the checked exception so that export needs no throws clause.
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

  }

}

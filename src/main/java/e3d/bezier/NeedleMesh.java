/*
 * Stores a grid of Needle entries with the Mesh appearance settings, and can produce a copy or a
 * version in which every stored needle's point and normal are mapped through a transformation.
 */
package e3d.bezier;

import e3d.euclidean.transformations.E3DTransformation;
import e3d.utils.ArrayFactory;

@SuppressWarnings("unchecked")
public class NeedleMesh extends Mesh<Needle> implements Cloneable {
   
   
   public NeedleMesh() {
      super(ArrayFactory.NEEDLE);
   }
   
   public NeedleMesh(int columns, int rows) {
      super(columns, rows,  ArrayFactory.NEEDLE);
   }
   
   
   public NeedleMesh(NeedleMesh mesh) {
      super(mesh);
   }
   
   
   @Override
   public NeedleMesh clone() {
      return new NeedleMesh(this);
   }
   
   
   public NeedleMesh transformed(E3DTransformation t) {
      // The result keeps the grid size and leaves null cells empty, but it starts with Mesh's
      // default color, material, texture and roundness rather than this mesh's settings.
      NeedleMesh result= new NeedleMesh(width, height);
      for (int y= 0; y<height; y++) {
         for (int x= 0; x<width; x++) {
            Needle p= get(x, y);
            if (p!=null) {
               // A new Needle is built instead of changing p, so the source mesh keeps its
               // needles, and the new needle's id becomes its transformed point.
               p= new Needle(
                     t.transformed(p.point),
                     t.transformed(p.normal));
               result.set(x, y, p);
            }
         }
      }
      return result;
   }
   
   
}

/*
 * Treats a grid of control positions as a surface and resamples it into an E3DMesh. In round mode
 * each sample is blended with Gaussian weights over a 4×4 window of control points; in flat mode
 * it is interpolated bilinearly from the four surrounding points. An overlap margin of rows and
 * columns on each side is excluded from width, height and the sampled area, but its points still
 * feed the round weights near the edges. Roundness selects the mode, and the setRoundness override
 * keeps var and min in step with it, so every constructor sets roundness through the setter.
 */
package e3d.bezier;

import e3d.euclidean.transformations.E3DTransformation;
import e3d.utils.ArrayFactory;
import e3d.utils.MathUtils;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.mesh.E3DMeshPoint;
import e3d.visualization.util.E3DBoundingBox;

@SuppressWarnings("unchecked")
public class PointMesh extends Mesh<Position> implements Surface, Cloneable {
   
   
   /**
    * Number of border rows and columns on each side that lie outside the sampled surface; for
    * example, width 10 with overlap 2 samples control columns 2 to 7.
    */
   private final int overlap;
   
   private double var;
   private double min;
   
   
   public PointMesh() {
      super(ArrayFactory.POSITION);
      overlap= 0;
      this.setRoundness(1);
   }
   
   public PointMesh(int columns, int rows) {
      super(columns, rows,  ArrayFactory.POSITION);
      overlap= 0;
      this.setRoundness(1);
   }
   
   public PointMesh(int columns, int rows, int overlap) {
      super(columns, rows,  ArrayFactory.POSITION);
      this.overlap= overlap;
      this.setRoundness(1);
   }
   
   
   public PointMesh(PointMesh mesh) {
      super(mesh);
      overlap= mesh.overlap;
      // Mesh's copy constructor assigns the roundness field directly, so the setter runs again
      // here to rebuild var and min.
      this.setRoundness(mesh.roundness);
   }
   
   
   @Override
   public PointMesh clone() {
      return new PointMesh(this);
   }
   
   
   public double getOverlap() {
      return overlap;
   }
   
   
   @Override
   public boolean isValid() {
      return true;
   }
   
   @Override
   public void setRoundness(final double roundness) {
      super.setRoundness(roundness);
      var= Math.pow(0.6*roundness, 2);
      min= MathUtils.gauss(2., 0, var);
   }
   
   
   /**
    * Sums the polyline length along each row inside the overlap margin and returns the longest
    * row. A segment touching a null entry adds nothing.
    */
   @Override
   public double getWidth() {
      double w= 0;
      for (int y= overlap; y<height-overlap; y++) {
         double w2= 0;
         Position p= get(overlap, y);
         for (int x= 1+overlap; x<width-overlap; x++) {
            Position q= get(x, y);
            if (p!=null && q!=null) w2+= p.dist(q);
            p= q;
         }
         w= Math.max(w, w2);
      }
      return w;
   }
   
   /**
    * Does the same as getWidth with rows and columns swapped, returning the longest column.
    */
   @Override
   public double getHeight() {
      double h= 0;
      for (int x= overlap; x<width-overlap; x++) {
         double h2= 0;
         Position p= get(x, overlap);
         for (int y= 1+overlap; y<height-overlap; y++) {
            Position q= get(x, y);
            if (p!=null && q!=null) h2+= p.dist(q);
            p= q;
         }
         h= Math.max(h, h2);
      }
      return h;
   }
   
   
   @Override
   public E3DBoundingBox getBounds() {
      E3DBoundingBox box= new E3DBoundingBox();
      box.x0= Double.POSITIVE_INFINITY;
      box.y0= Double.POSITIVE_INFINITY;
      box.z0= Double.POSITIVE_INFINITY;
      box.x1= Double.NEGATIVE_INFINITY;
      box.y1= Double.NEGATIVE_INFINITY;
      box.z1= Double.NEGATIVE_INFINITY;
      getBounds(box);
      return box;
   }
   
   @Override
   public void getBounds(E3DBoundingBox box) {
      for (int y= 0; y<height; y++) {
         for (int x= 0; x<width; x++) {
            Position p= get(x, y);
            if (p==null) continue;
            box.x0= Math.min(box.x0, p.x);
            box.y0= Math.min(box.y0, p.y);
            box.z0= Math.min(box.z0, p.z);
            box.x1= Math.max(box.x1, p.x);
            box.y1= Math.max(box.y1, p.y);
            box.z1= Math.max(box.z1, p.z);
         }
      }
   }
   
   
   @Override
   public PointMesh transformed(E3DTransformation t) {
      // Keeps the grid size and overlap; null entries stay unset in the result.
      PointMesh mesh= new PointMesh(width, height, overlap);
      for (int y= 0; y<height; y++) {
         for (int x= 0; x<width; x++) {
            Position p= get(x, y);
            if (p==null) continue;
            p= (Position)t.transformed(p);
            mesh.set(x, y, p);
         }
      }
      mesh.setColor(this.color);
      mesh.setTexture(this.texture);
      mesh.setMaterial(this.material);
      mesh.setRoundness(this.roundness);
      return mesh;
   }
   
   
   public E3DMesh getMesh(int columns, int rows) {
      return (this.roundness>0) ? getRoundMesh(columns, rows) : getFlatMesh(columns, rows);
   }
   
   public E3DMesh getRoundMesh(int columns, int rows) {
      E3DMesh mesh= new E3DMesh(columns, rows);
      columns-= 1;
      rows-= 1;
      int c2= width-1;
      int r2= height-1;
      // fx and dx map the sample range 0..1 onto the inner region. With width 10 (c2=9) and
      // overlap 2, fx=5/9 and dx=2/9, so x2 runs from 2/9 to 7/9, which is control columns 2 to 7.
      double fx= (double)(c2-2*overlap)/c2;
      double dx= (double)overlap/c2;
      double fy= (double)(r2-2*overlap)/r2;
      double dy= (double)overlap/r2;
      for (int y= 0; y<=rows; y++) {
         for (int x= 0; x<=columns; x++) {
            E3DMeshPoint p= new E3DMeshPoint();
            double x2= (double)x/columns*fx+dx;
            double y2= (double)y/rows*fy+dy;
            
            // c and r are the control cell at or before the sample. For a sample at column 3.4,
            // c=3, and the window covers columns 2 to 5 at distances 1.4, 0.4, −0.6 and −1.6.
            // Every point outside the window is at least 2 cells away on some axis, where the
            // weight reaches zero.
            final int c= (int)(x2*c2);
            final int r= (int)(y2*r2);
            
            double n= 0;
            for (int dr= -1; dr<=2; dr++) {
               for (int dc= -1; dc<=2; dc++) {
                  // Entries for which get returns null add no weight.
                  Position q= get(c+dc, r+dr);
                  if (q!=null) {
                     double xq= (double)(c+dc)/c2;
                     double yq= (double)(r+dr)/r2;
                     double w= getWeight((x2-xq)*c2, (y2-yq)*r2);
                     n+= p.add(w, q);
                  }
               }
            }
            p.divide(n);
            mesh.set(x, y, p);
         }
      }
      
      mesh.setAll(this.getColor());
      mesh.setAll(this.getMaterial());
      return mesh;
   }
   
   /**
    * Distances here are in control cells, so a point exactly two cells away on either axis
    * contributes zero.
    */
   private double getWeight(final double dx, final double dy) {
      return getWeight(dx)*getWeight(dy);
   }
   
   private double getWeight(final double d) {
      return MathUtils.gauss(d, 0, var)-min;
   }
   
   
   public E3DMesh getFlatMesh(int columns, int rows) {
      E3DMesh mesh= new E3DMesh(columns, rows);
      columns-= 1;
      rows-= 1;
      int c2= width-1;
      int r2= height-1;
      int o2= 2*overlap;
      for (int y= 0; y<=rows; y++) {
         for (int x= 0; x<=columns; x++) {
            E3DMeshPoint p= new E3DMeshPoint();
            // Integer arithmetic gives the cell and an exact fraction. For example, columns 5 (4
            // after the decrement), width 10 and overlap 0 at x=1 give 9/4 = 2 remainder 1, so c=2
            // and a=0.25, a quarter of the way toward column 3.
            final int c= (int)((x*(c2-o2))/columns)+overlap;
            final int r= (int)((y*(r2-o2))/rows)+overlap;
            
            double n= 0;
            double a= (double)((x*(c2-o2))%columns)/columns;
            double b= (double)((y*(r2-o2))%rows)/rows;
            n+= p.add((1-a)*(1-b), get(c, r));
            n+= p.add((a)*(1-b), get(c+1, r));
            n+= p.add((a)*(b), get(c+1, r+1));
            n+= p.add((1-a)*(b), get(c, r+1));
            p.divide(n);
            mesh.set(x, y, p);
         }
      }
      
      mesh.setAll(this.getColor());
      mesh.setAll(this.getMaterial());
      return mesh;
   }
   
   
}

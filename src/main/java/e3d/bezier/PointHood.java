/*
 * Describes a surface patch by four corner positions, each of which may carry extra neighbor
 * positions with offsets, and samples points across it. When roundness is above zero, getPosition
 * and getMesh blend the corners and their neighbors with Gaussian weights of the distance from the
 * sample. Otherwise they interpolate only the four corners bilinearly. Roundness has to be changed
 * through setRoundness, which recomputes var and min for the weights. Copies and transformed
 * patches rebuild the corners, re-add every neighbor and keep the appearance and roundness.
 */
package e3d.bezier;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DTransformation;
import e3d.texture.E3DTextureFile;
import e3d.utils.MathUtils;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.mesh.E3DMeshPoint;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DMaterial;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class PointHood implements Surface, Cloneable {
   
   
   /**
    * A position that also pulls on samples near a corner; dx and dy are added to the sample's
    * distance from that corner when weighting. Equality and hash depend only on the position, and
    * Position compares by identity, so two Neighbors are equal only when they wrap the same
    * Position instance.
    */
   public static class Neighbor {
      
      protected final Position point;
      protected final double dx, dy;
      
      
      public Neighbor(Position point, double dx, double dy) {
         this.point= point;
         this.dx= dx;
         this.dy= dy;
      }
      
      
      @Override
      public int hashCode() {
         return point.hashCode();
      }
      
      @Override
      public boolean equals(Object obj) {
         if (obj!=this) {
            if (!(obj instanceof Neighbor)) return false;
            if (!this.point.equals(((Neighbor)obj).point)) return false;
         }
         return true;
      }

   }
   
   
   /**
    * One patch corner plus the neighbor positions that are weighted relative to it.
    */
   public static class Corner {
      
      protected final Position point;
      
      protected final List<Neighbor> hood= new ArrayList<Neighbor>();
      
      
      public Corner(Position point) {
         this.point= point;
      }
      
      
      public void addNeighbor(final Position point, double dx, double dy) {
         // Null positions are dropped so the hood never holds a neighbor without a point.
         if (point==null) return;
         hood.add(new Neighbor(point, dx, dy));
      }
      
      /**
       * Skips null entries and entries without a position, and stores the given Neighbor objects
       * themselves rather than copies.
       */
      public void addNeighbors(final Neighbor[] points) {
         if (points==null) return;
         for (Neighbor p : points) {
            if (p==null) continue;
            if (p.point==null) continue;
            hood.add(p);
         }
      }
      
   }
   
   
   protected final static int N= 0x01;
   protected final static int E= 0x02;
   protected final static int S= 0x04;
   protected final static int W= 0x08;
   
   /**
    * Indexed [row][column]: [0][0] north-west, [0][1] north-east, [1][0] south-west, [1][1]
    * south-east; in the sampling code the column index pairs with x and the row index with y.
    */
   protected final Corner[][] corners;
   
   protected Color color= new Color(255, 255, 255);
   protected E3DMaterial material;
   protected E3DTextureFile texture;
   protected double roundness;
   
   /**
    * var and min are derived from roundness in setRoundness and feed every weight computed in
    * getWeight.
    */
   private double var;
   private double min;
   
   
   public PointHood(Position nw, Position ne, Position sw, Position se) {
      corners= new Corner[][] {
            new Corner[] {new Corner(nw), new Corner(ne)},
            new Corner[] {new Corner(sw), new Corner(se)},
      };
      // Goes through the setter rather than the field so that var and min are initialized.
      this.setRoundness(1);
   }
   
   public PointHood(PointHood quad) {
      this(quad.corners[0][0].point,
            quad.corners[0][1].point,
            quad.corners[1][0].point,
            quad.corners[1][1].point);
      this.material= quad.material;
      this.color= quad.color;
      this.texture= quad.texture;
      this.setRoundness(quad.roundness);
      // Each neighbor is re-added as a new Neighbor sharing the original position, so the copy's
      // hood lists are separate from the source's.
      for (int i= 0; i<2; i++) {
         for (int j= 0; j<2; j++) {
            for (Neighbor p : quad.corners[i][j].hood) {
               this.corners[i][j].addNeighbor(p.point, p.dx, p.dy);
            }
         }
      }
   }
   
   
   @Override
   public PointHood clone() {
      return new PointHood(this);
   }
   
   
   @Override
   public Color getColor() {
      return color;
   }
   
   @Override
   public void setColor(final Color color) {
      this.color= color;
   }
   
   @Override
   public E3DMaterial getMaterial() {
      return material;
   }
   
   @Override
   public void setMaterial(final E3DMaterial material) {
      this.material= material;
   }
   
   @Override
   public E3DTextureFile getTexture() {
      return texture;
   }
   
   @Override
   public void setTexture(final E3DTextureFile texture) {
      this.texture= texture;
   }
   
   public double getRoundness() {
      return roundness;
   }
   
   public void setRoundness(final double roundness) {
      this.roundness= roundness;
      // Roundness 1 gives var 0.36 and roundness 0.5 gives var 0.09.
      var= Math.pow(0.6*roundness, 2);
      // min is the curve's value at distance 2; getWeight subtracts it, so an axis distance of
      // exactly 2 gives weight zero.
      min= MathUtils.gauss(2., 0, var);
   }
   
   
   @Override
   public boolean isValid() {
      return true;
   }
   
   
   /**
    * Takes the longer of the north and south edges, measured as straight-line distances between
    * the corners.
    */
   @Override
   public double getWidth() {
      return Math.max(corners[0][0].point.dist(corners[0][1].point),
            corners[1][0].point.dist(corners[1][1].point));
   }
   
   /**
    * Takes the longer of the west and east edges.
    */
   @Override
   public double getHeight() {
      return Math.max(corners[0][0].point.dist(corners[1][0].point),
            corners[0][1].point.dist(corners[1][1].point));
   }
   
   
   @Override
   public E3DBoundingBox getBounds() {
      // Starts from an inverted box so the first corner sets both bounds; if every corner is null
      // the infinities remain.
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
      for (int i= 0; i<2; i++) {
         for (int j= 0; j<2; j++) {
            Position p= corners[i][j].point;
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
   public PointHood transformed(E3DTransformation t) {
      // The casts require the transformation to return a Position for a Position input, otherwise
      // a ClassCastException is thrown.
      PointHood q2= new PointHood(
            (Position)t.transformed(corners[0][0].point),
            (Position)t.transformed(corners[0][1].point),
            (Position)t.transformed(corners[1][0].point),
            (Position)t.transformed(corners[1][1].point));
      for (int i= 0; i<2; i++) {
         for (int j= 0; j<2; j++) {
            for (Neighbor p : this.corners[i][j].hood) {
               // dx and dy are kept as they are, so they stay in patch units and are not
               // transformed.
               p= new Neighbor((Position)t.transformed(p.point), p.dx, p.dy);
               q2.corners[i][j].addNeighbor(p.point, p.dx, p.dy);
            }
         }
      }
      
      q2.setColor(this.color);
      q2.setTexture(this.texture);
      q2.setMaterial(this.material);
      // Uses the setter so the new patch's var and min match this one's.
      q2.setRoundness(this.roundness);
      return q2;
   }
   
   
   /**
    * x and y are patch coordinates, 0 to 1 from west to east and north to south. p serves as both
    * accumulator and result: weighted points are added onto it and it is then divided by the
    * summed weight n.
    */
   public void getPosition(double x, double y, E3DVector p) {
      if (this.roundness>0) {
         getRoundPosition(x, y, p);
      } else {
         getFlatPosition(x, y, p);
      }
   }
   
   /**
    * The per-axis distance to a corner is |x−j| and |y−i|; for example, at x=0.25, y=0 the
    * north-west corner lies at (0.25, 0) and the north-east at (0.75, 0). Each neighbor is
    * weighted at its corner's distance plus its dx and dy.
    */
   private void getRoundPosition(double x, double y, E3DVector p) {
      double n= 0;
      for (int i= 0; i<2; i++) {
         for (int j= 0; j<2; j++) {
            Corner corner= corners[i][j];
            double x2= Math.abs(x-j);
            double y2= Math.abs(y-i);
            double w= getWeight(x2, y2);
            n+= p.add(w, corner.point);
            for (Neighbor p2 : corner.hood) {
               w= getWeight(x2+p2.dx, y2+p2.dy);
               n+= p.add(w, p2.point);
            }
         }
      }
      p.divide(n);
   }
   
   /**
    * Bilinear interpolation with per-axis weight max(0, 1−|distance|); at x=0.25, y=0.5 the
    * weights are 0.375 north-west, 0.125 north-east, 0.375 south-west and 0.125 south-east, which
    * sum to 1. Neighbors are ignored.
    */
   private void getFlatPosition(double x, double y, E3DVector p) {
      double n= 0;
      for (int i= 0; i<2; i++) {
         for (int j= 0; j<2; j++) {
            Corner corner= corners[i][j];
            double x2= x-j;
            double y2= y-i;
            double w1= Math.max(0, 1-Math.abs(x2));
            double w2= Math.max(0, 1-Math.abs(y2));
            n+= p.add(w1*w2, corner.point);
         }
      }
      p.divide(n);
   }
   
   
   /**
    * The weight is the product of the per-axis weights, so it is zero whenever either axis
    * distance is exactly 2.
    */
   private double getWeight(final double dx, final double dy) {
      return getWeight(dx)*getWeight(dy);
   }
   
   private double getWeight(final double d) {
      return MathUtils.gauss(d, 0, var)-min;
   }
   
   
   /**
    * Picks the mode on roundness in the same way as getPosition.
    */
   public E3DMesh getMesh(int columns, int rows) {
      return (this.roundness>0) ? getRoundMesh(columns, rows) : getFlatMesh(columns, rows);
   }
   
   /**
    * Samples a columns × rows grid evenly, with the first and last samples on the patch edges; for
    * example, columns 5 gives x = 0, 0.25, 0.5, 0.75, 1. With a count of 1 the divisor becomes 0,
    * so the coordinate is 0/0 = NaN.
    */
   public E3DMesh getRoundMesh(int columns, int rows) {
      E3DMesh mesh= new E3DMesh(columns, rows);
      columns-= 1;
      rows-= 1;
      for (int y= 0; y<=rows; y++) {
         for (int x= 0; x<=columns; x++) {
            E3DMeshPoint p= new E3DMeshPoint();
            double x2= (double)x/columns;
            double y2= (double)y/rows;
            getRoundPosition(x2, y2, p);
            mesh.set(x, y, p);
         }
      }
      
      mesh.setAll(this.getColor());
      mesh.setAll(this.getMaterial());
      return mesh;
   }
   
   /**
    * Uses the same sampling grid as getRoundMesh, but each point is a bilinear blend of the
    * corners.
    */
   public E3DMesh getFlatMesh(int columns, int rows) {
      E3DMesh mesh= new E3DMesh(columns, rows);
      columns-= 1;
      rows-= 1;
      for (int y= 0; y<=rows; y++) {
         for (int x= 0; x<=columns; x++) {
            E3DMeshPoint p= new E3DMeshPoint();
            double x2= (double)x/columns;
            double y2= (double)y/rows;
            getFlatPosition(x2, y2, p);
            mesh.set(x, y, p);
         }
      }
      
      mesh.setAll(this.getColor());
      mesh.setAll(this.getMaterial());
      return mesh;
   }
   
}

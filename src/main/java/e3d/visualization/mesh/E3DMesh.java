/*
 * A width-by-height grid of E3DMeshPoint values held in the Matrix2D base, with bulk operations
 * over the points. These scale or warp positions, compute an axis-aligned bounding box, assign one
 * color or material, sample colors from a texture, and derive normals from neighbouring points.
 * scale, warp and enclose walk the flat values array of width*height entries, while the setAll
 * methods, colorize and createNormals go through get(x,y). createNormals has to run after the
 * positions are final, because it reads them.
 */
package e3d.visualization.mesh;

import e3d.euclidean.E3DVector;
import e3d.utils.ArrayFactory;
import e3d.utils.ObjectFactory;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

@SuppressWarnings("serial")
public class E3DMesh extends Matrix2D<E3DMeshPoint> implements java.lang.Cloneable {
  /**
   * Fallback color that colorize applies when it is given no texture.
   */
  public static final E3DColor DEFAULT_COLOR = new E3DColor(255,255,255,255);

  /**
   * Passes null where the sized constructor passes ObjectFactory.MESHPOINT.
   */
  public E3DMesh() {
    super(ArrayFactory.MESHPOINT, null);
  }
  public E3DMesh(int width, int height) {
    super(width, height, ArrayFactory.MESHPOINT, ObjectFactory.MESHPOINT);
  }
  public E3DMesh(final E3DMesh mesh) {
    super(mesh);
  }

  @Override
  public E3DMesh clone() {
    return new E3DMesh(this);
  }

  /**
   * Unlike setAll, there is no null check here, so each of the width*height slots must hold a
   * point.
   */
  public void scale(final double factor) {
    for(int i=0; i<width*height; i++)
      values[i].multiplicate(factor);
  }
  /**
   * Same loop as scale, but it passes a vector to multiplicate instead of a single factor.
   */
  public void warp(final E3DVector vector) {
    for(int i=0; i<width*height; i++)
      values[i].multiplicate(vector);
  }
  /**
   * Seeds the box with the first point and then widens it per axis. Example: points (1,5,0) and
   * (3,2,0) give x 1..3, y 2..5, z 0..0. A mesh with width or height 0 returns null.
   */
  public E3DBoundingBox enclose() {
    if(width * height > 0) {
      E3DBoundingBox box = new E3DBoundingBox();
      box.x0 = box.x1 = values[0].x;
      box.y0 = box.y1 = values[0].y;
      box.z0 = box.z1 = values[0].z;
      for(int i=1; i<width * height; i++) {
        box.x0 = Math.min(box.x0, values[i].x);
        box.x1 = Math.max(box.x1, values[i].x);
        box.y0 = Math.min(box.y0, values[i].y);
        box.y1 = Math.max(box.y1, values[i].y);
        box.z0 = Math.min(box.z0, values[i].z);
        box.z1 = Math.max(box.z1, values[i].z);
      }
      return box;
    } else
      return null;
  }

  public void setAll(final java.awt.Color color) {
    final int rgb = color.getRGB();
    for(int y=0; y<height(); y++)
      for(int x=0; x<width(); x++) {
        E3DMeshPoint point = get(x,y);
        if(point != null)
          point.setColor(rgb);
      }
  }
  public void setAll(final E3DMaterial material) {
    for(int y=0; y<height(); y++)
      for(int x=0; x<width(); x++) {
        E3DMeshPoint point = get(x,y);
        if(point != null)
          point.setMaterial(material);
      }
  }
  /**
   * Maps the whole texture onto the mesh.
   */
  public void colorize(final E3DImage texture) {
    colorize(texture, 0,0,1,1);
  }
  /**
   * x0, y0, w and h are fractions of the texture. Example: a mesh 4 wide, x0 0, w 1 and a texture
   * 100 wide put column 3 at floor(0.75*100)=75, so the last column never reaches the right edge.
   * Samples outside the texture are skipped, and those points keep their old color.
   */
  public void colorize(final E3DImage texture, final double x0,final double y0,
                       final double w,final double h) {
    if(texture != null) {
      for(int c=0; c<width; c++)
        for(int r=0; r<height; r++) {
          final int x = (int)Math.floor((x0 + c / (double)width * w) * texture.getWidth());
          final int y = (int)Math.floor((y0 + r / (double)height * h) * texture.getHeight());
          if(x>=0  &&  x<texture.getWidth()  &&  y>=0  &&  y<texture.getHeight())
            get(c,r).setColor(texture.getRGB(x,y));
        }
    } else
      setAll(DEFAULT_COLOR);
  }
  /**
   * Interior points take the cross product of two differences from the upper-left neighbour: to
   * the upper-right one and to the lower-right one. Edge points then reuse the normal object of
   * their inner neighbour, so they share it by reference.
   */
  public void createNormals() {
    for(int y=1; y<height-1; y++)
      for(int x=1; x<width-1; x++) {
        final E3DVector a = get(x-1, y-1);
        final E3DVector b = get(x+1, y-1);
        final E3DVector c = get(x+1, y+1);
        get(x,y).setNormal(a.diff(b).crossProduct(a.diff(c)));
      }
    // With height 2 or less there is no interior row to copy from, so the top row gets zero
    // vectors.
    if(height <= 2)
      for(int x=1, y=0; x<width-1; x++)
        get(x,y).setNormal(new E3DVector());
    else
      for(int x=1, y=0; x<width-1; x++)
        get(x,y).setNormal(get(x, y+1).normal());
    if(height <= 2)
      for(int x=1, y=height-1; x<width-1; x++)
        get(x,y).setNormal(new E3DVector());
    else
      for(int x=1, y=height-1; x<width-1; x++)
        get(x,y).setNormal(get(x, y-1).normal());
    // The column passes cover the full height, corners included, so they must follow the row
    // passes. Corners copy from column 1 or width-2, whose edge rows are set by then.
    if(width <= 2)
      for(int y=0, x=0; y<height; y++)
        get(x,y).setNormal(new E3DVector());
    else
      for(int y=0, x=0; y<height; y++)
        get(x,y).setNormal(get(x+1, y).normal());
    if(width <= 2)
      for(int y=0, x=width-1; y<height; y++)
        get(x,y).setNormal(new E3DVector());
    else
      for(int y=0, x=width-1; y<height; y++)
        get(x,y).setNormal(get(x-1, y).normal());
  }
}

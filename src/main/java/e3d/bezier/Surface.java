/*
 * Sets the common contract, implemented by PointHood and PointMesh, for a surface with appearance
 * settings, size and bounds queries, a transformed copy and resampling into an E3DMesh.
 */
package e3d.bezier;

import e3d.euclidean.transformations.E3DTransformation;
import e3d.texture.E3DTextureFile;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DMaterial;

import java.awt.Color;

public interface Surface {
   
   /**
    * The implementations shown return a new surface and leave the receiver unchanged.
    */
   public Surface transformed(E3DTransformation t);
   
   public boolean isValid();
   
   public Color getColor();
   
   public void setColor(Color color);
   
   public E3DMaterial getMaterial();
   
   public void setMaterial(E3DMaterial material);
   
   public E3DTextureFile getTexture();
   
   public void setTexture(E3DTextureFile texture);
   
   public double getRoundness();
   
   public void setRoundness(double roundness);
   
   
   
   public double getWidth();
   
   public double getHeight();
   
   
   public E3DBoundingBox getBounds();
   
   /**
    * Widens the given box rather than resetting it, so one box can collect the bounds of several
    * surfaces.
    */
   public void getBounds(E3DBoundingBox box);
   
   
   /**
    * columns and rows are the sample counts along each axis, with samples on both edges.
    */
   public E3DMesh getMesh(int columns, int rows);
   
   
}

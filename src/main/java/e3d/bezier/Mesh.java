/*
 * Holds a two-dimensional grid of VectorType entries, inherited from Matrix2D, together with the
 * settings a surface is drawn with: color, material, texture and roundness. Subclasses choose the
 * entry type through the ArrayFactory they pass to the constructors. The copy constructor carries
 * these settings over from the source mesh.
 */
package e3d.bezier;

import e3d.texture.E3DTextureFile;
import e3d.utils.ArrayFactory;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.awt.Color;

@SuppressWarnings("unchecked")
public abstract class Mesh<VectorType> extends Matrix2D<VectorType> implements Cloneable {
   
   
   /**
    * Defaults to opaque white, while material and texture start as null until they are set.
    */
   protected Color color= new Color(255, 255, 255);
   protected E3DMaterial material;
   protected E3DTextureFile texture;
   /**
    * Starts at 1 and is only stored here; PointMesh overrides setRoundness to recompute its
    * weighting terms from it.
    */
   protected double roundness= 1;
   
   
   public Mesh(ArrayFactory<VectorType> arrayFactory) {
      super(arrayFactory, null);
   }
   
   public Mesh(int width, int height, ArrayFactory<VectorType> arrayFactory) {
      super(width, height, arrayFactory, null);
   }
   
   
   /**
    * Field initializers run after super(mesh), so the appearance settings are copied from the
    * source here. PointMesh sets roundness from the source afterwards.
    */
   public Mesh(Mesh<VectorType> mesh) {
      super(mesh);
      // These are reference assignments, so the new mesh shares the source's Color, material and
      // texture objects.
      this.color= mesh.color;
      this.material= mesh.material;
      this.texture= mesh.texture;
      this.roundness= mesh.roundness;
   }
   
   
   public Color getColor() {
      return color;
   }
   
   public void setColor(final Color color) {
      this.color= color;
   }
   
   public E3DMaterial getMaterial() {
      return material;
   }
   
   public void setMaterial(final E3DMaterial material) {
      this.material= material;
   }
   
   public E3DTextureFile getTexture() {
      return texture;
   }
   
   public void setTexture(final E3DTextureFile texture) {
      this.texture= texture;
   }
   
   public double getRoundness() {
      return roundness;
   }
   
   public void setRoundness(final double roundness) {
      this.roundness= roundness;
   }
   
}

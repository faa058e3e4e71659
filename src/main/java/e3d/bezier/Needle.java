/*
 * Represents a point paired with a normal, built on E3DTangent, whose equality is by identity and
 * which carries an id that defaults to its point and is copied along with it.
 */
package e3d.bezier;

import e3d.euclidean.E3DTangent;
import e3d.euclidean.E3DVector;

@SuppressWarnings("EqualsAndHashcode")
public class Needle extends E3DTangent {
   
   public Object id;
   
   
   public Needle() {
      super(new Position(), new E3DVector());
      // id refers to the same Position object as point.
      id= point;
   }
   
   public Needle(E3DVector point, E3DVector normal) {
      super(point, normal);
      id= point;
   }
   
   public Needle(Needle tangent) {
      super(tangent);
      id= tangent.id;
   }
   
   @Override
   public Needle clone()  {
      return new Needle(this);
   }
   
   @Override
   public boolean equals(Object object) {
      // Two needles with equal point and normal still differ unless they are the same instance, in
      // line with hashCode using objectHashCode.
      if (this==object) return true;
      return false;
   }
   
   @Override
   public int hashCode() {
      return super.objectHashCode();
   }
   
}

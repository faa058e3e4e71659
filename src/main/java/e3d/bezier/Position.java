package e3d.bezier;

import e3d.euclidean.E3DVector;

/**
 * Class that models a point in euclidian space.
 * 
 */
@SuppressWarnings("EqualsAndHashcode")
public class Position extends E3DVector {
   
   
   /**
    * Creates a point at location 0,0,0
    */
   public Position() {
   }
   
   /**
    * Creates a point by scaling a direction by length <u>length</u>.
    * @param point
    * @param length
    */
   public Position(final E3DVector point, final double length) {
      super();
      set(point, length);
   }
   
   /**
    * Creates a point at location <u>x, y, z</u>.
    * @param x x location
    * @param y y location
    * @param z z location
    */
   public Position(double x, double y, double z) {
      super(x, y, z);
   }
   
   /**
    * Creates a point by copying the location of <u>point</u>.
    * @param point point to copy location from
    */
   public Position(Position point) {
      // Copies coordinates only. The new point is a distinct instance, so it never equals the
      // source.
      super(point);
   }
   
   /**
    * Creates a point by copying the location of <u>point</u>.
    * @param point point to copy location from
    */
   public Position(E3DVector point) {
      super(point);
   }
   
   
   /**
    * These overrides keep copies made through the E3DVector clone methods typed as Position.
    */
   @Override
   public Position clone() {
      return new Position(this);
   }
   
   @Override
   public Position clone(double x, double y, double z) {
      return new Position(x, y, z);
   }
   
   @Override
   public Position clone(double length) {
      return new Position(this, length);
   }
   
   
   /**
    * Tests whether the objects are the same instance.
    */
   @Override
   public boolean equals(Object object) {
      if (this==object) return true;
      return false;
   }
   
   
   /**
    * Matches the identity equals, so Positions at equal coordinates remain distinct keys.
    * PointHood.Neighbor equality inherits this.
    */
   @Override
   public int hashCode() {
      return super.objectHashCode();
   }
   
   
}

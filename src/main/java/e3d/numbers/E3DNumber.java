/*
 * Declares the arithmetic and geometric contract that ComplexNumber fulfils. The void methods
 * change the receiver in place, while sum, diff, product, quotient and the function methods return
 * a new number. ComplexNumber casts every E3DNumber argument to ComplexNumber, so callers must
 * pass that same type or get a ClassCastException.
 */
package e3d.numbers;

import e3d.euclidean.E3DVector;

/********************************************************************************
 *                                                                              *
 * <E3DNUMBER>                                                              *
 *                                                                              *
 * An interface for all kind of complex numbers that should be considered as a  *
 * unit of real and imaginary values which work as geometric elements, for      *
 * example elements in a triangle                                               *
 *                                                                              *
 ********************************************************************************/

public interface E3DNumber extends Cloneable
{
    public boolean isValid();

    public E3DNumber clone();

    public E3DNumber origin();

    public void set(E3DNumber n);

    public void set(double n);

    public void setAll(double v);

    /**
     * ComplexNumber writes the real part to x and the imaginary part to y, and sets z to 0.
     */
    public void put(E3DVector v);

    public double length();

    public double dist(E3DNumber n);

    public double squaredLength();

    public double squaredDist(E3DNumber n);

    public void mean(E3DNumber a, E3DNumber b);

    /**
     * ComplexNumber returns four numbers, one step of distance down and up along each axis;
     * positiveNeighbors and negativeNeighbors each return one of those pairs.
     */
    public E3DNumber[] neighbors(double distance);

    public E3DNumber[] positiveNeighbors(double distance);

    public E3DNumber[] negativeNeighbors(double distance);

    public void plus(E3DNumber n);

    public void plus(double n);

    public void minus(E3DNumber n);

    public void minus(double n);

    public void times(E3DNumber n);

    public void times(double n);

    /**
     * ComplexNumber computes the argument times the receiver, which gives the same value as times.
     */
    public void semit(E3DNumber n);

    public void divide(E3DNumber n);

    public void divide(double n);

    public E3DNumber sum(E3DNumber n);

    public E3DNumber sum(double n);

    public E3DNumber diff(E3DNumber n);

    public E3DNumber diff(double n);

    public E3DNumber product(E3DNumber n);

    public E3DNumber product(double n);

    public E3DNumber quotient(E3DNumber n);

    public E3DNumber quotient(double n);

    public E3DNumber power(E3DNumber n);

    public E3DNumber power(double n);

    public E3DNumber squareRoot();

    public E3DNumber sinus();

    public E3DNumber cosinus();

    public E3DNumber exponent();

    public E3DNumber logarithmNaturalis();

    public double angle(E3DNumber n);
    /**
     * ComplexNumber divides the dot product by both lengths, so a zero-length number gives NaN.
     */
    public double cosinus(E3DNumber n);
    /**
     * ComplexNumber reflects the receiver across the line perpendicular to the argument; a
     * receiver already perpendicular to it stays unchanged.
     */
    public void mirror(E3DNumber n);

} // end of interface E3DNumber

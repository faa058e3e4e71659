package e3d.numbers;

import e3d.euclidean.E3DVector;

/********************************************************************************
 *                                                                              *
 * <COMPLEXNUMBER>                                                              *
 *                                                                              *
 * class representing a complex number: (re + im * i)                           *
 *                                                                              *
 ********************************************************************************/

public class ComplexNumber implements E3DNumber
{
    /**
     * r is the real part and i the imaginary part. Both are public and mutable, so everyone
     * holding the same instance sees a change; copy with clone or the copy constructor first.
     */
    public double r;
    public double i;

    public ComplexNumber()
    {
        set(0.0,0.0);
    }

    public ComplexNumber(double re)
    {
        set( re );
    }

    public ComplexNumber(ComplexNumber cn)
    {
        set( cn );
    }

    public ComplexNumber(double re, double im)
    {
        set( re, im );
    }

    public ComplexNumber clone()
    {
        return new ComplexNumber(this);
    }

    public ComplexNumber origin()
    {
        return new ComplexNumber(0.0,0.0);
    }

    public boolean isValid()
    {
        // Only NaN is rejected; infinite parts still count as valid.
        return !Double.isNaN(r) && !Double.isNaN(i);
    }

    public void set(double re)
    {
        r = re;
        i = 0.0;
    }

    public void set(E3DNumber cn)
    {
        // Throws ClassCastException for any E3DNumber that is not a ComplexNumber. The same cast
        // applies in every method that takes an E3DNumber.
        ComplexNumber n = (ComplexNumber)cn;
        r = n.r;
        i = n.i;
    }


    public void set(double re,double im)
    {
        r = re;
        i = im;
    }

    public void setAll(double xyz)
    {
        r = xyz;
        i = xyz;
    }


       //writes this complex number into the given vector
    public void put(E3DVector v)
    {
        // z is always cleared, so the vector lies in the xy plane.
        v.x = r;
        v.y = i;
        v.z = 0.0;
    }


        //true if this complex number IS real, no imaginary part
    public boolean isReal()
    {
        // Exact comparison, so a tiny rounding residue in i makes the number non-real.
        if( i == 0.0 ) return true;
        return false;
    }


        //returns the real part of this complex number
    public double real()
    {
        return r;
    }


        //returns the imaginary part of this complex number
    public double imaginary()
    {
        return i;
    }


      //the length is defined as the square root of the sum of the squares of the length of the real parats and the imaginary part
      //it is also called the "absolute" for complex numbers
    public double length()
    {
        return Math.sqrt( r*r + i*i );
    }


    public double dist(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        return Math.sqrt( (r-n.r)*(r-n.r) + (i-n.i)*(i-n.i) );
    }


    public double squaredLength()
    {
        return r*r + i*i;
    }


    public double squaredDist(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        return (r-n.r)*(r-n.r) + (i-n.i)*(i-n.i);
    }


    public void mean(E3DNumber a, E3DNumber b)
    {
        // Both halves are computed before set writes, so a or b may be this itself.
        ComplexNumber u = (ComplexNumber)a;
        ComplexNumber v = (ComplexNumber)b;
        set( (u.r + v.r)/2.0, (u.i + v.i)/2.0 );
    }


    public E3DNumber[] neighbors(double distance)
    {
        // Order is -r, +r, -i, +i. positiveNeighbors and negativeNeighbors return the matching
        // halves in the same axis order.
        return new E3DNumber[]
        {
            new ComplexNumber(r-distance,i),
            new ComplexNumber(r+distance,i),
            new ComplexNumber(r,i-distance),
            new ComplexNumber(r,i+distance),
        };
    }


    public E3DNumber[] positiveNeighbors(double distance)
    {
        return new E3DNumber[]
        {
            new ComplexNumber(r+distance,i),
            new ComplexNumber(r,i+distance),
        };
    }


    public E3DNumber[] negativeNeighbors(double distance)
    {
        return new E3DNumber[]
        {
            new ComplexNumber(r-distance,i),
            new ComplexNumber(r,i-distance),
        };
    }


    public void mirror(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        // Reflects this across the line through the origin perpendicular to n, as this -
        // 2(this·n)/|n|² n. Example: (3,4) mirrored by (1,0) gives u = -6 and the result (-3,4). A
        // zero dot product means the point already lies on that line. A zero n also gives a zero
        // dot product, so it is skipped without dividing by zero.
        double u = n.r*r + n.i*i;
        if( u != 0.0 )
        {
            u = -2.0 * u / n.squaredLength();
            r += u * n.r;
            i += u * n.i;
        }
    }


      //angle of 2 vectors
    public double angle(E3DNumber cn)
    {
        // Math.acos returns NaN if rounding pushes the cosine past ±1.
        return Math.acos( cosinus(cn) );
    }


     //you can use this for testing purposes... the cosinus should be 0 if the vectors are perpendicular
    public double cosinus(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        double u = n.r*r + n.i*i;
        // A zero length on either side gives NaN or infinity.
        return u / (length() * n.length());
    }


    public void plus(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        set( r + n.r , i + n.i );
    }


    public void plus(double v)
    {
        set( r + v , i );
    }


    public void minus(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        set( r - n.r , i - n.i );
    }


    public void minus(double v)
    {
        set( r - v , i );
    }


    //       (a + b*i) * (c + d*i) = a*c + a*d*i + b*c*i + b*d*i*i
    //                             = a*c - b*d + (a*d + b*c)*i
    public void times(E3DNumber cn)
    {
        // Both parts are computed from the old values before set writes, so n may be this.
        // Example: (1,1) times itself gives (0,2).
        ComplexNumber n = (ComplexNumber)cn;
        set( r*n.r - i*n.i, r*n.i + i*n.r );
    }


    public void times(double v)
    {
        set( r*v, i*v );
    }


    public void semit(E3DNumber cn)
    {
        // Same product with the operands written as n * this; for complex numbers the result
        // equals times.
        ComplexNumber n = (ComplexNumber)cn;
        set( n.r*r - n.i*i, n.r*i + n.i*r );
    }


    public void divide(E3DNumber cn)
    {
        // Dividing by zero gives NaN parts through reciprocal.
        times( ((ComplexNumber)cn).reciprocal() );
    }


    public void divide(double v)
    {
        // v = 0 yields infinite or NaN parts.
        times( 1.0/v );
    }


    public ComplexNumber sum(E3DNumber n)
    {
        // Works on a copy, so this is left unchanged; the same holds for the other sum, diff,
        // product and quotient methods.
        ComplexNumber c = new ComplexNumber(this);
        c.plus(n);
        return c;
    }


    public ComplexNumber sum(double n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.plus(n);
        return c;
    }


    public ComplexNumber diff(E3DNumber n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.minus(n);
        return c;
    }


    public ComplexNumber diff(double n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.minus(n);
        return c;
    }


    public ComplexNumber product(E3DNumber n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.times(n);
        return c;
    }


    public ComplexNumber product(double n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.times(n);
        return c;
    }


    public ComplexNumber quotient(E3DNumber cn)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.divide(cn);
        return c;
    }


    public ComplexNumber quotient(double n)
    {
        ComplexNumber c = new ComplexNumber(this);
        c.divide(n);
        return c;
    }


    public boolean equals(Object o)
    {
        if( this == o ) return true;
        if( !(o instanceof ComplexNumber) ) return false;
        // NaN parts never compare equal, so an invalid number equals only the same reference.
        if( real() == ((ComplexNumber)o).real() && imaginary() == ((ComplexNumber)o).imaginary() ) return true;
        return false;
    }


    public int hashCode()
    {
        // Adding 0.0 maps -0.0 to 0.0, matching equals, which treats them as equal.
        return Double.valueOf(r + 0.0).hashCode() + Double.valueOf(i + 0.0).hashCode();
    }


      //returns the "absolute" of a complex number
    public double absolute()
    {
        return length();
    }


     //angle of a complex number, in radian
     //multiply this by (180 / PI) to get another angle in degree
    public double argument()
    {
        // Range is (-π, π]; the origin gives 0.
        return Math.atan2( i , r );
    }


     //phase of a complex number, in radian
    public double phase()
    {
        return argument();
    }


    //returns the complex conjugate of this complex number
    public ComplexNumber conjugate()
    {
        return new ComplexNumber(r,-i);
    }


      //(a+b*i)^-1 = (a - b*i) / (a*a + b*b)
    public ComplexNumber reciprocal()
    {
        double u = r*r + i*i;
        // Zero gives 0/0, so both parts become NaN. Example: (3,4) has u = 25 and gives (0.12,
        // -0.16).
        return new ComplexNumber( r/u , -(i/u) );
    }


      //sinus is defined as sin(r)cosh(i) + cos(r)sinh(i) * i
    public ComplexNumber sinus()
    {
        return new ComplexNumber( Math.sin(r)*Math.cosh(i) , Math.cos(r)*Math.sinh(i) );
    }


      //sinus hyperbolicus is defined as sinh(r)cos(i) + cosh(r)sin(i) * i
    public ComplexNumber sinusHyperbolicus()
    {
        return new ComplexNumber( Math.sinh(r)*Math.cos(i) , Math.cosh(r)*Math.sin(i) );
    }


      //cosinus is defined as cos(r)cosh(i) + -[ sin(r)sinh(i) ] * i
    public ComplexNumber cosinus()
    {
        return new ComplexNumber( Math.cos(r)*Math.cosh(i) , -(Math.sin(r)*Math.sinh(i)) );
    }


      //cosinus hyperbolicus is defined as cosh(r)cos(i) + sinh(r)sin(i) * i
    public ComplexNumber cosinusHyperbolicus()
    {
        return new ComplexNumber( Math.cosh(r)*Math.cos(i) , Math.sinh(r)*Math.sin(i) );
    }


      //tangent is defined as sin(2r) / [cos(2r)+cosh(2i)] + sinh(2i) / [cos(2r)+cosh(2i)] * i
    public ComplexNumber tangent()
    {
        // At a pole t is zero and the parts become infinite. For large |i| both sinh and cosh
        // overflow, and the imaginary part becomes NaN.
        double t = Math.cos(2.0*r) + Math.cosh(2.0*i);
        return new ComplexNumber( Math.sin(2.0*r) / t , Math.sinh(2.0*i) / t );
    }


      //tangent hyperbolicus is defined as sinh(2r) / [cosh(2r)+cos(2i)] + sin(2i) / [cosh(2r)+cos(2i)] * i
    public ComplexNumber tangentHyperbolicus()
    {
        double t = Math.cosh(2.0*r) + Math.cos(2.0*i);
        return new ComplexNumber( Math.sinh(2.0*r) / t , Math.sin(2.0*i) / t );
    }


      //cotangent is defined as sin(2r) / [cosh(2i)-cos(2r)] + -{ sinh(2i) / [cosh(2i)-cos(2r)] } * i
    public ComplexNumber cotangent()
    {
        double t = Math.cosh(2.0*i) - Math.cos(2.0*r);
        return new ComplexNumber( Math.sin(2.0*r) / t , -(Math.sinh(2.0*i) / t) );
    }


      //cotangent hyperbolicus is defined as sinh(2r) / [cosh(2r)-cos(2i)] + -{ sin(2i) / [cosh(2r)-cos(2i)] } * i
    public ComplexNumber cotangentHyperbolicus()
    {
        double t = Math.cosh(2.0*r) - Math.cos(2.0*i);
        return new ComplexNumber( Math.sinh(2.0*r) / t , -(Math.sin(2.0*i) / t) );
    }


      //exponent is defined as e^r*cos(i) real part, and e^r*sin(i) for imaginary part
    public ComplexNumber exponent()
    {
        double t = Math.exp(r);
        return new ComplexNumber( t * Math.cos(i) , t * Math.sin(i) );
    }


      //natural logarithm is defined as ln(absolute) + angle * i
    public ComplexNumber logarithmNaturalis()
    {
        // Principal branch with the imaginary part in (-π, π]; zero gives a real part of
        // -Infinity.
        return new ComplexNumber( Math.log( absolute() ) , argument() );
    }


      //you can calculate complicated expressions such as
      //
      //    (1+i)^(5+6*i)
      //
      //    roots of complex numbers
      //
      //    n-th power of complex numbers
      //
      //    logarithms of complex numbers
    public ComplexNumber power(E3DNumber cn)
    {
        ComplexNumber n = (ComplexNumber)cn;
        // Computed as e^(n·ln this) on the principal branch, so only one of possibly several
        // values is returned. A zero base gives NaN parts here.
        return new ComplexNumber( n.product(logarithmNaturalis()).exponent() );
    }


    public ComplexNumber power(double n)
    {
        // Example: i to the power 2 gives ln i = (0, π/2), doubled to (0, π), about (-1, 1.2e-16)
        // after rounding. For positive n a zero base yields (0,0).
        return new ComplexNumber( logarithmNaturalis().product(n).exponent() );
    }


    public ComplexNumber squareRoot()
    {
        // Half the argument lies in (-π/2, π/2], so the principal root never has a negative real
        // part. Example: (-4,0) gives about (1.2e-16, 2).
        double t1 = argument() / 2.0;
        double s = Math.sqrt( absolute() );
        return new ComplexNumber( s*Math.cos(t1) , s*Math.sin(t1) );
    }


    public String toString()
    {
        // %g uses the default locale, so the decimal separator can differ between systems.
        return String.format("(%g, %g i)", r,i);
    }

} // end of ComplexNumber class

/*
 * Makes typed object arrays and per-element copies for generic code that cannot write new Value[n]
 * itself. Static helpers build arrays of one to three dimensions by reflection from a Class. Each
 * instance pairs create(n) with copy(value) for one element type. The boxed primitive, String and
 * J3D constants return the given reference from copy. The other constants return value.clone().
 */
package e3d.utils;

import e3d.bezier.Needle;
import e3d.bezier.PointMesh;
import e3d.bezier.Position;
import e3d.euclidean.E3DTangent;
import e3d.euclidean.E3DVector;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DPoint;
import e3d.visualization.mesh.E3DMeshPoint;

import java.lang.reflect.Array;

/**
 * A class for creating an array of objects
 *
 * @param <Value>
 */
public abstract class ArrayFactory<Value>
{
    /**
     * Create an array with n positions for the given class
     *
     * @param <T>
     * @param arrayClass
     * @param n
     * @return
     */
    public static <T> T[] createArray(Class<T> arrayClass, int n)
    {
        // Array.newInstance returns Object, so this cast is unchecked. The array's runtime
        // component type is arrayClass itself, so storing any other type throws
        // ArrayStoreException. All n slots start null, and a negative n throws
        // NegativeArraySizeException. A primitive class such as int.class yields an int[], which
        // fails the cast to an object array with ClassCastException.
        return (T[])Array.newInstance(arrayClass, n);
    }
    
    /**
     * Create a 2D array with n x m positions for the given class
     *
     * @param <T>
     * @param arrayClass
     * @param n
     * @param m
     * @return 
     */
    public static <T> T[][] createArray2D(Class<T> arrayClass, int n, int m)
    {
        // Passing both dimensions allocates every row as well. For example,
        // createArray2D(String.class, 2, 3) gives two rows of three null slots, not an array whose
        // rows are null.
        return (T[][])Array.newInstance(arrayClass, n, m);
    }
    
    /**
     * Create a 3D array with n x m x o positions for the given class
     *
     * @param <T>
     * @param arrayClass
     * @param n
     * @param m
     * @param o
     * @return 
     */
    public static <T> T[][][] createArray3D(Class<T> arrayClass, int n, int m, int o)
    {
        // All n*m*o slots exist and start null. For example, sizes 2, 3 and 4 give 24 null slots
        // spread over six inner arrays.
        return (T[][][])Array.newInstance(arrayClass, n, m, o);
    }
    
    /**
     * Create an array with n positions of a given type
     *
     * @param n
     * @return
     */
    public abstract Value[] create(int n);
    
    /**
     * Return a copy of an object
     *
     * @param value
     */
    public abstract Value copy(Value value);
    
    public static final ArrayFactory<Integer> INTEGER = new ArrayFactory<Integer>()
    {
        @Override
        public Integer[] create(int n)
        {
            // Slots start null; create does not fill them.
            return new Integer[n];
        }

        @Override
        public Integer copy(Integer value)
        {
            // Integer is immutable, so returning the same reference serves as a copy, and a null
            // value is passed through unchanged.
            return value;
        }
    };
    
    public static final ArrayFactory<Long> LONG = new ArrayFactory<Long>()
    {
        @Override
        public Long[] create(int n)
        {
            return new Long[n];
        }

        @Override
        public Long copy(Long value)
        {
            return value;
        }
    };
    
    public static final ArrayFactory<Float> FLOAT = new ArrayFactory<Float>()
    {
        @Override
        public Float[] create(int n)
        {
            return new Float[n];
        }

        @Override
        public Float copy(Float value)
        {
            return value;
        }
    };
    
    public static final ArrayFactory<Double> DOUBLE = new ArrayFactory<Double>()
    {
        @Override
        public Double[] create(int n)
        {
            return new Double[n];
        }

        @Override
        public Double copy(Double value)
        {
            return value;
        }
    };
    
    public static final ArrayFactory<Boolean> BOOLEAN = new ArrayFactory<Boolean>()
    {
        @Override
        public Boolean[] create(int n)
        {
            return new Boolean[n];
        }

        @Override
        public Boolean copy(Boolean value)
        {
            return value;
        }
    };
    
    public static final ArrayFactory<String> STRING = new ArrayFactory<String>()
    {
        @Override
        public String[] create(int n)
        {
            return new String[n];
        }

        @Override
        public String copy(String value)
        {
            return value;
        }
    };
    
    /**
     * copy calls clone() on the value, so a null value throws NullPointerException, unlike the
     * boxed and String factories, which pass null through.
     */
    public static final ArrayFactory<E3DVector> VECTOR3D = new ArrayFactory<E3DVector>()
    {
        @Override
        public E3DVector[] create(int n)
        {
            return new E3DVector[n];
        }

        @Override
        public E3DVector copy(E3DVector value)
        {
            return value.clone();
        }
    };
    
    public static final ArrayFactory<E3DTangent> TANGENT = new ArrayFactory<E3DTangent>()
    {
        @Override
        public E3DTangent[] create(int n)
        {
            return new E3DTangent[n];
        }

        @Override
        public E3DTangent copy(E3DTangent value)
        {
            return value.clone();
        }
    };
    
    public static final ArrayFactory<E3DMeshPoint> MESHPOINT = new ArrayFactory<E3DMeshPoint>()
    {
        @Override
        public E3DMeshPoint[] create(int n)
        {
            return new E3DMeshPoint[n];
        }

        @Override
        public E3DMeshPoint copy(E3DMeshPoint value)
        {
            return value.clone();
        }
    };
    
    public static final ArrayFactory<Position> POSITION = new ArrayFactory<Position>()
    {
        @Override
        public Position[] create(int n)
        {
            return new Position[n];
        }

        @Override
        public Position copy(Position value)
        {
            return value.clone();
        }
    };
    
    public static final ArrayFactory<Needle> NEEDLE = new ArrayFactory<Needle>()
    {
        @Override
        public Needle[] create(int n)
        {
            return new Needle[n];
        }

        @Override
        public Needle copy(Needle value)
        {
            return value.clone();
        }
    };
    
    /**
     * copy returns the argument itself, so the result and the input are one object and changes
     * made through either are seen by both.
     */
    public static final ArrayFactory<J3DPoint> J3DPOINT = new ArrayFactory<J3DPoint>()
    {
        @Override
        public J3DPoint[] create(int n)
        {
            return new J3DPoint[n];
        }

        @Override
        public J3DPoint copy(J3DPoint value)
        {
            return value;
        }
    };
    
    public static final ArrayFactory<J3DNeedle> J3DNEEDLE = new ArrayFactory<J3DNeedle>()
    {
        @Override
        public J3DNeedle[] create(int n)
        {
            return new J3DNeedle[n];
        }

        @Override
        public J3DNeedle copy(J3DNeedle value)
        {
            return value;
        }
    };
    
    /**
     * Named MESH here, while ObjectFactory names its PointMesh constant TENSIONMESH; code that
     * pairs the two factories has to match them by type, not by name.
     */
    public static final ArrayFactory<PointMesh> MESH = new ArrayFactory<PointMesh>()
    {
        @Override
        public PointMesh[] create(int n)
        {
            return new PointMesh[n];
        }

        @Override
        public PointMesh copy(PointMesh value)
        {
            return value.clone();
        }
    };
}

/*
 * Supplies fresh default values per element type for generic code that cannot call new Value()
 * itself. Each constant overrides create(). The boxed numeric and Boolean constants return zero or
 * false through autoboxing. The object types call their no-argument constructor on each call, so
 * every call returns a separate instance.
 */
package e3d.utils;

import e3d.bezier.Needle;
import e3d.bezier.PointMesh;
import e3d.bezier.Position;
import e3d.euclidean.E3DTangent;
import e3d.euclidean.E3DVector;
import e3d.numbers.Quaternion;
import e3d.visualization.mesh.E3DMeshPoint;

/**
 * A class for creating objects
 *
 * @param <Value>
 */
public abstract class ObjectFactory<Value>
{
    /**
     * Return an object
     */
    public abstract Value create();

    public static final ObjectFactory<Integer> INTEGER = new ObjectFactory<Integer>()
    {
        @Override
        public Integer create()
        {
            // Autoboxing goes through Integer.valueOf, which caches small values, so repeated
            // calls return the same cached Integer. Because Integer is immutable, that shared
            // instance cannot be changed.
            return 0;
        }
    };

    public static final ObjectFactory<Long> LONG = new ObjectFactory<Long>()
    {
        @Override
        public Long create()
        {
            return 0L;
        }
    };

    public static final ObjectFactory<Float> FLOAT = new ObjectFactory<Float>()
    {
        @Override
        public Float create()
        {
            return 0f;
        }
    };

    public static final ObjectFactory<Double> DOUBLE = new ObjectFactory<Double>()
    {
        @Override
        public Double create()
        {
            // The cast makes the literal a double so it boxes to Double 0.0; a bare int 0 would
            // not autobox to Double.
            return (double)0;
        }
    };

    public static final ObjectFactory<Boolean> BOOLEAN = new ObjectFactory<Boolean>()
    {
        @Override
        public Boolean create()
        {
            // Boxes to the shared Boolean.FALSE constant.
            return false;
        }
    };

    public static final ObjectFactory<String> STRING = new ObjectFactory<String>()
    {
        @Override
        public String create()
        {
            return "";
        }
    };

    public static final ObjectFactory<Quaternion> QUATERNION = new ObjectFactory<Quaternion>()
    {
        @Override
        public Quaternion create()
        {
            // A new Quaternion is created on each call, so a caller can change it without
            // affecting other callers.
            return new Quaternion();
        }
    };

    public static final ObjectFactory<E3DVector> VECTOR3D = new ObjectFactory<E3DVector>()
    {
        @Override
        public E3DVector create()
        {
            return new E3DVector();
        }
    };

    public static final ObjectFactory<E3DTangent> TANGENT = new ObjectFactory<E3DTangent>()
    {
        @Override
        public E3DTangent create()
        {
            return new E3DTangent();
        }
    };
    
    public static final ObjectFactory<Position> POSITION = new ObjectFactory<Position>()
    {
        @Override
        public Position create()
        {
            return new Position();
        }
    };
    
    public static final ObjectFactory<Needle> NEEDLE = new ObjectFactory<Needle>()
    {
        @Override
        public Needle create()
        {
            return new Needle();
        }
    };

    public static final ObjectFactory<E3DMeshPoint> MESHPOINT = new ObjectFactory<E3DMeshPoint>()
    {
        @Override
        public E3DMeshPoint create()
        {
            return new E3DMeshPoint();
        }
    };

	/**
	 * Named TENSIONMESH, yet it produces a PointMesh, like ArrayFactory.MESH.
	 */
	public static final ObjectFactory<PointMesh> TENSIONMESH = new ObjectFactory<PointMesh>()
	{
		@Override
		public PointMesh create()
		{
			return new PointMesh();
		}
	};

}

package e3d.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for counting <br>
 * Generic type X is the object to be counted
 *
 * @param <X>
 */
public class Counter<X> extends HashMap<X, Long>
{
	private static final long serialVersionUID = 1L;

    public Counter()
    {
        super();
    }

    public Counter(int initialCapacity)
    {
        super(initialCapacity);
    }
	 
	public Counter(Counter<X> copyMe)
	{
		super(copyMe);
	}
    
    /**
     * Counts how often the given object has been counted
     * @param x
     * @return the count that has been set for object x
     */
    public long count(X x)
    {
        // An absent key counts as zero, never null.
        Long n = get(x);
        if(n == null)
            return 0;
        else
            return n;
    }
	
	public void setCount(X x, long t)
	{
		put(x, t);
	}

	/**
	 * Stores t only if x is absent or t is smaller. setMax mirrors this.
	 */
	public void setMin(X x, long t)
	{
		Long count = get(x);
		if(count == null || t < count)
			setCount(x, t);
	}
	
	public void setMax(X x, long t)
	{
		Long count = get(x);
		if(count == null || t > count)
			setCount(x, t);
	}
    
    /**
     * Decrement the count for the given object by 1
     * @param x
     * @return the new count
     */
    public long decrement(X x)
    {
        return increment(x, -1);
    }

    /**
     * Increment the count for the given object by +1
     * @param x
     * @return the new count
     */
    public long increment(X x)
    {
        return increment(x, 1);
    }
    
    /**
     * Decrement the count for the given object by t
     * @param x
     * @param t
     * @return the new count
     */
    public long decrement(X x, long t)
    {
        return increment(x, -t);
    }

    /**
     * Increment the count for the given object by t
     * @param x
     * @param t
     * @return the new count
     */
    public long increment(X x, long t)
    {
        Long n = get(x);
        // An absent key starts at t, so decrementing an unseen key gives -t. Long sums wrap
        // silently on overflow.
        Long m = (n == null ? t : n+t);
        put(x, m);
        return m;
    }

    public Long removeAll(X x)
    {
        return super.remove(x);
    }

    /**
     * Adds all counts of the given Counter (with multiplicity 1)
     * @param counter
     */
    public void add(Counter<X> counter)
    {
        // Keys missing here are added with the other counter's count.
        for(Map.Entry<X,Long> entry : counter.entrySet())
            increment(entry.getKey(), entry.getValue());
    }

    /**
     * Adds counts from the given counter with a multiplicity of t
     * @param counter
     * @param t
     */
    public void add(Counter<X> counter, long t)
    {
        for(Map.Entry<X, Long> entry : counter.entrySet())
            increment(entry.getKey(), entry.getValue()*t);
    }
	
	/**
	 * Multiply all counts with the given factor
	 * @param t
	 */
	public void multiply(long t)
	{
		// put on an existing key is not a structural change, so it does not break this entrySet
		// iteration.
		for(Map.Entry<X,Long> entry : entrySet())
			setCount(entry.getKey(), entry.getValue()*t);
	}
    
    @Override
    public String toString()
    {
        StringBuffer string = new StringBuffer("COUNTER:\n");

        for(X x : keySet())
        {
            string.append("  "+cut(x.toString())+": "+count(x)+"x\n");
        }

        return new String(string);
    }

    private String cut(String x)
    {
        // A 40-character key becomes its first 27 characters plus "...", 30 in total.
        if(x.length() <= 30)
            return x;
        else
            return x.substring(0, 27)+"...";
    }
}

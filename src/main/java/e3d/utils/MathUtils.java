package e3d.utils;

/**
 * Small numeric helpers used all over the project
 */
public class MathUtils
{
	/**
	 * The Gaussian density at x with the mean mu and the variance var
	 */
	public static double gauss(double x, double mu, double var)
	{
		return Math.exp(-(x - mu) * (x - mu) / (2 * var)) / Math.sqrt(2 * Math.PI * var);
	}

	/**
	 * a/b as double, 0 when b is 0
	 */
	public static double div0(int a, int b)
	{
		return b == 0 ? 0 : (double)a / b;
	}

	public static double max(double... values)
	{
		double max = Double.NEGATIVE_INFINITY;
		for(double v : values)
			max = Math.max(max, v);
		return max;
	}

	public static double min(double... values)
	{
		double min = Double.POSITIVE_INFINITY;
		for(double v : values)
			min = Math.min(min, v);
		return min;
	}

	public static int maxInt(int... values)
	{
		int max = Integer.MIN_VALUE;
		for(int v : values)
			max = Math.max(max, v);
		return max;
	}

	public static int minInt(int... values)
	{
		int min = Integer.MAX_VALUE;
		for(int v : values)
			min = Math.min(min, v);
		return min;
	}

	/**
	 * The largest absolute value
	 */
	public static double absMax(double... values)
	{
		double max = 0;
		for(double v : values)
			max = Math.max(max, Math.abs(v));
		return max;
	}

	public static double square(double x)
	{
		return x * x;
	}

	/**
	 * The index of the value with the smallest absolute value
	 */
	public static int minAbsIndex(double[] values)
	{
		int index = 0;
		for(int i = 1; i < values.length; i++)
			if(Math.abs(values[i]) < Math.abs(values[index]))
				index = i;
		return index;
	}

	public static int signum(double x)
	{
		return (int)Math.signum(x);
	}
}

package e3d.utils;

/**
 * Small array helpers
 */
public class ArrayUtils
{
	/**
	 * The element at index, or dflt when the array is null or the index out of range
	 */
	public static <T> T get(T[] array, int index, T dflt)
	{
		return array == null || index < 0 || index >= array.length ? dflt : array[index];
	}

	/**
	 * The index of the first element in which a and b differ, that is the length of their common
	 * prefix
	 */
	public static int getFirstDifference(Object[] a, Object[] b)
	{
		int i = 0;
		while(i < a.length && i < b.length && a[i].equals(b[i]))
			i++;
		return i;
	}
}

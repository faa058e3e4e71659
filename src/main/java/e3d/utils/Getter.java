package e3d.utils;

/**
 * An interface class to get an object from somewhere
 *
 * @param <O>
 */
public interface Getter<O>
{
	/**
	 * May return a new or shared object; this interface fixes neither.
	 */
	public O get();
}

/*
 * Reports whether the current thread is interrupted, without clearing the flag.
 */
package e3d.utils;

public class TaskUtils
{
	public static boolean isInterrupted()
	{
		return Thread.currentThread().isInterrupted();
	}
}

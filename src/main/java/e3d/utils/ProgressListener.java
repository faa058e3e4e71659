package e3d.utils;

/** An interface class for notifying user about the progress of a program */
public interface ProgressListener
{
	/**
	 * Initialize a progress which has to run n steps <br>
	 * May just get called once before done
	 *
	 * @param steps
	 * @param message may be null
	 */
	public void init(int steps, String message);

	/**
	 * Notify progress listener: step i is done. <br>
	 * <br>
	 * E.g. done(0, "initializing") <br>
	 * done(1, "starting the computation") <br>
	 * done(2, "computing") <br>
	 * ...
	 * done(i, message of step) <br>
	 * ...
	 * done(N, "finished") <br>
	 *
	 * @param i
	 * @param message
	 */
	public void done(int i, String message);

	/**
	 * Return the step which is reported currently as done <br>
	 * Last done step should be 1 step less than the number of steps to
	 * perform
	 *
	 * @return
	 */
	public int done();

	/**
	 * Get the number of steps this progress has to report <br>
	 * In the end, we have to have reached step steps()-1 to notify 100%
	 *
	 * @return
	 */
	public int steps();
	
	/**
	 * The work is done. Cleanup and finishing (user notification) tasks are performed here
	 */
	public void finish();
}

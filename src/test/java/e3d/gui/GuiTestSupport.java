package e3d.gui;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a GUI under test as the program does: its constructor (which ends in the SWT loop) on a
 * thread of its own, behind the licence, as a user who accepted it before (the acceptance file in
 * a user.home of the tests' own).
 * To get hold of the GUI object, a test creates an anonymous subclass whose override of a method
 * that the E3DGUI constructor calls (e.g. hasLoadItem) stores <code>this</code> in {@link #gui}.
 */
public class GuiTestSupport
{
	/** The GUI under test, stored by the test's subclass */
	public static volatile E3DGUI gui;

	private static Thread thread;

	/**
	 * Starts the GUI that create makes and waits until its window is open
	 */
	public static Display start(Runnable create) throws Exception
	{
		File home = Files.createTempDirectory("e3d-home").toFile();
		new File(home, ".e3d").mkdir();
		Files.write(new File(home, ".e3d/agreement").toPath(), "agreed".getBytes());
		System.setProperty("user.home", home.getPath());
		gui = null;
		final AtomicReference<Display> display = new AtomicReference<>();
		thread = new Thread(() -> {
			try
			{
				create.run();
			}
			finally
			{
				display.set(Display.getCurrent());
				if(Display.getCurrent() != null)
					Display.getCurrent().dispose();
			}
		});
		thread.start();
		for(int i = 0; i < 600; i++)
		{
			Display d = Display.findDisplay(thread);
			if(d != null && gui != null && call(d, () -> d.getShells().length > 0 && d.getShells()[0].isVisible()))
				return d;
			Thread.sleep(100);
		}
		throw new AssertionError("the window did not open");
	}

	/**
	 * Runs job on the display's thread and returns its result
	 */
	public static <T> T call(Display display, Callable<T> job)
	{
		final AtomicReference<T> result = new AtomicReference<>();
		final AtomicReference<Exception> error = new AtomicReference<>();
		display.syncExec(() -> {
			try
			{
				result.set(job.call());
			}
			catch(Exception exception)
			{
				error.set(exception);
			}
		});
		if(error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	/**
	 * Waits until done holds, checking on the display's thread
	 */
	public static void waitFor(Display display, Callable<Boolean> done, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while(!call(display, done))
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Runs job (which opens a file dialog) on the display's thread and answers the dialog with
	 * Return, taking the file it proposes, until done holds
	 */
	public static void confirmDialog(Display display, Runnable job, Callable<Boolean> done) throws Exception
	{
		display.asyncExec(job);
		for(int i = 0; i < 40 && !call(display, done); i++)
		{
			Thread.sleep(500);
			for(int type : new int[] {SWT.KeyDown, SWT.KeyUp})
			{
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.CR;
				key.character = SWT.CR;
				display.post(key);
			}
		}
	}

	/**
	 * Closes the window as a user does and waits for the GUI's thread to end
	 */
	public static void close(Display display) throws Exception
	{
		display.asyncExec(() -> {
			for(Shell shell : display.getShells())
				shell.close();
		});
		thread.join(30000);
	}
}

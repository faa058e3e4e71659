package e3d.gui;

import e3d.gui.icons.Icons;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DCoolBar;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.E3DLicenseWindow;
import e3d.gui.utils.E3DMenu;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageAWT;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract graphical user interface based on SWT.
 */
public abstract class E3DGUI {

	/** A future handle of the currently running calculation thread. */
	protected volatile Future<?> future=null;

	/** A runnable calculation task that will be executed as soon as the current one is terminated. */
	protected volatile Runnable next=null;

	/** If a task has begun its work and not yet left it. Guarded by sync. */
	protected boolean taskRunning=false;

	/** GUI thread sync object. */
	protected final Object sync=new Object();

	/** SWT Display. */
	protected final Display display;

	/** Main window. */
	protected final Shell shell;

	/** Menu bar. */
	protected final E3DMenu menu;

	/** Cool bar. */
	protected final E3DCoolBar coolBar;

	/** Runs calculation thread. */
	protected final ExecutorService executorService=Executors.newCachedThreadPool();

	/**
	 * Sets up standard properties of the main window and menu.
	 */
	public E3DGUI() {
		// display
		display=new Display(); 

		// show license window
		final E3DLicenseWindow licenseWindow=new E3DLicenseWindow();
		// Declining the license ends the program here, before any shell is built, so the GUI
		// never opens.
		if (!licenseWindow.open(display)) {
			System.exit(0);
		}

		// shell
		shell=new Shell(display);
		Icons.setIcons(shell); // icons

		// square layout for coolbar and workspace
		GridLayout layout=new GridLayout(1,false);
		// Zero margins and spacing let the cool bar and the workspace fill the shell edge to edge.
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		shell.setLayout(layout);

		// menu
		menu=new E3DMenu(shell,this);

		// cool bar
		coolBar=new E3DCoolBar(shell,this);

		// Closing the window goes through exit(), which also shuts down the executor.
		shell.addShellListener(new ShellListener() {

			public void shellActivated(ShellEvent e) {}

			public void shellClosed(ShellEvent e) {
				exit();
			}

			public void shellDeactivated(ShellEvent e) {}

			public void shellDeiconified(ShellEvent e) {}

			public void shellIconified(ShellEvent e) {}
		});
	}

	/**
	 * Lets the swt loop run until shell is disposed.
	 */
	protected void run() {
		// start the shell
		shell.open();

		// keep loop alive
		while (!shell.isDisposed()) {
			// An exception from one event is logged and the loop keeps running, so a failing
			// handler does not end the application.
			try {
				// readAndDispatch returns false when no event is pending, and the thread then
				// sleeps until the next one arrives.
				boolean sleep=!display.readAndDispatch();
				if (sleep) display.sleep();
			} catch (Exception exception) {
				System.err.println("ERROR: "+exception.getMessage());
				exception.printStackTrace();
			}
		}
	}

	/**
	 * If the GUI has a load item.
	 * @return has load item
	 */
	public abstract boolean hasLoadItem();
	
	/**
	 * If the GUI has a start item.
	 * @return has start item
	 */
	public abstract boolean isStartable();

	/**
	 * If the GUI needs an edit menu.
	 * @return has edit menu
	 */
	public abstract boolean hasEditMenu();

	/**
	 * If the GUI needs a view menu.
	 * @return has view menu
	 */
	public abstract boolean hasViewMenu();

	/**
	 * If the GUI needs an options menu.
	 * @return has options menu
	 */
	public abstract boolean hasOptionsMenu();

	/**
	 * True if filter should start "by itself" when some combo is changed.
	 * @param auto auto filtering
	 */
	public abstract void setAutomaticRestart(boolean auto);

	/**
	 * Setting for saving JPEG.
	 * @return jpeg quality
	 */
	public abstract float getJPGQuality();

	/**
	 * Clicked on load item in menu.
	 */
	public abstract void load();

	/**
	 * Clicked on save item in menu.
	 */
	public abstract void save();

	/**
	 * Clicked on start item in menu.
	 */
	public abstract void start();

	/**
	 * Submits the task at once when no task is at work. Otherwise the running task is cancelled
	 * and its finally block submits this one from next; a later call before then replaces next.
	 */
	protected void submitTask(Runnable task) {
		synchronized (sync) {
			if (future != null) {
				future.cancel(true);
			}
			if (taskRunning) {
				next = task;
			} else {
				future = executorService.submit(task);
			}
		}
	}

	/**
	 * Called first by every task. False for a task cancelled before it got here, which leaves
	 * its state to submitTask() or stop() and must return at once.
	 */
	protected boolean beginTask() {
		synchronized (sync) {
			if (Thread.currentThread().isInterrupted()) return false;
			taskRunning = true;
			return true;
		}
	}

	/**
	 * Clicked on stop item in menu.
	 * Drops a waiting task and cancels the running one.
	 */
	public void stop() {
		// next is dropped first, so the finally block of the cancelled task finds nothing to
		// submit.
		synchronized (sync) {
			if (next != null) {
				next = null;
			}
			if (future != null) {
				future.cancel(true);
			}
			// A task cancelled before it began never runs its finally block.
			if (!taskRunning) future = null;
		}
	}

	/**
	 * Clicked on help item in menu.
	 */
	public abstract void help();

	/**
	 * Clicked on about item in menu.
	 */
	public abstract void about();

	/**
	 * Shuts down the calculation threads and disposes the shell.
	 */
	public void exit() {
		try {
			// shutdown() refuses new tasks but lets a running one complete. A submit after it
			// throws RejectedExecutionException.
			executorService.shutdown();
			shell.dispose();
		} catch (Throwable t) {
		}
	}

	/**
	 * Undo; does nothing by default.
	 */
	public void undo() {
	}

	/**
	 * Redo; does nothing by default.
	 */
	public void redo() {
	}

	/**
	 * Copy; does nothing by default.
	 */
	public void copy() {
	}

	/**
	 * Cut; does nothing by default.
	 */
	public void cut() {
	}

	/**
	 * Paste; does nothing by default.
	 */
	public void paste() {
	}

	/**
	 * Delete; does nothing by default.
	 */
	public void delete() {
	}

	/**
	 * Saves an E3DImage in a file as PNG or JPG depending on the extension.
	 * If the format is not PNG or JPG an error message will be displayed.
	 * @param title title
	 * @param image image
	 * @param file file to write
	 * @return written file
	 */
	protected File saveImage(String title, E3DImage image, File file) {
		// A null image only produces a message, and the passed file is returned unchanged.
		if (image != null) {

			// show file dialog
			E3DFileDialog dialog = new E3DFileDialog(shell, title, SWT.SAVE,new File[]{file},
					new String[] {"PNG","JPG"},
					new String[] {"*.png;*.PNG","*.jpg;*.JPG;*.jpeg;*.JPEG"}
					);
			File[] selection = dialog.open();

			// user cancelling dialog?
			if (selection != null) {
				// The chosen file is returned even when writing failed, so the next dialog opens
				// at it.
				try {
					// write image
					String upperFileName = selection[0].getName().toUpperCase();
					// The format comes from the file name suffix in upper case, so "out.png" and
					// "OUT.Png" both give PNG. No dot is required, so any name ending in those
					// letters matches.
					if (upperFileName.endsWith("PNG")) {
						image.save(selection[0], E3DImage.Format.PNG);
					} else if (upperFileName.endsWith("JPG") || upperFileName.endsWith("JPEG")) {
						// JPEG is written through an AWT copy of the image, which takes its
						// quality from getJPGQuality().
						E3DImage awtImg = new E3DImageAWT(image,1);
						awtImg.setJPGQuality(getJPGQuality());
						awtImg.save(selection[0], E3DImage.Format.JPG);
					} else {
						MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msgBox.setText("Error Writing Image");
						msgBox.setMessage("Format not supported");
						msgBox.open();
					}
				} catch (Exception exception) {
					MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					msgBox.setText("Error Writing Image");
					msgBox.setMessage(exception.getMessage());
					msgBox.open();
				}
				// return file name for next file dialog to show
				return selection[0];
			}
		} else {
			MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("No Image");
			msgBox.setMessage("There is no image to save - create one first...");
			msgBox.open();
		}
		// return same file name
		return file;
	}

	/**
	 * Simple about window.
	 * @param name name
	 * @param version version
	 */
	protected void about(String name, String version) {
		MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		msgBox.setText("About "+name);
		msgBox.setMessage("Version: "+version+"\n"+
				"Author: Jane Doe\n"+
				"E-Mail: jane.doe@mail.example\n\n"+
				"THIS IS FREE SOFTWARE\n\n"+
		"ABSOLUTELY NO WARRENTY");
		msgBox.open();
	}

	/**
	 * Display "busy" if user wants to start a filter while another is still running.
	 */
	protected void showBusyMessage() {
		MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		msgBox.setText("Busy");
		msgBox.setMessage("Calculation is already running...");
		msgBox.open();
	}

	/**
	 * Display a "could not calculate" to the user.
	 * @param throwable the throwable
	 */
	public void showGeneralError(final Throwable throwable) {
		// syncExec blocks a calling worker thread until the dialog is closed. Called from the
		// display thread, it runs at once.
		display.syncExec(new Runnable() {
			public void run() {
				MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				msgBox.setText("Aborted");
				msgBox.setMessage("Error: "+throwable.getMessage());
				throwable.printStackTrace();
				msgBox.open();
			}
		});
	}

	/**
	 * Shows a warning in the GUI thread.
	 * @param msg message
	 */
	public void showWarning(final String msg) {
		// Blocks a calling worker thread until the dialog is closed, as in showGeneralError.
		display.syncExec(new Runnable() {
			public void run() {
				MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				msgBox.setText("Warning");
				msgBox.setMessage("Warning: "+msg);
				msgBox.open();
			}
		});
	}

	/**
	 * Display a "calculation aborted" to the user.
	 * @param exception the interruption that aborted the calculation
	 */
	protected void showInterruptedMessage(InterruptedException exception) {
		// The exception is not shown. The dialog always gives the same fixed text.
		display.syncExec(new Runnable() {
			public void run() {
				MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				msgBox.setText("Aborted");
				msgBox.setMessage("Calculation aborted - no result image has been created.");
				msgBox.open();
			}
		});
	}

	/**
	 * Redraws canvas of the given scrollable image.
	 * @param scrollableImage scrollable image to update
	 */
	protected void update(ScrollableImage scrollableImage) {
		// redraw
		scrollableImage.getCanvas().redraw();
	}

	/**
	 * Calls display thread and redraws canvas of the given scrollable image.
	 * @param scrollableImage scrollable image to update
	 */
	protected void updateFromOtherThread(final ScrollableImage scrollableImage) {
		// update must be done in display thread
		display.asyncExec(new Runnable() {
			// Redrawing must run on the display thread. asyncExec returns at once, so a caller
			// holding sync is not blocked by it.
			public void run() {
				update(scrollableImage);
			}
		});
	}
}

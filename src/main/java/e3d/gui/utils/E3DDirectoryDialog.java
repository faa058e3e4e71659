package e3d.gui.utils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps an SWT DirectoryDialog so callers get a File instead of a path string.
 */
public class E3DDirectoryDialog {
	/** The dialog */
	protected final DirectoryDialog dialog;
	
	/**
	 * Creates a new E3DDirectoryDialog class.
	 * @param shell The shell, from which the dialog is called, used for position calculation.
	 * @param name The name of the dialog.
	 * @param cwd The working/current directory.
	 */
	public E3DDirectoryDialog(Shell shell, String name, File cwd) {
		dialog = new DirectoryDialog(shell,SWT.NONE);
		// set working/current directory
		if (cwd != null)
			dialog.setFilterPath(cwd.getAbsolutePath());
		// set name
		dialog.setText(name);
	}

	/**
	 * Opens the dialog an returns the selected directory.
	 * @return The directory or <code>null</code> if no directory was selected (e.g. cancel).
	 */
	public File open() {
		String selection = dialog.open();
		// A null result means the dialog was cancelled.
		if (selection == null)
			return null;
		return new File(selection);
	}
	
}

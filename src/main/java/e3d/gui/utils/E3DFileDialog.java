package e3d.gui.utils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps an SWT FileDialog and returns File objects for every selected name.
 */
public class E3DFileDialog {
	/** The file dialog */
	protected final FileDialog dialog;
	
	/**
	 * Creates a new E3DFileDialog class.
	 * @param shell The shell, from which the dialog is called, used for position calculation.
	 * @param name The name of the dialog.
	 * @param type The type of the dialog.
	 * @param initial The initial filenames in this dialog.
	 * @param _extentionNames The extensions names to use.
	 * @param _extentions The extensions to use.
	 */
	public E3DFileDialog(Shell shell, String name, int type, File[] initial,
			final String _extentionNames[], final String _extentions[]) {
		// type is used as the SWT style, e.g. SWT.OPEN | SWT.MULTI. The overwrite prompt is only
		// switched on when SWT.SAVE is set.
		dialog = new FileDialog(shell,type);
		// set "overwrite" for SWT.saves
		if ((type & SWT.SAVE) != 0)
			dialog.setOverwrite(true);
		// set working/current directory and filename
		if (initial != null && initial.length > 0 && initial[0] != null) {
			dialog.setFilterPath(initial[0].getParent());
			dialog.setFileName(initial[0].getName());
		}
		// set extensions
		dialog.setFilterExtensions(_extentions);
		dialog.setFilterNames     (_extentionNames);
		// set name
		dialog.setText(name);
	}

	/**
	 * Opens the dialog an returns the selected filenames.
	 * @return A list to the files or <code>null</code> if no files were selected (e.g. cancel).
	 */
	public File[] open() {
		String selection = dialog.open();
		if (selection == null)
			return null;
		String fileNames[] = dialog.getFileNames();
		if (fileNames.length == 0)
			return null;
		File files[] = new File[fileNames.length];
		for (int i=0;i<files.length;i++)
			files[i] = new File(dialog.getFilterPath(),fileNames[i]);
		return files;
	}
	
}

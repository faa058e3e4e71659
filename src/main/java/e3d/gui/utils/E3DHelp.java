package e3d.gui.utils;

import e3d.gui.E3DGUI;

import java.io.File;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class E3DHelp {
	/**
	 * Create a new E3DHelp class and opens the specified file in the browser.
	 * @param display The display to use.
	 * @param title The title of this help window.
	 * @param page The page of the help file.
	 */
	public E3DHelp(Display display, String title, String page, E3DGUI gui) {
		// The page is resolved against the working directory, e.g. "intro" gives ./intro.html.
		// Failures go to gui.showGeneralError.
		try {
			// shows a help .html file
			if (!Program.launch(new File(".",page+".html").getAbsolutePath())) {
				gui.showGeneralError(new Exception("Could not open help page " + page + ".html"));
			}
		} catch (Exception e) {
			gui.showGeneralError(e);
		}
	}
}

package e3d.gui.utils;

import e3d.gui.groups.RadioButtonGroup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks once per user to accept the license. Acceptance is stored in a file under user.home, and a
 * later run skips the dialog while that file exists.
 */
public class E3DLicenseWindow {
	/** A string containing the license agreement */
	private static String LICENSE =
		"Copyright (c) 2009, Jane Doe\n" +
		"All rights reserved.\n" +
		"\n" +
		"Redistribution and use in source and binary forms,\n" +
		"with or without modification, are permitted provided\n" +
		"that the following conditions are met:\n" +
		"\n" +
		"* Redistributions of source code must retain the\n" +
		"  above copyright notice, this list of conditions\n" +
		"  and the following disclaimer.\n" +
		"* Redistributions in binary form must reproduce the\n" +
		"  above copyright notice, this list of conditions and\n" +
		"  the following disclaimer in the documentation and/or\n" +
		"  other materials provided with the distribution.\n" +
		"* The names of its contributors may not be used to\n" +
		"  endorse or promote products derived from this\n" +
		"  software without specific prior written permission.\n" +
		"\n" +
		"THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS\n" +
		"AND CONTRIBUTORS \"AS IS\" AND ANY EXPRESS OR IMPLIED\n" +
		"WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED\n" +
		"WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR\n" +
		"PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE COPYRIGHT\n" +
		"HOLDER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT,\n" +
		"INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES\n" +
		"(INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE\n" +
		"GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS\n" +
		"INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY,\n" +
		"WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING\n" +
		"NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE\n" +
		"OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH\n" +
		"DAMAGE.";
	/** <code>true</code> if the user agreed to the license agreement, otherwise <code>false</code> */
	protected boolean agreed = false;
	
	/**
	 * Returns true when the file already exists or the user agreed. The method blocks in its own
	 * event loop until the shell is disposed.
	 */
	public boolean open(Display display) { // the display to link this dialog to
		// check if the user has agreed already
		File agreement = new File(System.getProperty("user.home")+File.separator+".e3d/agreement");
		// if file exists, then user has already agreement
		if (agreement.exists())
			return true;
		// create shell and set properties
		final Shell shell = new Shell(display);
		shell.setText("License Agreement");
		shell.setLayout(new GridLayout(1,false));
		shell.setSize(600,300);

		// add styled text
		StyledText text = new StyledText(shell, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.append(LICENSE);

		// radio button group which asks user to agree
		RadioButtonGroup agreeGroup = new RadioButtonGroup(
			shell,
			"Agreement",
			new String[]{
				"I do not agree",
				"I agree",
			},
			new String[2],
			0,-1,true,false
		);
		
		// button frame
		Composite buttonFrame = new Composite(shell, SWT.NONE);
		buttonFrame.setLayoutData(new GridData());
		buttonFrame.setLayout(new GridLayout(2,true));
		
		// cancel button
		Button cancelButton = new Button(buttonFrame, SWT.BORDER);
		cancelButton.setLayoutData(new GridData());
		cancelButton.setText("Cancel");

		// ok button
		final Button okButton = new Button(buttonFrame, SWT.BORDER);
		okButton.setLayoutData(new GridData());
		okButton.setEnabled(false);
		okButton.setText("Start E3D");

		// "I do not agree" -> disable "Ok"-button
		agreeGroup.addSelectionListener(0,new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				agreed = false;
				okButton.setEnabled(false);
			}
		});
		// "I do agree" -> enable "Ok"-button
		agreeGroup.addSelectionListener(1,new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				agreed = true;
				okButton.setEnabled(true);
			}
		});
		
		// close dialog when "Cancel" is pressed
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) { }
			public void widgetSelected(SelectionEvent e) {
				agreed = false;
				shell.close();
				shell.dispose();
			}
		});
		// close dialog when "Ok" is pressed
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) { }
			public void widgetSelected(SelectionEvent e) {
				shell.close();
				shell.dispose();
			}
		});

		// open de window
		shell.open();

		// run the event loop as long as the window is open
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				// wait until there new events
				display.sleep();

		// write file
		boolean ok = true;
		if (agreed) {
			// mkdir creates only the last directory level, so user.home must already exist.
			if (!agreement.getParentFile().exists()) {
				if (!agreement.getParentFile().mkdir())
					ok = false;
			}
			if (ok) {
				// write file if user agreed
				try {
					// false means overwrite, not append.
					BufferedWriter out = new BufferedWriter(new FileWriter(agreement,false));
					out.write("User "+System.getProperty("user.name")+" has agreed to the following conditions:\n\n");
					out.write(LICENSE);
					out.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		// Only reached with ok false after the user agreed. The result still reports agreement, so
		// the program goes on even though nothing was saved and the dialog appears again next
		// time.
		if (!ok) {
			// the license shell is already disposed, so a new parent is needed
			Shell msgShell = new Shell(display);
			MessageBox msgBox = new MessageBox(msgShell,SWT.OK | SWT.ICON_ERROR);
			msgBox.setText("Could not save file: '"+agreement.getAbsolutePath()+"'");
			msgBox.open();
			msgShell.dispose();
		}

		return agreed;
	}
}

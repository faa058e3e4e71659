package e3d.gui.utils;

import e3d.gui.E3DGUI;
import e3d.gui.icons.Icons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The icon bar of the main window, with up to three CoolItems: run controls (only when
 * gui.isStartable()), load and save, and help.
 */
public class E3DCoolBar {
	/** The iconbar shown in the main window */
	protected final CoolBar coolBar;
	/** The button used to call gui.start() */
	protected final Label startButton;
	/** The button used to call gui.stop() */
	protected final Label stopButton;
	/** The button used to toggle automatic restart by calling gui.setAutomaticRestart(...) */
	protected final ToggleButton autoButton;
	/** The button used to call gui.load() */
	protected final Label loadButton;
	/** The button used to call gui.save() */
	protected final Label saveButton;
	
	/** The parent's Display */
	protected final Display display;
	
	//=========================================================================================================

	public E3DCoolBar(Composite parent, final E3DGUI gui) {
		display = parent.getDisplay();
		// create
		coolBar = new CoolBar(parent,SWT.NONE);
		coolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// first section, contains start, stop and automatic restart buttons
		if (gui.isStartable()) {
			Composite ctrlFrame = new Composite(coolBar,SWT.NONE);
			ctrlFrame.setLayout(new GridLayout(3,true));
			
			startButton = new IconButton(ctrlFrame,false,Icons.getSWTImage(display,"start.png"),Icons.getSWTImage(display,"start_focus.png"),Icons.getSWTImage(display,"start_pressed.png"),"Start").getButton();
			// Every button here acts on mouseDown, not on a completed click; the other two
			// callbacks stay empty.
			startButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					gui.start();
				}
				public void mouseUp(MouseEvent e) {
				}
			});
			
			stopButton = new IconButton(ctrlFrame,false,Icons.getSWTImage(display,"stop.png"),Icons.getSWTImage(display,"stop_focus.png"),Icons.getSWTImage(display,"stop_pressed.png"),"Stop").getButton();
			stopButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					gui.stop();
				}
				public void mouseUp(MouseEvent e) {
				}
			});

			autoButton = new ToggleButton(ctrlFrame,true,
					Icons.getSWTImage(display,"auto_disabled.png"),      Icons.getSWTImage(display,"auto_focus_disabled.png"),
					Icons.getSWTImage(display,"auto_enabled.png"),       Icons.getSWTImage(display,"auto_focus_enabled.png"),
					"Restart immediately after a value has changed",false);
			autoButton.getButton().addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					// Passes the toggle state read from the button when the mouse goes down.
					gui.setAutomaticRestart(autoButton.isOn());
				}
				public void mouseUp(MouseEvent e) {
				}
			});
			// The frame is packed before its size is read, so computeSize gets the frame's
			// preferred size. The file and help sections follow the same order.
			ctrlFrame.pack();
			
			Point ctrlSize = ctrlFrame.getSize();
			
			CoolItem ctrlItem = new CoolItem(coolBar,SWT.NONE);
			ctrlItem.setControl(ctrlFrame);
			ctrlItem.setSize(ctrlItem.computeSize(ctrlSize.x,ctrlSize.y));

		} else {
			// Final fields must be assigned on every path, so they are set to null here. setBusy
			// and setStartable use them unchecked and may only be called when the GUI is
			// startable.
			startButton = stopButton = null;
			autoButton = null;
		}

		// second section, contains load and save buttons
		Composite fileFrame = new Composite(coolBar,SWT.NONE);
		// The column count matches the button count: 2 with the load button, else 1 for save
		// alone.
		fileFrame.setLayout(new GridLayout(gui.hasLoadItem() ? 2 : 1,true));
		
		if (gui.hasLoadItem()) {
			loadButton = new IconButton(fileFrame,true,Icons.getSWTImage(display,"load.png"),Icons.getSWTImage(display,"load_focus.png"),Icons.getSWTImage(display,"load_pressed.png"),"Load").getButton();
			loadButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					gui.load();
				}
				public void mouseUp(MouseEvent e) {
				}
			});
		} else
			loadButton = null;
		
		saveButton = new IconButton(fileFrame,false,Icons.getSWTImage(display,"save.png"),Icons.getSWTImage(display,"save_focus.png"),Icons.getSWTImage(display,"save_pressed.png"),"Save").getButton();
		saveButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				gui.save();
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		fileFrame.pack();

		Point fileSize = fileFrame.getSize();
		
		CoolItem fileItem = new CoolItem(coolBar,SWT.NONE);
		fileItem.setControl(fileFrame);
		fileItem.setSize(fileItem.computeSize(fileSize.x,fileSize.y));

		Composite helpFrame = new Composite(coolBar,SWT.NONE);
		helpFrame.setLayout(new GridLayout(1,true));

		Label helpButton = new IconButton(helpFrame,true,Icons.getSWTImage(display,"help.png"),Icons.getSWTImage(display,"help_focus.png"),Icons.getSWTImage(display,"help_pressed.png"),"Help").getButton();
		helpButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				gui.help();
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		helpFrame.pack();
		
		Point helpSize = helpFrame.getSize();
		
		CoolItem helpItem = new CoolItem(coolBar,SWT.NONE);
		helpItem.setControl(helpFrame);
		helpItem.setSize(helpItem.computeSize(helpSize.x,helpSize.y));
	}
	
	//=========================================================================================================
	
	/**
	 * Sets the GUI's "busy" state.
	 * @param busy <code>true</code> when busy, otherwise <code>false</code>.
	 */
	public void setBusy(boolean busy) {
		startButton.setEnabled(!busy);
		stopButton.setEnabled(busy);
	}
	
	/**
	 * Sets busy state from another thread.
	 * @param busy <code>true</code> when busy, otherwise <code>false</code>.
	 */
	public void setBusyFromOtherThread(final boolean busy) {
		// asyncExec queues the call on the UI thread and returns at once. Widgets may only be
		// touched on that thread.
		display.asyncExec(new Runnable() {
			public void run() {
				setBusy(busy);
			}
		});
	}

	/**
	 * Sets if the save button is enabled.
	 * @param savable <code>true</code> if it is, otherwise <code>false</code>.
	 */
	public void setSavable(boolean savable) {
		saveButton.setEnabled(savable);
	}

	/**
	 * Sets if the model is startable, e.g. a model is loaded.
	 * @param startable <code>true</code> if it is, otherwise <code>false</code>.
	 */
	public void setStartable(boolean startable) {
		startButton.setEnabled(startable);
		// Stop is always disabled here; only setBusy(true) enables it.
		stopButton.setEnabled(false);
		autoButton.getButton().setEnabled(startable);
	}
}

/*
 * Builds one six-column row per entry for choosing files or a directory: a spare composite, an
 * optional enable check box, a label, a text field, a chooser button and another spare composite.
 * Each row's current selection lives in files, the one saved before unchecking in lastFiles, and
 * the box state in checked. Rows with filter names show a read-only text and open a directory
 * dialog when read is null, or a load or save file dialog otherwise; rows without filter names let
 * the path be typed. Choosing from a dialog or toggling the box updates these arrays and calls
 * edited then finished on every listener.
 */
package e3d.gui.groups;

import e3d.gui.icons.Icons;
import e3d.gui.utils.E3DDirectoryDialog;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileGroup extends WidgetGroup {

	/**
	 * Field 0: Checked
	 */
	public static final int FIELD_ENABLED = 0;
	/**
	 * Field 1: Filename
	 */
	public static final int FIELD_FILE = 1;
	
	
	protected final Label[] buttons;
	protected final Composite[] leftGenericSections, rightGenericSections;
	protected final Text[] texts;
	protected final File[][] files, lastFiles;
	protected final boolean[] checked;
	protected final Button[] checkButtons;
	
	
	/**
	 * All array arguments are indexed by row and need files.length entries. A null read selects a
	 * directory row, a null useCheckBox means the row has no check box, and a null filterNames
	 * means a typed path instead of a chooser button.
	 */
	public FileGroup(Composite parent, String title, String[] labels,
			String[] toolTips, File[][] files, String[][] filterNames, String[][] extensions, Boolean[] read,
			Boolean[] multi, Boolean[] useCheckBox, int labelWidth, int textWidth, boolean grabExcessH, boolean grabExcessV) {
		super(parent, title, 6, grabExcessH, grabExcessV);
		
		// The field and the constructor parameter are the same array, so the listeners below that
		// write files[i] change the field.
		this.files = files;
		this.lastFiles = new File[files.length][];
		this.checked = new boolean[files.length];
		buttons = new Label[files.length];
		checkButtons = new Button[files.length];
		texts = new Text[files.length];
		leftGenericSections = new Composite[files.length];
		rightGenericSections = new Composite[files.length];
		
		Display display = parent.getDisplay();
		
		for(int index=0; index<files.length; index++) {
			final int i = index;
			lastFiles[i] = files[i];
			boolean directory = read[i] == null;
			boolean chooser = (filterNames[i] != null);
			
			leftGenericSections[i] = SWTUtils.space(group);
			
			boolean enabled = true;
			if(useCheckBox[i] != null) {
				enabled = useCheckBox[i];
				checkButtons[i] = new Button(group, SWT.CHECK);
				checkButtons[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
				checkButtons[i].setSelection(enabled);
				checked[i] = enabled;
				// Unchecking saves the current files to lastFiles and clears files so getFiles
				// returns null; checking restores them. The chooser button is enabled only while
				// the box is ticked.
				checkButtons[i].addSelectionListener(new SelectionListener() {			
					
					@Override
					public void widgetSelected(SelectionEvent arg0) {
						buttons[i].setEnabled(checkButtons[i].getSelection());
						texts[i].update();
						buttons[i].update();
						checkButtons[i].update();
						
						if(checkButtons[i].getSelection()) {
							FileGroup.this.files[i] = lastFiles[i];
							checked[i] = true;
						} else {
							lastFiles[i] = FileGroup.this.files[i];
							FileGroup.this.files[i] = null;
							checked[i] = false;
						}
						
						for(WidgetGroupEditedListener w: listeners) {
							w.edited(getThis(), i, FIELD_ENABLED);
							w.finished(getThis(), i, FIELD_ENABLED);
						}
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent arg0) {}
				});
			} else {
				// Fills the check box column so the label stays in the third column.
				SWTUtils.space(group);
			}				
			
			Label textLabel = new Label(group, SWT.RIGHT);
			textLabel.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 5, 0, labelWidth, -1, false, false));
			textLabel.setText(labels[i]);
			if(toolTips[i] != null) textLabel.setToolTipText(toolTips[i]);
			texts[i] = new Text(group, SWT.BORDER | SWT.CENTER);
			texts[i].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 5, 0, textWidth, -1, true, false));
			setText(i, files[i]);
			
			if(! chooser) {
				buttons[i] = null;
				// Empty composite holding the fifth column, where a chooser button would otherwise
				// sit.
				Composite c = new Composite(group, SWT.NONE);
				c.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, 1, 1, false, false));
				texts[i].setEnabled(true);
				
				// A typed path becomes a one-element array, and text that is blank after trimming
				// sets the row to null. Typing does not notify listeners or update lastFiles.
				texts[i].addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent arg0) {
						String txt = texts[i].getText().trim();						
						FileGroup.this.files[i] = txt.isEmpty() ? null : new File [] { new File(txt) };
					}
				});
			} else {
				
				texts[i].setEnabled(false);
				buttons[i] = new IconButton(group, true,
						Icons.getSWTImage(display, "choose.png"),
						Icons.getSWTImage(display, "choose_focus.png"),
						Icons.getSWTImage(display, "choose_pressed.png"),
						"Open File").getButton();
				buttons[i].setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));
				buttons[i].setEnabled(enabled);
				
				if(directory) {
					buttons[i].addMouseListener(new MouseAdapter() {
						
						@Override
						public void mouseDown(MouseEvent arg0) {
							// Directory chooser.
							E3DDirectoryDialog fd = new E3DDirectoryDialog(parent.getShell(), "Directory", files[i] == null ? null : files[i][0]);
							File file = fd.open();
							if(file != null) {
								File[] selected = new File[] { file };
								setText(i, selected);
								files[i] = selected;
								lastFiles[i] = files[i];
								setChanged(true);
								for(WidgetGroupEditedListener w: listeners) {
									w.edited(getThis(), i, FIELD_FILE);
									w.finished(getThis(), i, FIELD_FILE);
								}
							}
							texts[i].update();
						}				
					});
				} else {
					buttons[i].addMouseListener(new MouseAdapter() {
						
						@Override
						public void mouseDown(MouseEvent arg0) {
							// File chooser.
							E3DFileDialog fd =
									new E3DFileDialog(parent.getShell(),
											read[i] ? "Load" : "Save",
											(read[i] ? SWT.OPEN : SWT.SAVE)
													| (multi[i] ? SWT.MULTI : 0),
											files[i], filterNames[i], extensions[i]);
							// A null result means the dialog was cancelled; then the row and
							// listeners are left untouched and only the text is redrawn.
							File[] selected = fd.open();
							if(selected != null) {
								setText(i, selected);
								files[i] = selected;
								lastFiles[i] = files[i];
								setChanged(true);
								for(WidgetGroupEditedListener w: listeners) {
									w.edited(getThis(), i, FIELD_FILE);
									w.finished(getThis(), i, FIELD_FILE);
								}
							}
							texts[i].update();
						}				
					});
				}
			}
			
			rightGenericSections[i] = SWTUtils.space(group);
		}
		
		
	}
	
	
	
	
	
	/**
	 * Clears the field and appends absolute paths separated by "; ", skipping null entries; for
	 * example {a, null, b} shows "a; b", and a null array leaves the field empty.
	 */
	private void setText(int i, File[] files) {
		texts[i].setText("");
		if(files != null) {
			String txt = "";
			for(File f: files) {
				if(f != null) {
					texts[i].append(txt + f.getAbsolutePath());
					txt = "; ";
				}
			}			
		}
	}
	
	public File[] getFiles(int index) {
		return files[index];
	}
	
	/**
	 * Returns the files saved when the row was last unchecked, or the latest chosen ones; at
	 * construction it holds the given files.
	 */
	public File[] getLastFiles(int index) {
		return lastFiles[index];
	}
	
	public boolean isChecked(int index) {
		return checked[index];
	}
	
	/**
	 * With enabled false, files[index] becomes null while the text still shows the given paths.
	 * As with the check box, lastFiles keeps the given files and isChecked follows enabled.
	 */
	public void setFiles(File[] files, boolean enabled, int index) {
		setText(index, files);
		if(checkButtons[index] != null) {
			checkButtons[index].setSelection(enabled);
			checkButtons[index].update();
			checked[index] = enabled;
		}
		buttons[index].setEnabled(enabled);
		buttons[index].update();
		this.files[index] = (enabled ? files : null);
		lastFiles[index] = files;
		texts[index].update();
	}
	
	
	public Composite getLeftGenericSection(int index) { return leftGenericSections[index]; }
	
	public Composite getRightGenericSection(int index) { return rightGenericSections[index]; }
}

/*
 * Builds one six-column row per entry for picking image files, loading each picked file into an
 * E3DImageSWT as soon as it is chosen. Each row has a spare composite, an optional enable check
 * box, a label, a read-only text, a chooser button and another spare composite. Loaded images live
 * in images, the ones saved before unchecking in lastImages, and the box state in checked. The
 * text lists the paths and marks those that failed to load. Choosing files or toggling the box
 * updates these arrays and calls edited then finished on every listener.
 */
package e3d.gui.groups;

import e3d.gui.icons.Icons;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.visualization.image.E3DImageSWT;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImageGroup extends WidgetGroup {
	
	/**
	 * Field 0: Checked
	 */
	public static final int FIELD_ENABLED = 0;
	/**
	 * Field 1: Filename
	 */
	public static final int FIELD_IMAGEFILE = 1;
	
	
	protected final Label[] buttons;
	protected final Composite[] leftGenericSections, rightGenericSections;
	protected final Text[] texts;
	protected final E3DImageSWT[][] images, lastImages;
	protected final boolean[] checked;
	protected final Button[] checkButtons;
	
	
	/**
	 * All array arguments are indexed by row with files.length entries; a null useCheckBox gives a
	 * row without a check box, and read and multi pick the load or save dialog and whether several
	 * files may be chosen.
	 */
	public ImageGroup(Composite parent, String title, String[] labels,
			String[] toolTips, File[][] files, String[][] filterNames, String[][] extensions, Boolean[] read,
			Boolean[] multi, Boolean[] useCheckBox, int labelWidth, int textWidth) {
		super(parent, title, 6, true, false);
		
		this.images = new E3DImageSWT[files.length][];
		this.lastImages = new E3DImageSWT[files.length][];
		this.checked = new boolean[files.length];
		buttons = new Label[files.length];
		checkButtons = new Button[files.length];
		texts = new Text[files.length];
		leftGenericSections = new Composite[files.length];
		rightGenericSections = new Composite[files.length];
		
		Display display = parent.getDisplay();
		
		for(int index=0; index<images.length; index++) {
			final int i = index;
			// images is still all null here, so this stores null; lastImages is set again once the
			// row's images are loaded.
			lastImages[i] = images[i];
			
			leftGenericSections[i] = SWTUtils.space(group);
			
			boolean enabled = true;
			if(useCheckBox[i] != null) {
				enabled = useCheckBox[i];
				checkButtons[i] = new Button(group, SWT.CHECK);
				checkButtons[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
				checkButtons[i].setSelection(enabled);
				checked[i] = enabled;
				// Unchecking moves the images into lastImages and nulls images so getImages
				// returns null; checking restores them, and the chooser button follows the box.
				checkButtons[i].addSelectionListener(new SelectionListener() {			
					
					@Override
					public void widgetSelected(SelectionEvent arg0) {
						buttons[i].setEnabled(checkButtons[i].getSelection());
						texts[i].update();
						buttons[i].update();
						checkButtons[i].update();
						
						if(checkButtons[i].getSelection()) {
							images[i] = lastImages[i];
							checked[i] = true;
						} else {
							lastImages[i] = images[i];
							images[i] = null;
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
				// Empty composite filling the check box column so the later widgets keep their
				// columns.
				Composite c = new Composite(group, SWT.NONE);
				c.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, 1, 1, false, false));
			}				
			
			Label textLabel = new Label(group, SWT.RIGHT);
			textLabel.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 5, 0, labelWidth, -1, false, false));
			textLabel.setText(labels[i]);
			if(toolTips[i] != null) textLabel.setToolTipText(toolTips[i]);
			texts[i] = new Text(group, SWT.BORDER | SWT.CENTER);
			texts[i].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 5, 0, textWidth, -1, true, false));
			texts[i].setEnabled(false);
			// Images must be loaded before setText, which reads images[i] to decide which paths to
			// mark as errors.
			setImages(i, files[i]);
			lastImages[i] = images[i];
			setText(i, files[i]);		
		
			// File chooser.		
			buttons[i] = new IconButton(group, true,
					Icons.getSWTImage(display, "choose.png"),
					Icons.getSWTImage(display, "choose_focus.png"),
					Icons.getSWTImage(display, "choose_pressed.png"),
					"Open File").getButton();
			buttons[i].setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));
			buttons[i].setEnabled(enabled);
			buttons[i].addMouseListener(new MouseListener() {
						
				@Override
				public void mouseUp(MouseEvent arg0) {}
				
				@Override
				public void mouseDown(MouseEvent arg0) {
					// File chooser.
					E3DFileDialog fd =
							new E3DFileDialog(parent.getShell(),
									read[i] ? "Load" : "Save",
									(read[i] ? SWT.OPEN : SWT.SAVE)
											| (multi[i] ? SWT.MULTI : 0),
									files[i], filterNames[i], extensions[i]);
					// Cancelling returns null and leaves the row unchanged. The dialog starts from
					// the constructor's files[i], not from later choices.
					File[] selected = fd.open();
					if(selected != null) {
						setImages(i, selected);
						setText(i, selected);
						lastImages[i] = images[i];
						setChanged(true);
						for(WidgetGroupEditedListener w: listeners) {
							w.edited(getThis(), i, FIELD_IMAGEFILE);
							w.finished(getThis(), i, FIELD_IMAGEFILE);
						}
					}
					texts[i].update();
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent arg0) {}
			});
			
			
			rightGenericSections[i] = SWTUtils.space(group);
		}
		
		
	}
	
	/**
	 * Loads one image per file into a new array of the same length; a file that throws while
	 * loading leaves null in its slot, and a null files array sets the row to null.
	 */
	private void setImages(int i, File[] files) {
		if(files != null) {
			images[i] = new E3DImageSWT[files.length];
			for(int j=0; j<files.length; j++) {
				try {
					images[i][j] = new E3DImageSWT(files[j]);
				} catch(Exception e) {
					images[i][j] = null;
				}
			}
		} else images[i] = null;
	}
	
	/**
	 * Joins absolute paths with "; ", wrapping each one whose image is missing as "[ERROR: path]";
	 * for example two files where only the second fails show "p1; [ERROR: p2]".
	 */
	private void setText(int i, File[] files) {
		texts[i].setText("");
		if(files != null) {
			String txt = "";
			for(int j=0; j<files.length; j++) {
				if(images[i] == null || images[i][j] == null) texts[i].append(txt + "[ERROR: " + files[j].getAbsolutePath() + "]");
				else texts[i].append(txt + files[j].getAbsolutePath());
				txt = "; ";
			}			
		}
	}
	
	public E3DImageSWT[] getImages(int index) {
		return images[index];
	}
	
	public E3DImageSWT[] getLastImages(int index) {
		return lastImages[index];
	}
	
	public boolean isChecked(int index) {
		return checked[index];
	}
	
	/**
	 * Updates the box, checked and the button's enabled state, then loads the images and refreshes
	 * the text, in that order. Unlike the check box listener, it leaves the loaded images in place
	 * even when enabled is false.
	 */
	public void setImages(File[] files, boolean enabled, int index) throws Exception {
		if(checkButtons[index] != null) {
			checkButtons[index].setSelection(enabled);
			checkButtons[index].update();
			checked[index] = enabled;
		}
		buttons[index].setEnabled(enabled);
		buttons[index].update();
		texts[index].update();
		setImages(index, files);
		lastImages[index] = images[index];
		setText(index, files);
	}
	
	
	public Composite getLeftGenericSection(int index) { return leftGenericSections[index]; }
	
	public Composite getRightGenericSection(int index) { return rightGenericSections[index]; }

}

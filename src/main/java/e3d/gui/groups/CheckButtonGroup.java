/*
 * Builds a two-column group of check boxes, each followed by a label, and keeps each box's state
 * in a boolean array indexed by row. The selected array is the caller's selection array itself, so
 * state changes are written into it. Clicking a box, or releasing the mouse over its label, copies
 * the box's current selection into that array. It then marks the group changed and calls edited
 * then finished on every registered listener with the row index and FIELD_CHECK.
 */
package e3d.gui.groups;

import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckButtonGroup extends WidgetGroup {

	/**
	 * Field 0: Checked
	 */
	public static final int FIELD_CHECK = 0;
	
	protected final Label[] labels;
	protected final Button[] checkButtons;
	protected final boolean[] selected;
	
	/**
	 * labelContents and toolTipTexts need at least selection.length entries; a null toolTipTexts
	 * entry leaves that label without a tool tip.
	 */
	public CheckButtonGroup(Composite parent, String title, String[] labelContents, String[] toolTipTexts, boolean[] selection, int textWidth, boolean grabExcessH, boolean grabExcessV) {
		super(parent, title, 2, grabExcessH, grabExcessV);
		
		checkButtons = new Button[selection.length];
		labels = new Label[selection.length];		
		selected = selection;		
		
		for(int i=0; i<selected.length; i++) {
			final int index = i;
			checkButtons[i] = new Button(group, SWT.CHECK);
			checkButtons[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
			checkButtons[i].setSelection(selection[i]);
			
			labels[i] = new Label(group, SWT.LEFT);
			labels[i].setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 5, 0, textWidth, -1, false, false));
			labels[i].setText(labelContents[i]);
			if(toolTipTexts[i] != null) labels[i].setToolTipText(toolTipTexts[i]);
			
			
			checkButtons[i].addSelectionListener(new SelectionListener() {
			
				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {}
			
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					selected[index] = checkButtons[index].getSelection();
					setChanged(true);
					
					for(WidgetGroupEditedListener w: listeners) {
						w.edited(getThis(), index, FIELD_CHECK);
						w.finished(getThis(), index, FIELD_CHECK);
					}
				}
			});			
			
			// The label listener re-reads the box rather than changing it, so it reports the box's
			// current state to the listeners.
			labels[i].addMouseListener(new MouseListener() {
						
				@Override
				public void mouseUp(MouseEvent arg0) {
					selected[index] = checkButtons[index].getSelection();					
					setChanged(true);
					for(WidgetGroupEditedListener w: listeners) {
						w.edited(getThis(), index, FIELD_CHECK);
						w.finished(getThis(), index, FIELD_CHECK);
					}
				}
				
				@Override
				public void mouseDown(MouseEvent arg0) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent arg0) {}
			});
		}
	}	
	
	
	/**
	 * Adds l to the row's box, and also calls l.widgetSelected with a null event whenever the
	 * mouse is released over that row's label, so l must not rely on the event argument.
	 */
	public void addSelectionListener(int index, SelectionListener l) {
		checkButtons[index].addSelectionListener(l);
		labels[index].addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent arg0) {
				l.widgetSelected(null);
			}
			
			@Override
			public void mouseDown(MouseEvent arg0) {}
			
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {}
		});
	}
	
	
	public boolean isSelected(int index) {		
		return selected[index];
	}	
	
	public Button getCheckButton(int index) {
		return checkButtons[index];
	}	

}

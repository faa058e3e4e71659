/*
 * Lays out push buttons row by row in a grid with the given column count. Each press marks the
 * group changed and is reported to every listener as edited then finished, with the button's index
 * and FIELD_CHECK; no press state is stored.
 */
package e3d.gui.groups;

import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PushButtonGroup extends WidgetGroup {

	/**
	 * Field 0: Pressed
	 */
	public static final int FIELD_CHECK = 0;
	
	protected final Button[] pushButtons;
	
	public PushButtonGroup(Composite parent, String title, String[] labelContents, String[] toolTipTexts, int columns, int[] buttonDimensions, boolean grabExcessH, boolean grabExcessV) {
		super(parent, title, columns, grabExcessH, grabExcessV);

		pushButtons = new Button[labelContents.length];		
		
		for(int i=0; i<labelContents.length; i++) {
			final int index = i;
			// Width hints are per column: with 3 columns, button 4 sits in column 1 and gets
			// buttonDimensions[1], so buttonDimensions needs an entry for every column used.
			int column = i % columns;
			pushButtons[i] = new Button(group, SWT.PUSH);
			pushButtons[i].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, buttonDimensions[column], -1, true, false));
			pushButtons[i].setText(labelContents[i]);
			pushButtons[i].setToolTipText(toolTipTexts[i]);			
			
			pushButtons[i].addSelectionListener(new SelectionListener() {
			
				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {}
			
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					setChanged(true);
					
					for(WidgetGroupEditedListener w: listeners) {
						w.edited(getThis(), index, FIELD_CHECK);
						w.finished(getThis(), index, FIELD_CHECK);
					}
				}
			});				
		}
	}		
	
	
	public Button getPushButton(int index) {
		return pushButtons[index];
	}	

}

/*
 * Base for two-column groups where each row is a right-aligned label followed by a drop-down combo
 * that takes the remaining width; the group grows horizontally but not vertically.
 */
package e3d.gui.groups;

import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Group whose rows are labelled drop-down lists.
 */
public abstract class ComboGroup extends WidgetGroup {
		

	/**
	 * Constructor.
	 * @param parent Parent.
	 * @param title Title.
	 */
	public ComboGroup(Composite parent, String title) {
		super(parent, title, 2, true, false);
	}
	
	
	
	
	/**
	 * Adds one row and returns its empty combo for the caller to fill; labelWidth fixes the
	 * label's width hint.
	 */
	protected Combo dropDownList(String labelText, int labelWidth) {
		Label label = new Label(group, SWT.RIGHT);
		label.setText(labelText);
		label.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, labelWidth, -1, false, false));
		Combo combo = new Combo(group, SWT.DROP_DOWN);
		combo.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 5, 0, -1, -1, true, false));
		return combo;
	}

		
}

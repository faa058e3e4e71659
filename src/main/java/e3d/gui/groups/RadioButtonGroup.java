/*
 * Shows a single-choice list inside a WidgetGroup. Each entry is a radio button followed by its
 * label in the two-column grid, so one entry fills one row. Clicking the button or its label calls
 * select. select stores the index, sets every button's state, marks the group changed and sends
 * edited then finished to each listener. getSelected returns the stored index, which starts as the
 * constructor's selected argument.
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

public class RadioButtonGroup extends WidgetGroup {
	/**
	 * Field code given to listeners for a choice; a radio entry has only this one field.
	 */
	public static final int FIELD_CHECK = 0;

	protected final Label[] labels;
	protected final Button[] radioButtons;
	protected int selected;

	/**
	 * toolTips needs at least labels.length entries. If selected lies outside 0 to labels.length -
	 * 1, no button starts checked, yet getSelected returns that value until the user picks an
	 * entry.
	 */
	public RadioButtonGroup(
			final Composite parent, 
			final String name, 
			final String[] labels, 
			final String[] toolTips, 
			final int selected, 
			final int labelWidth,
			final boolean fillHorizontal,
			final boolean fillVertical) {
		super(parent, name, 2, fillHorizontal, fillVertical);

		radioButtons = new Button[labels.length];
		this.labels = new Label[labels.length];
		this.selected = selected;

		for (int index = 0; index < labels.length; index++) {
			// Final copy so the anonymous listeners below capture this row's index.
			final int i = index;
			radioButtons[index] = new Button(group, SWT.RADIO);
			radioButtons[index].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
			radioButtons[index].setSelection(index == selected);

			this.labels[index] = new Label(group, SWT.LEFT);
			this.labels[index].setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 5, 0, labelWidth, -1, false, false));
			this.labels[index].setText(labels[index]);
			this.labels[index].setToolTipText(toolTips[index]);

			radioButtons[index].addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(final SelectionEvent event) {
				}

				@Override
				public void widgetSelected(final SelectionEvent event) {
					// SWT also sends a selection event to the radio button that loses its check,
					// so only the button that became checked leads to select.
					if (radioButtons[i].getSelection())
						select(i);
				}
			});

			this.labels[index].addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(final MouseEvent event) {
				}

				@Override
				public void mouseDown(final MouseEvent event) {
				}

				@Override
				public void mouseUp(final MouseEvent event) {
					select(i);
				}
			});
		}
	}

	/**
	 * Sets every button rather than only the picked one, so a choice made by clicking a label also
	 * unchecks the previous button.
	 */
	protected void select(final int index) {
		selected = index;
		for (int j = 0; j < radioButtons.length; j++)
			radioButtons[j].setSelection(selected == j);

		setChanged(true);
		for (final WidgetGroupEditedListener listener : listeners) {
			listener.edited(getThis(), index, FIELD_CHECK);
			listener.finished(getThis(), index, FIELD_CHECK);
		}
	}

	/**
	 * Also calls the listener's widgetSelected with a null event when the mouse is released over
	 * that label, so the listener must not read the event.
	 */
	public void addSelectionListener(final int index, final SelectionListener listener) {
		radioButtons[index].addSelectionListener(listener);
		labels[index].addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(final MouseEvent event) {
			}

			@Override
			public void mouseDown(final MouseEvent event) {
			}

			@Override
			public void mouseUp(final MouseEvent event) {
				listener.widgetSelected(null);
			}
		});
	}

	public int getSelected() {
		return selected;
	}

	public Button getRadioButton(final int index) {
		return radioButtons[index];
	}
}

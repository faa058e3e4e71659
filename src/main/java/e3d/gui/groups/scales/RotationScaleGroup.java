/*
 * One-row scale group for an angle on a 0 to 360 scale, with an optional button that resets the
 * angle to zero. The reset writes values, the text field and the scale position directly. It then
 * marks the group changed and sends edited, then finished, with FIELD_VALUE for row 0 to each
 * listener. getDegrees truncates the stored value to an int.
 */
package e3d.gui.groups.scales;

import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RotationScaleGroup extends VerticalScaleGroup {
	public RotationScaleGroup(final Composite parent, final String name, final double degrees, final boolean normButton, final int length, final boolean fillVertical) {
		super(parent, name,
				new String[] { "\ufffd" },
				Icons.getSWTImages(parent.getDisplay(), "rotate_focus.png"), 
				new double[] { degrees }, 
				new ScaleGroup.Function[] { linear(-1, 180) }, 
				new int[] { 0 }, 
				new int[] { 360 }, 
				new int[] { 512 }, 
				new int[] { length }, 
				fillVertical);

		// The button is created after the row's widgets, so the grid places it in the next free
		// cell.
		if (normButton) {
			final Button reset = new Button(getGroup(), SWT.NONE);
			reset.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, 40, -1, false, false));
			reset.setText("0\ufffd");
			reset.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
				}

				@Override
				public void widgetSelected(final SelectionEvent e) {
					RotationScaleGroup.this.values[0] = 0;
					RotationScaleGroup.this.texts[0].setText(RotationScaleGroup.this.values[0] + "");
					// The scale position comes from the row's function, which keeps it in step
					// with the text.
					RotationScaleGroup.this.scales[0].setSelection(RotationScaleGroup.this.functions[0].value2Selection(RotationScaleGroup.this.values[0]));

					setChanged(true);
					for (final WidgetGroupEditedListener listener : listeners) {
						listener.edited(getThis(), 0, FIELD_VALUE);
						listener.finished(getThis(), 0, FIELD_VALUE);
					}
				}
			});
		}
	}

	public int getDegrees() {
		return (int) getValue(0);
	}
}

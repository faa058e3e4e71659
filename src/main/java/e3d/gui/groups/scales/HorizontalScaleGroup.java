/*
 * Lays out each value as one row of seven grid cells: left spacer, label or icon, scale, down
 * arrow, text field, up arrow, right spacer. This matches the seven columns passed to the parent
 * constructor. Each row's widgets go into the inherited labels, scales, downs, texts and ups
 * arrays at that value's index. createActions runs once every row exists. The spacers are kept so
 * callers can fetch them per row.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

public class HorizontalScaleGroup extends ScaleGroup {

	protected final Composite[] leftGenericSections;
	protected final Composite[] rightGenericSections;

	public HorizontalScaleGroup(
			final Composite parent, 
			final String name, 
			final String[] labels, 
			final Image[] icons, 
			final double[] values, 
			final ScaleGroup.Function[] function,
			final int[] min,
			final int[] max, 
			final int[] scaleOrientation, 
			final int[] length, 
			final boolean fillHorizontal) {
		// Every array argument is indexed by row, so each needs at least values.length entries.
		super(parent, name, 7, fillHorizontal, false, labels, icons, values, function, min, max, scaleOrientation);
		
		leftGenericSections = new Composite[values.length];
		rightGenericSections = new Composite[values.length];

		for (int index = 0; index < values.length; index++) {
			leftGenericSections[index] = SWTUtils.space(group);

			this.labels[index] = new Label(group, SWT.CENTER);
			this.labels[index].setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, -1, -1, false, false));
			// With an icon, the label text moves to the tooltip; without one, the text itself is
			// shown.
			if (icons[index] != null) {
				this.labels[index].setImage(icons[index]);
				this.labels[index].setToolTipText(labels[index]);
			} else{
				this.labels[index].setText(labels[index]);
			}

			scales[index] = new Scale(group, scaleOrientation[index]);
			// length sets the width of a horizontal scale or the height of a vertical one; the
			// other dimension stays -1.
			scales[index].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, 
					scaleOrientation[index] == SWT.HORIZONTAL ? length[index] : -1,
					scaleOrientation[index] == SWT.VERTICAL ? length[index] : -1, 
					true, false));
			scales[index].setMinimum(min[index]);
			scales[index].setMaximum(max[index]);
			scales[index].setSelection(functions[index].value2Selection(values[index]));

			downs[index] = new IconButton(group, true, Icons.getSWTImage(parent.getDisplay(), "left.png"), Icons.getSWTImage(parent.getDisplay(), "left_focus.png"), Icons.getSWTImage(parent.getDisplay(), "left_pressed.png"), null).getButton();
			downs[index].setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, 7, 35, false, false));

			texts[index] = new Text(group, SWT.BORDER | SWT.CENTER);
			texts[index].setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, 35, -1, false, false));
			// The double is shown as Java prints it, so 5.0 becomes "5.0".
			texts[index].setText(values[index] + "");

			ups[index] = new IconButton(group, true, Icons.getSWTImage(parent.getDisplay(), "right.png"), Icons.getSWTImage(parent.getDisplay(), "right_focus.png"), Icons.getSWTImage(parent.getDisplay(), "right_pressed.png"), null).getButton();
			ups[index].setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, 7, 35, false, false));

			rightGenericSections[index] = SWTUtils.space(group);
		}

		// Runs after the loop, so the actions see every row's widgets.
		this.createActions();
	}

	public Composite getLeftGenericSection(final int index) {
		return leftGenericSections[index];
	}

	public Composite getRightGenericSection(final int index) {
		return rightGenericSections[index];
	}

}

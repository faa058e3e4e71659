/*
 * Lays out the inherited widget arrays in a grid whose column count equals the number of values.
 * Each of the five loops therefore fills one row, one cell per index: labels, scales, up buttons,
 * texts, then down buttons. Every widget must exist before createActions runs at the end, since it
 * registers listeners on all of them.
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

public class VerticalScaleGroup extends ScaleGroup {

		public VerticalScaleGroup(
			Composite parent, String text, String[] labels, Image[] icons, double[] values,
					Function[] functions, int[] min, int[] max, int[] scaleOrientation, int[] length,
							boolean fillVertical) {
			super(parent, text, values.length, false, fillVertical,
					labels, icons, values, functions, min, max, scaleOrientation);

			for (int i=0; i<values.length; i++) {
				this.labels[i]=new Label(group, SWT.CENTER);
				this.labels[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
				// With an icon, the label text moves into the tooltip; without one, the text
				// itself is shown.
				if (icons[i]!=null) {
					this.labels[i].setImage(icons[i]);
					this.labels[i].setToolTipText(labels[i]);
				}
				else
					this.labels[i].setText(labels[i]);
			}

			for (int i=0; i<values.length; i++) {
				// Only vertical scales may stretch vertically. Length becomes the width hint of a
				// horizontal scale or the height hint of a vertical one, and -1 leaves the other
				// hint to the layout.
				boolean vFill=fillVertical&&scaleOrientation[i]==SWT.VERTICAL;
				scales[i]=new Scale(group,scaleOrientation[i]);
				scales[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, vFill?GridData.FILL:GridData.END, 0, 0,
					scaleOrientation[i]==SWT.HORIZONTAL?length[i]:-1, scaleOrientation[i]==SWT.VERTICAL?length[i]:-1,
						false, vFill));
				scales[i].setMinimum(min[i]);
				scales[i].setMaximum(max[i]);
				// The initial selection is derived from the value; for example, linear(-1, 360)
				// turns 90 into 270.
				scales[i].setSelection(functions[i].value2Selection(values[i]));
			}

			for (int i=0; i<values.length; i++) {
				ups[i]=new IconButton(group, true,
					Icons.getSWTImage(parent.getDisplay(), "up.png"),
					Icons.getSWTImage(parent.getDisplay(), "up_focus.png"),
					Icons.getSWTImage(parent.getDisplay(), "up_pressed.png"),
					null).getButton();
				ups[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, 35, 7, false, false));
			}

			for (int i=0; i<values.length; i++) {
				texts[i]=new Text(group,SWT.CENTER|SWT.BORDER);
				texts[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, 35, -1, false, false));
				texts[i].setText(""+values[i]);
			}

			for (int i=0; i<values.length; i++) {
				downs[i]=new IconButton(group, true,
					Icons.getSWTImage(parent.getDisplay(), "down.png"),
					Icons.getSWTImage(parent.getDisplay(), "down_focus.png"),
					Icons.getSWTImage(parent.getDisplay(), "down_pressed.png"),
					null).getButton();
			downs[i].setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, 35, 7, false, false));
			}

			//listeners
			createActions();
		}
	}

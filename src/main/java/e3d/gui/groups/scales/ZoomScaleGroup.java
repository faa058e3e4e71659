/*
 * Wraps one vertical zoom scale and can add a 100% button that sets the value to 100 directly. The
 * button then refreshes the text field and slider, marks the group changed and notifies every
 * registered listener.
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

public class ZoomScaleGroup extends VerticalScaleGroup
{
	public ZoomScaleGroup(Composite parent, String label, double zoom, boolean showNormal100Button, int length, boolean fillVertical)
	{
		// linear is given -1 and 410, and the scale gets 10 and 400 as its int pair.
		super(parent, label, new String[] { "zoom" }, Icons.getSWTImages(parent.getDisplay(), "zoom_focus.png"), new double[] {zoom}, new Function[] {linear(-1, 410)}, new int[] {10} , new int[] {400}, new int[] {512}, new int[] { length } , fillVertical);
		
		if(showNormal100Button)
		{
			final Button normal100Button = new Button(getGroup(), SWT.NONE);
			normal100Button.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, 40, -1, false, false));
			normal100Button.setText("100%");
			normal100Button.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
	
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The stored value is set first because both the text and the slider position
					// are derived from values[0]. value2Selection turns 100 into the scale's
					// selection.
					values[0] = 100;
					texts[0].setText("" + values[0]);
					scales[0].setSelection(functions[0].value2Selection(values[0]));
					setChanged(true);
					// Each listener receives edited and then finished for field 0, so a jump to
					// 100% is reported as a completed change.
					for(WidgetGroupEditedListener l : listeners)
					{
						l.edited(getThis(), 0, FIELD_VALUE);
						l.finished(getThis(), 0, FIELD_VALUE);
					}
				}
			});
		}
	}
	
	public int getZoom()
	{
		// The cast truncates any fractional zoom toward zero, so 99.7 becomes 99.
		return (int)getValue(0);
	}
}

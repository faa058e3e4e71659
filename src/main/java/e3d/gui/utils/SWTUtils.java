/*
 * Static helpers that build SWT grid layout objects from flat parameter lists, so a whole layout
 * or cell setup fits in one call.
 */
package e3d.gui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SWTUtils
{
	public static GridLayout gridLayout(final int columns, final boolean equalWidth, final int hSpacing, 
			final int vSpacing, final int marginWidth, final int marginHeight, final int marginLeft, 
			final int marginRight, final int marginTop, final int marginBottom)
	{
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = columns;
		gridLayout.makeColumnsEqualWidth = equalWidth;
		
		// -1 means keep GridLayout's own default for that setting; for example gridLayout(2,
		// false, 5, -1, ...) sets horizontal spacing to 5 and leaves vertical spacing at its
		// default.
		if(hSpacing != -1) gridLayout.horizontalSpacing = hSpacing;
		if(vSpacing != -1) gridLayout.verticalSpacing = vSpacing;
		if(marginWidth != -1) gridLayout.marginWidth = marginWidth;
		if(marginHeight != -1) gridLayout.marginHeight = marginHeight;
		if(marginLeft != -1) gridLayout.marginLeft = marginLeft;
		if(marginRight != -1) gridLayout.marginRight = marginRight;
		if(marginTop != -1) gridLayout.marginTop = marginTop;
		if(marginBottom != -1) gridLayout.marginBottom = marginBottom;
	
		return gridLayout;
	}
	
	public static GridData gridData(final int xAlign, final int yAlign, final int xIndent, final int yIndent, 
			final int width, final int height, final boolean grabH, final boolean grabV)
	{
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = xAlign;
		gridData.verticalAlignment = yAlign;
		gridData.horizontalIndent = xIndent;
		gridData.verticalIndent = yIndent;
		// No -1 check here: the hints are copied as given, and -1 equals SWT.DEFAULT, which lets
		// the control use its preferred size.
		gridData.widthHint = width;
		gridData.heightHint = height;
		gridData.grabExcessHorizontalSpace = grabH;
		gridData.grabExcessVerticalSpace = grabV;
		
		return gridData;
	}

	public static Composite space(final Composite parent)
	{
		final Composite space = new Composite(parent, SWT.NONE);
		// A 1-by-1 empty composite that fills one grid cell, used to skip a column without adding
		// visible content.
		space.setLayoutData(gridData(GridData.CENTER, GridData.BEGINNING, 0, 0, 1, 1, false, false));
		
		return space;
	}
}

/*
 * Edits a color as four rows (red, green, blue and alpha), each on a 0 to 255 scale, with a swatch
 * below them showing the current RGB. One shared listener on all four scales and text fields
 * rebuilds the swatch on every change. The getters cast the stored values to int. getColor
 * combines all four channels through E3DColor.rgb.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;
import e3d.visualization.util.E3DColor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ColorScaleGroup extends VerticalScaleGroup {
	/**
	 * Swatch whose background is a Color that this class creates and disposes.
	 */
	final Composite coloredComposite;

	public ColorScaleGroup(
			final Composite parent, 
			final String name, 
			final int red,
			final int green,
			final int blue,
			final int alpha,
			final int length,
			final boolean fillVertical) {
		super(parent, name, 
				new String[] { "red", "green", "blue", "alpha" }, 
				Icons.getSWTImages(parent.getDisplay(), "red_focus.png", "green_focus.png", "blue_focus.png", "alpha_focus.png"),
				new double[] { red, green, blue, alpha }, 
				new ScaleGroup.Function[] { linear(-1, 255), linear(-1, 255), linear(-1, 255), linear(-1, 255) }, 
				new int[] { 0, 0, 0, 0 }, 
				new int[] { 255, 255, 255, 255 },
				new int[] { 512, 512, 512, 512 },
				new int[] { length, length, length, length }, 
				fillVertical);
		
		final Display display = parent.getDisplay();
		
		this.coloredComposite = new Composite(group, SWT.NONE);
		// The horizontalSpan of 4 set after this call makes the swatch stretch across four grid
		// columns.
		this.coloredComposite.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, 20, true, false));
		this.coloredComposite.setBackground(new Color(display, (int) getValue(0), (int) getValue(1), (int) getValue(2)));
		((GridData) this.coloredComposite.getLayoutData()).horizontalSpan = 4;
		
		final SelectionListener colorListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// Pressing Enter in a text field arrives here, so typed values refresh the swatch
				// too.
				ColorScaleGroup.this.updateColor();
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				ColorScaleGroup.this.updateColor();
			}
		};
		
		scales[0].addSelectionListener(colorListener);
		scales[1].addSelectionListener(colorListener);
		scales[2].addSelectionListener(colorListener);
		scales[3].addSelectionListener(colorListener);
		
		texts[0].addSelectionListener(colorListener);
		texts[1].addSelectionListener(colorListener);
		texts[2].addSelectionListener(colorListener);
		texts[3].addSelectionListener(colorListener);
	}

	public int getRed() {
		// The cast drops any fraction, so a stored 127.9 reads as 127.
		return (int) getValue(0);
	}

	public int getGreen() {
		return (int) getValue(1);
	}

	public int getBlue() {
		return (int) getValue(2);
	}

	/**
	 * Does not refresh the swatch, which shows only red, green and blue.
	 */
	public void setAlpha(final int alpha) {
		setValue(3, alpha);
	}
	
	public int getAlpha() {
		return (int) getValue(3);
	}
	
	public void setColor(final int red, final int green, final int blue) {
		// Sets all three channels first, then refreshes the swatch once.
		super.setValue(0, red);
		super.setValue(1, green);
		super.setValue(2, blue);
		
		this.updateColor();
	}
	
	public Integer getColor() {
		return E3DColor.rgb(getRed(), getGreen(), getBlue(), getAlpha());
	}

	/**
	 * Installs the new Color before disposing the old one, so the composite never holds a disposed
	 * color. update() then repaints at once instead of waiting for the event loop.
	 */
	private void updateColor() {
		final Color oldColor = this.coloredComposite.getBackground();
		this.coloredComposite.setBackground(new Color(coloredComposite.getDisplay(), (int) getValue(0), (int) getValue(1), (int) getValue(2)));
		if (oldColor != null) {
			oldColor.dispose();
		}
		this.coloredComposite.update();
	}

}

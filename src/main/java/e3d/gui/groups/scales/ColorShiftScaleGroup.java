/*
 * Two-row scale group for a color shift and a white shift, each on a 0 to 10 scale. The
 * constructor takes whiteShift before blueShift, but row 0 holds blueShift and row 1 holds
 * whiteShift, matching the getters.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class ColorShiftScaleGroup extends VerticalScaleGroup {
	public ColorShiftScaleGroup(
			final Composite parent,
			final String name,
			final double whiteShift,
			final double blueShift,
			final int length,
			final boolean fillVertical) {
		super(parent, name, 
				new String[] { "color-shift", "white-shift" }, 
				Icons.getSWTImages(parent.getDisplay(), "blue_focus.png", "brightness_focus.png"),
				new double[] { blueShift, whiteShift }, 
				new ScaleGroup.Function[] { linear(-10, 10), linear(-10, 10) }, 
				new int[] { 0, 0 }, 
				new int[] { 10, 10 }, 
				new int[] { 512, 512 }, 
				new int[] { length, length }, 
				fillVertical);
	}

	public double getBlueShift() {
		return getValue(0);
	}

	public double getWhiteShift() {
		return getValue(1);
	}
}

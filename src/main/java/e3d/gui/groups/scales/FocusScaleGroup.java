/*
 * Two-row scale group. Row 0 sets the maximum blur radius on a 0 to 50 scale, and row 1 sets the
 * focal distance on a 0 to 10 scale. Both getters return the stored doubles as they are.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class FocusScaleGroup extends VerticalScaleGroup {
	public FocusScaleGroup(
			final Composite parent,
			final String name,
			final double maxBlurRadius,
			final double focalDistance,
			final int length,
			final boolean fillVertical) {
		super(parent, name, 
				new String[] { "max. blur radius", "focal distance" }, 
				Icons.getSWTImages(parent.getDisplay(), "radius_focus.png", "z_focus.png"),
				new double[] { maxBlurRadius, focalDistance }, 
				new ScaleGroup.Function[] { linear(-1, 50), linear(-10, 10) }, 
				new int[] { 0, 0 }, 
				new int[] { 50, 10 }, 
				new int[] { 512, 512 }, 
				new int[] { length, length }, 
				fillVertical);
	}

	public double getMaxBlurRadius() {
		return getValue(0);
	}

	public double getFocalDistance() {
		return getValue(1);
	}
}

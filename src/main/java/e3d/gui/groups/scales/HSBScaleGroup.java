/*
 * Three-row scale group for hue, saturation and brightness, each on a 0 to 20 scale. Hue's
 * function gets linear(-10, 10), while the other two get linear(-10, 20). The getters read rows 0,
 * 1 and 2.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class HSBScaleGroup extends VerticalScaleGroup {
	public HSBScaleGroup(final Composite parent, final String name, final double hue, final double saturation, final double brightness, final int length,
			final boolean fillVertical) {
		super(parent, name, 
				new String[] { "hue", "satuartion", "brightness" }, 
				Icons.getSWTImages(parent.getDisplay(), "hue_focus.png", "saturation_focus.png", "brightness_focus.png"), 
				new double[] { hue, saturation, brightness }, 
				new ScaleGroup.Function[] { linear(-10, 10), linear(-10, 20), linear(-10, 20) }, 
				new int[] { 0, 0, 0 }, 
				new int[] { 20, 20, 20 },
				new int[] { 512, 512, 512 },
				new int[] { length, length, length },
				fillVertical);
	}

	public double getHue() {
		return getValue(0);
	}

	public double getSaturation() {
		return getValue(1);
	}

	public double getBrightness() {
		return getValue(2);
	}
}

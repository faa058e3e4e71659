/*
 * Four rows with text labels and no icons: boldness, indent, spacing and radial points. Each
 * scale's top comes from the matching max argument. factor feeds only the functions of the first
 * three rows.
 */
package e3d.gui.groups.scales;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class FontScaleGroup extends VerticalScaleGroup {
	public FontScaleGroup(
			final Composite parent,
			final String name,
			final double factor,
			final double boldness,
			final double indent,
			final double spacing,
			final double radialPoints,
			final int maxBoltness,
			final int maxIndent,
			final int maxSpacing,
			final int maxRadialPoints,
			final int length,
			final boolean fillVertical) {
		// The indent scale runs to 2 * maxIndent (for example, 40 when maxIndent is 20), while its
		// function gets maxIndent.
		super(parent, name, 
				new String[] { "bold", "indent", "space", "radial\npoints" }, 
				new Image[] { null, null, null, null },
				new double[] { boldness, indent, spacing, radialPoints }, 
				new ScaleGroup.Function[] { linear(-factor, maxBoltness), linear(-factor, maxIndent), linear(-factor, maxSpacing), linear(-1, maxRadialPoints) }, 
				new int[] { 0, 0, 0, 0 }, 
				new int[] { maxBoltness, 2 * maxIndent, maxSpacing, maxRadialPoints }, 
				new int[] { 512, 512, 512, 512 }, 
				new int[] { length, length, length, length }, 
				fillVertical);
	}

	public double getBoldness() {
		return getValue(0);
	}

	public double getIndent() {
		return getValue(1);
	}

	public double getHorizontalSpacing() {
		return getValue(2);
	}

	/**
	 * Truncates, so 3.7 radial points reads as 3.
	 */
	public int getRadialPoints() {
		return (int) getValue(3);
	}
}

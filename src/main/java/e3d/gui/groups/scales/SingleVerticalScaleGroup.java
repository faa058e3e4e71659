/*
 * The same one-value group as the horizontal version, built on VerticalScaleGroup with a vertical
 * scale (512 is SWT.VERTICAL). The value runs from max/factor at selection 0 to min/factor at
 * selection max-min.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class SingleVerticalScaleGroup extends VerticalScaleGroup{
	public SingleVerticalScaleGroup(
		Composite parent, String text, String label, String icon, double factor, double initValue,
		int min, int max, int length, boolean fillVertical) {
		super (
			parent, text, new String[]{label}, icon==null?new Image[1]:Icons.getSWTImages(parent.getDisplay(), icon),
			new double[]{initValue}, new Function[]{ScaleGroup.linear(-factor, max)},
			new int[1], new int[]{max-min}, new int[]{512}, new int[]{length}, fillVertical);
	}

	public double getValue(){
		return getValue(FIELD_VALUE);
	}
}

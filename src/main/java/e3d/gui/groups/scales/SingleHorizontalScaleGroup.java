/*
 * One horizontal scale for one value, running from max/factor at selection 0 down to min/factor at
 * selection max-min. With factor 10, min 0 and max 100, selection 0 shows 10 and selection 100
 * shows 0.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class SingleHorizontalScaleGroup extends HorizontalScaleGroup{
	public SingleHorizontalScaleGroup(
		Composite parent, String text, String label, String icon, double factor, double initValue,
			int min, int max, int length, boolean fillHorizontal) {
		super (
			parent, text, new String[]{label}, icon==null?new Image[1]:Icons.getSWTImages(parent.getDisplay(), icon),
				new double[]{initValue}, new Function[]{ScaleGroup.linear(-factor, max)},
				new int[1], new int[]{max-min}, new int[]{256}, new int[]{length}, fillHorizontal);
	}

	public double getValue(){
		return getValue(FIELD_VALUE);
	}
}

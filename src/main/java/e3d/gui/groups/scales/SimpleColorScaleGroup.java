/*
 * A single horizontal hue scale with a colored swatch beside it. The swatch shows baseColor
 * recolored with the chosen hue and the fixed saturation and brightness. Every scale move, Enter
 * in the text and up/down click repaints the swatch through updateColor.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;
import e3d.visualization.util.E3DColor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SimpleColorScaleGroup extends HorizontalScaleGroup {
	final Composite coloredComposite;
	final double saturation, brightness;
	final int baseColor;

	public SimpleColorScaleGroup(Composite parent, String name,
		int hue, double saturation, double brightness, int baseColor,
			int type, int length, boolean fillHorizontal) {
		// linear(-1, 360) over selections 0..361 reverses the scale. Selection 0 is hue 360,
		// selection 360 is hue 0, and the extra selection 361 gives hue -1.
		super (	parent, name, new String[]{
					"hue"
				},
				Icons.getSWTImages(parent.getDisplay(), "hue_focus.png"),
				new double[]{hue}, new Function[]{
						linear(-1, 360)
				},
				new int[1], new int[]{361}, new int[]{256}, new int[]{length}, fillHorizontal);

		this.saturation=saturation;
		this.brightness=brightness;
		this.baseColor=baseColor;

		coloredComposite=new Composite(group, SWT.NONE);
		coloredComposite.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, 20, 20, true, true));

		// Painted once here so the swatch has a color before any event arrives.
		updateColor();

		((GridData)coloredComposite.getLayoutData()).horizontalSpan=6;

		SelectionListener colorListener=new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateColor();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateColor();
			}
		};
		MouseListener colorListener2=new  MouseAdapter () {
			@Override
			public void mouseUp(MouseEvent e) {
				updateColor();
			}
		};

		scales[0].addSelectionListener(colorListener);
		// A Text raises default selection on Enter, which colorListener handles like a scale move.
		texts[0].addSelectionListener(colorListener);
		downs[0].addMouseListener(colorListener2);
		ups[0].addMouseListener(colorListener2);
	}

	public void setColor(int hue){
		super.setValue(0, hue);
		updateColor();
	}

	/**
	 * A hue below -0.5, such as the -1 at the scale's end, yields -1 instead of a color. Otherwise
	 * hue/360 scales it to 0..1, so hue 180 passes 0.5.
	 */
	public Integer getColor() {
		double hue=getValue(0);
		if (hue<-0.5)
			return -1;
		return E3DColor.changeHSB(baseColor, hue/360, saturation, brightness);
	}

	private void updateColor(){
		Color oldColor=coloredComposite.getBackground();

		E3DColor color=new E3DColor(getColor());
		// A new Color is created on each repaint, and the previous background is disposed only
		// after it has been replaced.
		coloredComposite.setBackground(new Color(coloredComposite.getDisplay(), color.getRed(), color.getGreen(), color.getBlue()));
		if (oldColor!=null)
			oldColor.dispose();
		coloredComposite.update();
	}
}

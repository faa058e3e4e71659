/*
 * Offers a drop-down of four font styles and returns a matching font object on request. The type
 * field mirrors the combo text and starts at the first item. Each selection updates it, marks the
 * group changed, and then sends every listener edited followed by finished, tagged with
 * FIELD_FONT_TYPE.
 */
package e3d.gui.groups.special;

import e3d.gui.groups.ComboGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.typewriter.E3DBubbleFont;
import e3d.typewriter.E3DFont;
import e3d.typewriter.E3DTubeFont;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FontTypeComboGroup extends ComboGroup {
	protected final Combo fontTypeCombo;
	protected String type;
	
	/**
	 * Field index passed to listeners to identify a change of font type.
	 */
	public static final int FIELD_FONT_TYPE = 0;
	
	public FontTypeComboGroup(final Composite parent, final String name,
	final int labelWidth) {
		super(parent, name);
		fontTypeCombo = dropDownList("Type:", labelWidth);
		fontTypeCombo
		.setItems(new String[] { "BUBBLES", "PEARLS", "TUBES", "AMPHORES" });
		fontTypeCombo.select(0);
		type = "BUBBLES";
		fontTypeCombo.addSelectionListener(new SelectionListener() {
			private void selected() {
				type = fontTypeCombo.getText();
				setChanged(true);
				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 0, FIELD_FONT_TYPE);
					listener.finished(getThis(), 0, FIELD_FONT_TYPE);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selected();
			}
		});
	}
	
	/**
	 * Builds a new font on each call: BUBBLES and PEARLS give bubble fonts, while TUBES and
	 * AMPHORES give tube fonts. It returns null only when type holds none of these four strings.
	 */
	public E3DFont getFont() {
		if (type.equals("BUBBLES")) {
			return new E3DBubbleFont(E3DBubbleFont.BUBBLES);
		} else if (type.equals("PEARLS")) { return new E3DBubbleFont(
			E3DBubbleFont.PEARLS);
		} else if (type.equals("TUBES")) {
			return new E3DTubeFont(E3DTubeFont.TUBES);
		} else if (type.equals("AMPHORES")) { return new E3DTubeFont(
			E3DTubeFont.AMPHORES); }
		return null;
	}
	
}

/*
 * Builds a two-column form with one row per entry in contents: a right-aligned label, then a
 * bordered, centered text field. After each key release, the field's text is copied into contents
 * at that row and the group is marked changed. Each listener then gets edited, then finished, with
 * FIELD_TEXT. getContent reads from that array.
 */
package e3d.gui.groups;

import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TextGroup extends WidgetGroup {
	public static final int FIELD_TEXT = 0;

	protected final Text[] texts;
	protected final String[] contents;

	public TextGroup(
			final Composite parent, 
			final String name, 
			final String[] labels,
			final String[] contents, 
			final int labelWidth, 
			final int textWidth) {
		super(parent, name, 2, true, false);

		texts = new Text[contents.length];
		// The caller's array is kept rather than copied, so the caller sees every edit. labels
		// must have at least contents.length entries.
		this.contents = contents;

		for (int index = 0; index < contents.length; index++) {
			final int i = index;
			final Label label = new Label(group, SWT.RIGHT);
			label.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 5, 0, labelWidth, -1, false, false));
			label.setText(labels[index]);

			texts[index] = new Text(group, SWT.BORDER | SWT.CENTER);
			texts[index].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 5, 0, textWidth, -1, true, false));
			texts[index].addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(final KeyEvent event) {
				}

				@Override
				public void keyReleased(final KeyEvent event) {
					// Runs once per key release, so listeners get finished after every keystroke,
					// not once per edit.
					TextGroup.this.contents[i] = texts[i].getText();
					setChanged(true);
					for (final WidgetGroupEditedListener listener : listeners) {
						listener.edited(getThis(), i, FIELD_TEXT);
						listener.finished(getThis(), i, FIELD_TEXT);
					}
				}
			});
		}
	}

	public String getContent(final int index) {
		return contents[index];
	}

}

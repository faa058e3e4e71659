/*
 * Callbacks a WidgetGroup fires with the edited row index and a field code.
 */
package e3d.gui.groups;

public interface WidgetGroupEditedListener {
	public void edited(final WidgetGroup widgetGroup, final int index, final int field);

	public void finished(final WidgetGroup widgetGroup, final int index, final int field);
}

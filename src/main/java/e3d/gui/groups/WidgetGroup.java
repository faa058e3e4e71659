/*
 * Base for the form groups. It wraps an SWT Group with a title, a tight GridLayout of the given
 * column count, and layout data that either fills the parent or keeps to its start. Subclasses add
 * their widgets to group. On a user edit they call setChanged(true) and notify listeners, passing
 * getThis() from their anonymous handlers. The changed flag starts true, and only setChanged
 * clears it.
 */
package e3d.gui.groups;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class WidgetGroup {
	/**
	 * Inner margins are 0 on Windows and 2 elsewhere; the top margin adds 10, giving 10 or 12.
	 */
	private static final int BORDER_MARGIN = System.getProperty("os.name").contains("Windows") ? 0 : 2;
	private static final int TOP_MARGIN = BORDER_MARGIN + 10;

	protected final Group group;
	protected boolean changed = true;
	/**
	 * Copy-on-write lets a listener add or remove listeners while it is being notified without
	 * breaking the loop.
	 */
	protected final List<WidgetGroupEditedListener> listeners = new CopyOnWriteArrayList<WidgetGroupEditedListener>();

	public WidgetGroup(
			final Composite parent, 
			final String name, 
			final int columns, 
			final boolean fillHorizontal, 
			final boolean fillVertical) {
		group = new Group(parent, SWT.NONE);
		GridData groupGridData = new GridData();
		groupGridData.horizontalAlignment = fillHorizontal ? SWT.FILL : SWT.BEGINNING;
		groupGridData.verticalAlignment = fillVertical ? SWT.FILL : SWT.BEGINNING;
		groupGridData.horizontalIndent = 0;
		groupGridData.verticalIndent = 0;
		groupGridData.grabExcessHorizontalSpace = fillHorizontal;
		// Vertical space is never grabbed, even when fillVertical is set; that flag changes only
		// the alignment.
		groupGridData.grabExcessVerticalSpace = false;
		group.setLayoutData(groupGridData);
		GridLayout groupLayout = new GridLayout(columns, false);
		groupLayout.marginWidth = 0;
		groupLayout.marginLeft = BORDER_MARGIN;
		groupLayout.marginRight = BORDER_MARGIN;
		groupLayout.marginHeight = 0;
		groupLayout.marginTop = TOP_MARGIN;
		groupLayout.marginBottom = BORDER_MARGIN;
		groupLayout.verticalSpacing = 0;
		groupLayout.horizontalSpacing = 0;
		group.setLayout(groupLayout);
		group.setText(name);
	}

	public void addListener(final WidgetGroupEditedListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final WidgetGroupEditedListener listener) {
		listeners.remove(listener);
	}

	public Group getGroup() {
		return group;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(final boolean changed) {
		this.changed = changed;
	}

	public void setVisible(final boolean visible) {
		group.setVisible(visible);
	}

	public boolean isVisible() {
		return group.isVisible();
	}

	public void setEnabled(final boolean enabled) {
		group.setEnabled(enabled);
	}

	/**
	 * Anonymous listeners in subclasses call this to pass the outer group, because this inside
	 * them refers to the listener.
	 */
	protected WidgetGroup getThis() {
		return this;
	}
}

/*
 * Offers a drop-down of four scan methods and translates the chosen entry into a ScanType held in
 * the group. On each selection it marks the group changed and notifies every registered listener.
 */
package e3d.gui.groups.special;

import e3d.gui.groups.ComboGroup;
import e3d.gui.groups.WidgetGroupEditedListener;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ScanTypeComboGroup extends ComboGroup
{
	public static final int FIELD_TYPE = 0;

	public enum ScanType
	{
		VIRTUAL_SUBJECT, HYBRID_SUBJECT, PHYSICAL_SUBJECT, PHYSICAL_OBJECT
	}

	protected final Combo scanTypeCombo;
	/**
	 * Starts as HYBRID_SUBJECT to agree with select(0) below, which picks the first item without
	 * firing the listener.
	 */
	protected ScanType scanType = ScanType.HYBRID_SUBJECT;

	public ScanTypeComboGroup(Composite parent, String title, int startColumns)
	{
		super(parent, title);

		scanTypeCombo = dropDownList("Type:", startColumns);
		scanTypeCombo.setItems(new String[] {
				"Hybrid scan (fastest)",
				"Direct rendering (safest, lowest memory consumption)",
				"Naive scan (slowest, without distance estimation, use for wavefront-exports only)",
				"Full scan (highest memory consumption, use for wavefront-exports only)" });
		scanTypeCombo.select(0);

		scanTypeCombo.addSelectionListener(new SelectionListener()
		{
			private void selected()
			{
				// Matching goes by item position, and the item order differs from the enum order:
				// item 1 is VIRTUAL_SUBJECT, item 2 is PHYSICAL_OBJECT and item 3 is
				// PHYSICAL_SUBJECT. Reordering or rewording the items changes the mapping, and
				// text that matches no item leaves scanType unchanged.
				if (scanTypeCombo.getText().equals(scanTypeCombo.getItem(0)))
					scanType = ScanType.HYBRID_SUBJECT;
				else if (scanTypeCombo.getText().equals(scanTypeCombo.getItem(1)))
					scanType = ScanType.VIRTUAL_SUBJECT;
				else if (scanTypeCombo.getText().equals(scanTypeCombo.getItem(2)))
					scanType = ScanType.PHYSICAL_OBJECT;
				else if (scanTypeCombo.getText().equals(scanTypeCombo.getItem(3)))
					scanType = ScanType.PHYSICAL_SUBJECT;

				setChanged(true);
				for (WidgetGroupEditedListener listener : listeners) {
					// Each listener gets edited and then finished, with FIELD_TYPE as both field
					// arguments.
					listener.edited(getThis(), FIELD_TYPE, FIELD_TYPE);
					listener.finished(getThis(), FIELD_TYPE, FIELD_TYPE);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				selected();
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selected();
			}
		});
	}

	public ScanType getType()
	{
		return scanType;
	}
}

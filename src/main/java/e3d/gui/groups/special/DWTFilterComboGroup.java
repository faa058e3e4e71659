package e3d.gui.groups.special;

import e3d.gui.groups.ComboGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.wavelet.DWTFilter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Un combo per escollir un filtre low i heigh pass
 *
 */
public class DWTFilterComboGroup extends ComboGroup {
	/**
	 * The combo items must match the strings compared in the getters exactly.
	 */
	protected final Combo filterCombo;
	protected String type;
	
	/**
	 * Crea un combo per escollir un tipus de wavelets
	 * @param parent 
	 * 			Component pare
	 * @param name 
	 * 			Nom del grup
	 * @param labelWidth 
	 * 			Tamany del label
	 */
	public DWTFilterComboGroup(final Composite parent, final String name, final int labelWidth) {
		super(parent, name);
		filterCombo = dropDownList("Filter:", labelWidth);
		filterCombo.setItems(new String[] { "DEBAUCHY 9/7", "Filter 5/3" });
		filterCombo.select(0);
		// The type is set here as well, because select() does not fire the selection listener.
		type = "DEBAUCHY 9/7";
		filterCombo.addSelectionListener(new SelectionListener() {
			private void selected() {
				type = filterCombo.getText();
				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 0, 0);
					listener.finished(getThis(), 0, 0);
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
	 * Retorna el filtre high-pass seleccionat
	 * @return Filtre high-pass
	 */
	public double[] getHeighPassFilter() {
		if (type.equals("DEBAUCHY 9/7")) {
			return DWTFilter.DWT_DEBAUCHY97_HIGH;
		} else if (type.equals("Filter 5/3")) { return DWTFilter.DWT_FILTER53_HIGH; }
		return null;
	}
	/**
	 * Retorna el filtre low-pass seleccionat
	 * @return Filtre low-pass
	 */
	public double[] getLowPassFilter() {
		if (type.equals("DEBAUCHY 9/7")) {
			return DWTFilter.DWT_DEBAUCHY97_LOW;
		} else if (type.equals("Filter 5/3")) { return DWTFilter.DWT_FILTER53_LOW; }
		return null;
	}
	
}

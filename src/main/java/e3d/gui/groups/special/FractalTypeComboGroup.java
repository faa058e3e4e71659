/*
 * Builds a settings panel of six read-only drop-downs that choose how a quaternion fractal is
 * computed and shown: fractal kind, estimator, multiplication and addition operators, colorizer,
 * and solid versus cavernous. Four of the lists are filled by reflection from the public fields of
 * their value classes. Each of those lists keeps a name-to-object map, so a chosen label can be
 * turned back into its object. Each selection stores the chosen value in a field, marks the group
 * changed and notifies every registered listener, passing the combo's index 0 to 5. Callers read
 * the current choices through the getters.
 */
package e3d.gui.groups.special;

import e3d.fractal.FractalColorizer;
import e3d.fractal.FractalEstimator;
import e3d.fractal.FractalType;
import e3d.fractal.MyQuaternion.QuaternionMultiplicator;
import e3d.fractal.MyQuaternion.QuaternionSummarizer;
import e3d.gui.groups.ComboGroup;
import e3d.gui.groups.WidgetGroupEditedListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FractalTypeComboGroup extends ComboGroup {

	/**
	 * Field id sent with the type combo's notifications; the other combos send a literal 0 here,
	 * so listeners tell them apart by the index argument.
	 */
	public static final int FIELD_TYPE = 0;

	protected final Combo fractalTypeCombo;
	protected final Combo estimatorTypeCombo;
	protected final Combo multiplicatorTypeCombo;
	protected final Combo summarizerTypeCombo;
	protected final Combo colorizerTypeCombo;
	protected final Combo solidTypeCombo;

	/**
	 * Keyed by getName(). If a later field has the same name, it replaces the earlier entry, while
	 * its label is still added to the combo, so both labels resolve to the later object.
	 */
	protected final Map<String, FractalEstimator> estimators = new HashMap<String, FractalEstimator>();
	protected final Map<String, QuaternionMultiplicator> multiplicators = new HashMap<String, QuaternionMultiplicator>();
	protected final Map<String, QuaternionSummarizer> summarizers = new HashMap<String, QuaternionSummarizer>();
	protected final Map<String, FractalColorizer> colorizers = new HashMap<String, FractalColorizer>();

	/**
	 * The constructor replaces each of these with the value of its combo's first item, so changing
	 * a default means changing the item order or the constructor, not just these initializers.
	 */
	protected FractalType type = FractalType.JULIA;
	protected FractalEstimator estimator = FractalEstimator.FORWARD_GRADIENT_ESTIMATOR_ALL_JULIA;
	protected QuaternionMultiplicator multiplicator = QuaternionMultiplicator.DEFAULT;
	protected QuaternionSummarizer summarizer = QuaternionSummarizer.DEFAULT;
	protected FractalColorizer colorizer = FractalColorizer.FIXED_COLORIZER;
	protected boolean solid = true;

	public FractalTypeComboGroup(final Composite parent, final String name, final int labelWidth) {
		super(parent, name);
		((GridData) group.getLayoutData()).widthHint = 200;

		this.fractalTypeCombo = dropDownList("Type:", labelWidth);
		fractalTypeCombo.setItems(new String[] { "Julia", "Mandelbrot" });
		// The listener is attached before select(0). SWT fires no selection event for a
		// programmatic select, which is why type is assigned by hand right after it.
		fractalTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				// Compares the shown text with the item texts, so a third item added without a
				// branch here ends in the exception below.
				if (fractalTypeCombo.getText().equals(fractalTypeCombo.getItem(0))) {
					type = FractalType.JULIA;
				} else if (fractalTypeCombo.getText().equals(fractalTypeCombo.getItem(1))) {
					type = FractalType.MANDELBROT;
				} else {
					throw new RuntimeException("Unknown fractal type");
				}
				setChanged(true);

				// A selection is reported as edited and then at once as finished, with no
				// intermediate edits.
				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 0, FIELD_TYPE);
					listener.finished(getThis(), 0, FIELD_TYPE);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});
		fractalTypeCombo.select(0);
		type = FractalType.JULIA;

		this.estimatorTypeCombo = dropDownList("Iterator:", labelWidth);
		// Every public field of FractalEstimator is read with a null target. Fields of another
		// type fail the cast and are skipped silently; any other failure, such as reading a
		// non-static field, is only printed and the loop goes on. Java does not specify the order
		// of getFields, so this code does not fix which estimator lands at index 0 and becomes the
		// default.
		for (Field field : FractalEstimator.class.getFields()) {
			try {
				FractalEstimator estimator = (FractalEstimator) field.get(null);
				estimators.put(estimator.getName(), estimator);
				estimatorTypeCombo.add(estimator.getName());
			} catch (ClassCastException cce) {
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		estimatorTypeCombo.select(0);
		// select(0) fires no event, so the field is synced from the map here, and the listener is
		// added only afterwards.
		estimator = estimators.get(estimatorTypeCombo.getText());

		estimatorTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				estimator = estimators.get(estimatorTypeCombo.getText());
				setChanged(true);

				for (WidgetGroupEditedListener listener : listeners) {
					// Index 1 marks the estimator combo; multiplicator, summarizer, colorizer and
					// solid follow as 2 to 5.
					listener.edited(getThis(), 1, 0);
					listener.finished(getThis(), 1, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});

		this.multiplicatorTypeCombo = dropDownList("x Operator:", labelWidth);
		// Same reflective fill as for estimators: fields of other types are skipped and other
		// errors are printed.
		for (Field field : QuaternionMultiplicator.class.getFields()) {
			try {
				QuaternionMultiplicator multiplicator = (QuaternionMultiplicator) field.get(null);
				multiplicators.put(multiplicator.getName(), multiplicator);
				multiplicatorTypeCombo.add(multiplicator.getName());
			} catch (ClassCastException cce) {
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		multiplicatorTypeCombo.select(0);
		multiplicator = multiplicators.get(multiplicatorTypeCombo.getText());

		multiplicatorTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				multiplicator = multiplicators.get(multiplicatorTypeCombo.getText());
				setChanged(true);

				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 2, 0);
					listener.finished(getThis(), 2, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});

		this.summarizerTypeCombo = dropDownList("+ Operator:", labelWidth);
		for (Field field : QuaternionSummarizer.class.getFields()) {
			try {
				QuaternionSummarizer summarizer = (QuaternionSummarizer) field.get(null);
				summarizers.put(summarizer.getName(), summarizer);
				summarizerTypeCombo.add(summarizer.getName());
			} catch (ClassCastException cce) {
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		summarizerTypeCombo.select(0);
		summarizer = summarizers.get(summarizerTypeCombo.getText());

		summarizerTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				summarizer = summarizers.get(summarizerTypeCombo.getText());
				setChanged(true);

				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 3, 0);
					listener.finished(getThis(), 3, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});

		this.colorizerTypeCombo = dropDownList("Color:", labelWidth);
		for (Field field : FractalColorizer.class.getFields()) {
			try {
				FractalColorizer colorizer = (FractalColorizer) field.get(null);
				colorizers.put(colorizer.getName(), colorizer);
				colorizerTypeCombo.add(colorizer.getName());
			} catch (ClassCastException cce) {
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		colorizerTypeCombo.select(0);
		colorizer = colorizers.get(colorizerTypeCombo.getText());

		colorizerTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				colorizer = colorizers.get(colorizerTypeCombo.getText());
				setChanged(true);

				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 4, 0);
					listener.finished(getThis(), 4, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});

		this.solidTypeCombo = dropDownList("Solid:", labelWidth);
		solidTypeCombo.setItems(new String[] { "Solid", "Cavernous" });
		solidTypeCombo.addSelectionListener(new SelectionListener() {

			private void selected() {
				// Item 0 ("Solid") maps to true and item 1 ("Cavernous") to false; any other text
				// throws.
				if (solidTypeCombo.getText().equals(solidTypeCombo.getItem(0))) {
					solid = true;
				} else if (solidTypeCombo.getText().equals(solidTypeCombo.getItem(1))) {
					solid = false;
				} else {
					throw new RuntimeException("Unknown type");
				}
				setChanged(true);

				for (WidgetGroupEditedListener listener : listeners) {
					listener.edited(getThis(), 5, 0);
					listener.finished(getThis(), 5, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}

			public void widgetSelected(SelectionEvent e) {
				selected();
			}

		});
		// As with the type combo, the listener is already attached, but select(0) does not run it,
		// hence the explicit assignment.
		solidTypeCombo.select(0);
		solid = true;
	}

	public FractalType getType() {
		return type;
	}

	public FractalEstimator getEstimator() {
		return estimator;
	}

	/**
	 * Returns the operator last chosen in the "x Operator" combo.
	 */
	public QuaternionMultiplicator getMultiplactor() {
		return multiplicator;
	}

	public QuaternionSummarizer getSummarizer() {
		return summarizer;
	}

	public FractalColorizer getColorizer() {
		return colorizer;
	}

	public boolean isSolid() {
		return solid;
	}

}

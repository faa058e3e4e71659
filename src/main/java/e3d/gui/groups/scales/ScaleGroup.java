/*
 * Keeps an array of double values in step with one Scale, one Text and a pair of up/down Labels
 * per value. A per-index Function maps between the scale's integer selection and the displayed
 * value. Subclasses fill the widget arrays in their constructors and must then call createActions,
 * which wires every widget of index i to rewrite values[i], the other widgets of that index and
 * the changed flag. User edits reach the inherited listeners as edited and, once the gesture ends,
 * finished, while setValue updates the widgets without notifying anyone.
 */
package e3d.gui.groups.scales;

import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * Group of scales, each with a label, up/down buttons and a text field
 */
public abstract class ScaleGroup extends WidgetGroup {
	/**
	 * Field id passed with every edited and finished notification; each index has only this one
	 * field.
	 */
	public static final int FIELD_VALUE=0;
	private static final int TEXT_INVALID_VALUE_COLOR_ID = SWT.COLOR_RED;

	/**
	 * Converts between a scale's integer selection and the value shown in its text; the two
	 * methods are used as inverses, with the second one truncating.
	 */
	public static interface Function{
		public double selection2Value(int selection);
		public int value2Selection(double value);
	}

	/**
	 * Maps a value v to selection (int)(v*factor)+offset and back by dividing. With factor 10 and
	 * offset 0, value 1.25 becomes selection 12, which reads back as 1.2. A negative factor
	 * reverses the direction, so with factor -1 and offset 360, selection 0 shows 360 and
	 * selection 360 shows 0.
	 */
	public static Function linear(final double factor, final int offset){
		return new Function(){
			@Override
			public double selection2Value(int selection) {
				return (selection-offset)/factor;
			}
			@Override
			public int value2Selection(double value) {
				return (int)(value*factor)+offset;
			}
		};
	}

	/**
	 * Selection n shows 2^n, and a value goes back to its truncated base-2 logarithm, so 10 maps
	 * to selection 3, which reads back as 8.
	 */
	public static Function powerOf2(){
		return new Function(){
			@Override
			public double selection2Value(int selection) {
				return Math.pow(2,selection);
			}
			@Override
			public int value2Selection(double value) {
				return (int)(Math.log(value)/Math.log(2));
			}
		};
	}

	/**
	 * The caller's array itself, indexed in parallel with every widget array below and read back
	 * through getValue.
	 */
	protected final double[] values;
	protected final Scale[] scales;
	protected final Label[] ups, downs;
	protected final Text[] texts;
	protected final Label[] labels;

	protected final Function[] functions;

	/**
	 * Background restored on a text after a valid entry. Entries stay null unless a subclass fills
	 * them, and SWT treats a null background as the control's default.
	 */
	protected final Color[] textBackgrounds;

	public ScaleGroup(
		Composite parent, String text, int columns, boolean fillHorizontal, boolean fillVertical,
		String[] labels, Image[] icons, double[] values, Function[] function,
		int[] min, int[] max, int[] type){
		super(parent, text, columns, fillHorizontal, fillVertical);

		this.values=values;
		this.functions=function;

		scales=new Scale[values.length];
		texts=new Text[values.length];
		this.labels=new Label[values.length];

		ups=new Label[values.length];
		downs=new Label[values.length];

		textBackgrounds=new Color[values.length];
	}

	 protected void createActions() {
			//listeners
			for (int i=0;i<values.length;i++) {
				// Copied to a final local because the anonymous listeners below must capture this
				// iteration's index.
				final int i_=i;
				scales[i].addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Dragging fires this repeatedly, so only edited is sent here; finished
						// follows from the scale's mouseUp below.
						values[i_]=functions[i_].selection2Value(scales[i_].getSelection());
						scales[i_].update();
						texts[i_].setText(""+values[i_]);
						texts[i_].setBackground(textBackgrounds[i_]);
						texts[i_].update();
						setChanged(true);
						for (WidgetGroupEditedListener listener: listeners)
							listener.edited(getThis(), i_, FIELD_VALUE);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				scales[i].addMouseListener(new MouseListener() {
					@Override
					public void mouseUp(MouseEvent e) {
						for (WidgetGroupEditedListener listener: listeners)
							listener.finished(getThis(), i_, FIELD_VALUE);
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				});

				texts[i].addKeyListener(new KeyListener() {
					@Override
					public void keyReleased(KeyEvent event) {
						try {
							// If parsing throws, values[i_] keeps its old value and only the
							// background turns red.
							double oldValue=values[i_];
							values[i_]=Double.parseDouble(texts[i_].getText());
							texts[i_].setBackground(textBackgrounds[i_]);
							texts[i_].update();
							// Notifies only on a real change, so keys that leave the number as it
							// was, such as arrow keys, send nothing.
							if (values[i_]!=oldValue){
								scales[i_].setSelection(functions[i_].value2Selection(values[i_]));
								scales[i_].update();
								setChanged(true);
								for (WidgetGroupEditedListener listener: listeners) {
									listener.edited(getThis(), i_, FIELD_VALUE);
									listener.finished(getThis(), i_, FIELD_VALUE);
									}
							}
						}
						catch(Exception e) {
							texts[i_].setBackground(texts[i_].getDisplay().getSystemColor(TEXT_INVALID_VALUE_COLOR_ID));
							texts[i_].update();
						}
					}

					@Override
					public void keyPressed(KeyEvent event) {
					}
				});

				ups[i].addMouseListener(new MouseListener() {
					@Override
					public void mouseUp(MouseEvent e) {
						// For a horizontal scale the up button adds one step, otherwise it
						// subtracts one; paired with a negative-factor Function, that still raises
						// the value.
						scales[i_].setSelection(scales[i_].getSelection()+((scales[i_].getStyle()&SWT.HORIZONTAL)!=0?1:-1));
						values[i_]=functions[i_].selection2Value(scales[i_].getSelection());
						scales[i_].update();
						texts[i_].setText(""+values[i_]);
						texts[i_].setBackground(textBackgrounds[i_]);
						texts[i_].update();
						setChanged(true);
						for (WidgetGroupEditedListener listener: listeners) {
							listener.edited(getThis(), i_, FIELD_VALUE);
							listener.finished(getThis(), i_, FIELD_VALUE);
						}
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				});

				downs[i].addMouseListener(new MouseListener() {
					@Override
					public void mouseUp(MouseEvent e) {
						// Mirror of the up button, with the step sign inverted.
						scales[i_].setSelection(scales[i_].getSelection()-((scales[i_].getStyle()&SWT.HORIZONTAL)!=0?1:-1));
						values[i_]=functions[i_].selection2Value(scales[i_].getSelection());
						scales[i_].update();
						texts[i_].setText(""+values[i_]);
						texts[i_].setBackground(textBackgrounds[i_]);
						texts[i_].update();
						setChanged(true);
						for (WidgetGroupEditedListener listener: listeners) {
							listener.edited(getThis(), i_, FIELD_VALUE);
							listener.finished(getThis(), i_, FIELD_VALUE);
							}
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				});
			}
		}

	@Override
	public void setEnabled(boolean enabled) {
		group.setEnabled(enabled);
		for (int i=0; i<values.length; i++){
			labels[i].setEnabled(enabled);
			scales[i].setEnabled(enabled);
			texts[i].setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables only the listed indexes, including their up/down buttons; an index
	 * outside the arrays throws.
	 */
	public void setEnabled(boolean enabled, int... indexes) {
		for (int index: indexes){
			labels[index].setEnabled(enabled);
			scales[index].setEnabled(enabled);
			texts[index].setEnabled(enabled);
			ups[index].setEnabled(enabled);
			downs[index].setEnabled(enabled);
		}
	}

	@Override
	public Group getGroup() {
		return group;
	}

	public double getValue(int index){return values[index];}

	/**
	 * Writes values[index], the text and the scale selection, but neither marks the group changed
	 * nor notifies listeners. With linear(10, 0), setting 0.37 selects 3.
	 */
	public void setValue(int index, double value){
		values[index]=value;
		texts[index].setText(""+values[index]);
		scales[index].setSelection(functions[index].value2Selection(values[index]));
		scales[index].update();
		texts[index].update();
	}

	public Scale getScale(int index) {return scales[index];}

	public Text getText(int index) {return texts[index];}

	public Label getLabel(int index) {return labels[index];}

}

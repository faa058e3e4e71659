/*
 * Three scales for width, height and depth, plus a proportional check box that locks their ratios
 * while it is ticked. Ticking it snapshots the current values as references and adds extra
 * listeners to each scale and text. Any later edit of one dimension then rescales the other two
 * through setValue, which notifies nothing and so does not chain back. Unticking removes those
 * listeners again.
 */
package e3d.gui.groups.scales;

import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WHDScaleGroup extends VerticalScaleGroup {
	/**
	 * Dimensions captured when proportional scaling was activated; all ratios come from these, not
	 * from the latest values.
	 */
	protected double refWidth, refHeight, refDepth;
	protected final Label proportionalLabel;
	protected final Button proportionalCheckButton;
	protected final SelectionListener proportionalSelectionListener;
	protected final KeyListener proportionalKeyListener;

	public WHDScaleGroup(
		Composite parent, String title, double factor, double w, double h, double d,
			int width, int height, int depth, boolean proportional, boolean excludeDepth, int length,
				boolean fillVertical) {
		// Width uses a horizontal scale (256 is SWT.HORIZONTAL) running upward from 0. Height and
		// depth are vertical (512) with negative factors, so selection 0 shows height/factor or
		// depth/factor.
		super(
			parent, title, new String[]{
					"width (double click to adapt height and depth automatically)",
					"height (double click to adapt width and depth automatically)",
					"depth (double click to adapt width and height automatically)"
			},
			Icons.getSWTImages(parent.getDisplay(), "width_focus.png", "height_focus.png", "depth_focus.png"),
				new double[]{w, h, d}, new Function[]{
			linear(factor, 0),
			linear(-factor, height),
			linear(-factor, depth),
			}, new int[3], new int[]{width, height, depth}, new int[]{256, 512,  512},
			new int[]{length,  length, length}, fillVertical);

		Composite proportionalFrame=new Composite(group,SWT.NONE);
		proportionalFrame.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		proportionalFrame.setLayout(new GridLayout(4, false));
		((GridData)proportionalFrame.getLayoutData()).horizontalSpan=3;
		proportionalCheckButton=new Button(proportionalFrame, SWT.CHECK);
		proportionalLabel=new Label(proportionalFrame, SWT.NONE);
		proportionalCheckButton.setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, -1, -1, false, false));
		proportionalCheckButton.setSelection(proportional);
		proportionalLabel.setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 2, 0, -1, -1, false, false));
		proportionalLabel.setText("proportional");

		proportionalSelectionListener=new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				scaleProportinal(event.getSource());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				scaleProportinal(event.getSource());
			}
		};
		proportionalKeyListener=new KeyListener() {
			@Override
			public void keyReleased(KeyEvent event) {
				scaleProportinal(event.getSource());
			}
			@Override
			public void keyPressed(KeyEvent event) {
			}
		};

		proportionalCheckButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				activateProportionalScaling(proportionalCheckButton.getSelection());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Applies the initial check state, so a group created proportional starts with its
		// references and listeners in place.
		activateProportionalScaling(proportional);
	}

	public double getWidth(){
		return getValue(0);
	}

	public double getHeight(){
		return getValue(1);
	}

	public double getDepth(){
		return getValue(2);
	}

	/**
	 * Each activation retakes the references, so the ratios follow the values shown when the box
	 * was last ticked.
	 */
	private void activateProportionalScaling(boolean activate){
		if (activate){
			refWidth=getWidth();
			refHeight=getHeight();
			refDepth=getDepth();
			for (int i=0; i<3; i++){
				texts[i].addKeyListener(proportionalKeyListener);
				// Added after the group's own listeners, so SWT runs them later and values[i]
				// already holds the edited value when scaleProportinal reads it.
				scales[i].addSelectionListener(proportionalSelectionListener);
			}
		}
		else{
			for (int i=0; i<3; i++){
				texts[i].removeKeyListener(proportionalKeyListener);
				scales[i].removeSelectionListener(proportionalSelectionListener);
			}
		}
	}

	/**
	 * Sources other than the three scales and texts are ignored.
	 */
	private void scaleProportinal(Object source){
		if (source==texts[0]||source==scales[0]){
			// With references 2, 4 and 6, a width of 3 sets height 3*4/2=6 and depth 3*6/2=9.
			setValue(1, getValue(0)*refHeight/refWidth);
			setValue(2, getValue(0)*refDepth/refWidth);
		}
		else if (source==texts[1]||source==scales[1]){
			setValue(0, getValue(1)*refWidth/refHeight);
			setValue(2, getValue(1)*refDepth/refHeight);
		}
		else if (source==texts[2]||source==scales[2]){
			setValue(0, getValue(2)*refWidth/refDepth);
			setValue(1, getValue(2)*refHeight/refDepth);
		}
	}
}

/*
 * Combines one horizontal radius scale with a row of four image toggle buttons that choose the
 * interpolation curve. Mouse listeners on the buttons keep the choice exclusive. getFunction maps
 * whichever button is on to the nested Function enum. The radius is read and set through index 0,
 * the only scale in the group.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.HorizontalScaleGroup;
import e3d.gui.groups.scales.ScaleGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;
import e3d.gui.utils.ToggleButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class InterpolationRadiusScaleGroup extends HorizontalScaleGroup
{
	/**
	 * This enum shares its name with ScaleGroup.Function, so inside this class Function means the
	 * enum. That is why the constructor must name the scale mapping type in full.
	 */
	public static enum Function { LINEAR, QUADRATIC, SIGMOIDAL, PLATEAU };
	
	/**
	 * These fields are assigned once in the constructor, before any listener that reads them is
	 * attached.
	 */
	protected final ToggleButton linearButton, quadraticButton, sigmoidalButton, plateauButton;
	
	public InterpolationRadiusScaleGroup(Composite parent, String label, int radius, int length, boolean fillHorizontal)
	{
		// linear is given -1000 and 1000, the int pair is 0 and 1000, and the scale gets 256 where
		// the vertical groups here use 512.
		super(parent, label, new String[] { "Radius of influenced points/needles\naround a moved point/needle" }, Icons.getSWTImages(parent.getDisplay(), "radius_focus.png"), new double[] {radius}, new ScaleGroup.Function[] {linear(-1000,1000)}, new int[] {0} , new int[] {1000}, new int[] {256}, new int[] {length}, fillHorizontal);
		
		// All four buttons share the section returned for scale 0, which is given a grid layout
		// built with 4 and true.
		Composite buttonComposite = getRightGenericSection(0);
		buttonComposite.setLayout(SWTUtils.gridLayout(4, true, 0, 0, 0, 0, 0, 0, 0, 0));
		buttonComposite.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.CENTER, 0, 0, -1, -1, false, false));
		
		// Linear is the only button created with true as its last argument. This matches LINEAR
		// being what getFunction returns when none of the other three is on.
		linearButton = new ToggleButton(buttonComposite, true, Icons.getSWTImage(parent.getDisplay(), "linear.png"), Icons.getSWTImage(parent.getDisplay(), "linear_focus.png"), Icons.getSWTImage(parent.getDisplay(), "linear_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "linear_pressed_focus.png"), "Linear interpolation function", true);
		linearButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
		quadraticButton = new ToggleButton(buttonComposite, true, Icons.getSWTImage(parent.getDisplay(), "quadratic.png"), Icons.getSWTImage(parent.getDisplay(), "quadratic_focus.png"), Icons.getSWTImage(parent.getDisplay(), "quadratic_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "quadratic_pressed_focus.png"), "Quadratic interpolation function", false);
		quadraticButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
		sigmoidalButton = new ToggleButton(buttonComposite, true, Icons.getSWTImage(parent.getDisplay(), "sigmoid.png"), Icons.getSWTImage(parent.getDisplay(), "sigmoid_focus.png"), Icons.getSWTImage(parent.getDisplay(), "sigmoid_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "sigmoid_pressed_focus.png"), "Sigmoidal interpolation function", false);
		sigmoidalButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
		plateauButton = new ToggleButton(buttonComposite, true, Icons.getSWTImage(parent.getDisplay(), "plateau.png"), Icons.getSWTImage(parent.getDisplay(), "plateau_focus.png"), Icons.getSWTImage(parent.getDisplay(), "plateau_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "plateau_pressed_focus.png"), "Constant offset interpolation function", false);
		plateauButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
		
		// On mouse up, a button that reads as on switches the other three off, and a button found
		// off is set back on. Clicking the active button again therefore never leaves the group
		// without a choice.
		linearButton.getButton().addMouseListener(new MouseAdapter() { @Override public void mouseUp(MouseEvent e) { if(linearButton.isOn()) { quadraticButton.set(false); sigmoidalButton.set(false); plateauButton.set(false); } else linearButton.set(true); } } );
		quadraticButton.getButton().addMouseListener(new MouseAdapter() { @Override public void mouseUp(MouseEvent e) { if(quadraticButton.isOn()) { linearButton.set(false); sigmoidalButton.set(false); plateauButton.set(false); } else quadraticButton.set(true); } } );
		sigmoidalButton.getButton().addMouseListener(new MouseAdapter() { @Override public void mouseUp(MouseEvent e) { if(sigmoidalButton.isOn()) { linearButton.set(false); quadraticButton.set(false); plateauButton.set(false); } else sigmoidalButton.set(true); } } );
		plateauButton .getButton().addMouseListener(new MouseAdapter() { @Override public void mouseUp(MouseEvent e) { if(plateauButton.isOn()) { linearButton.set(false); quadraticButton.set(false); sigmoidalButton.set(false); } else plateauButton.set(true); } } );
	}

	public double getRadius()
	{
		return getValue(0);
	}
	
	public void setRadius(double radius)
	{
		setValue(0, radius);
	}
	
	public Function getFunction()
	{
		// Buttons are checked in the order quadratic, sigmoidal, plateau, and the result is LINEAR
		// when none of them is on, whatever the linear button's state. If two were on, the earlier
		// one in that order wins.
		return quadraticButton.isOn() ? Function.QUADRATIC : sigmoidalButton.isOn() ? Function.SIGMOIDAL : plateauButton.isOn() ? Function.PLATEAU : Function.LINEAR;
	}
}

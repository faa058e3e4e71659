package e3d.gui.groups.special;

import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A group of buttons, to choose a fill-brush (mask) for image-fills.
 * 
 * When a button is pressed the group's listeners are informed about the change.
 * During edited() and finished() notification, the index of the pressed button
 * among the buttons is passed as the second parameter.
 */
public class BrushGroup extends WidgetGroup {

	/**
	 * Buttons follow the order of Icons.MASKS, and that position is the index listeners receive.
	 */
	protected final IconButton[] buttons;
	protected E3DImage mask;
	protected final Color selectedBG, deselectedBG;

	/**
	 * Create a new BrushGroup. All buttons will be placed inside the parent.
	 */
	public BrushGroup(Composite parent) {
		super(parent,
				"Brushes",
				10,  
				true,
				false);
		buttons = new IconButton[Icons.MASKS.length];
		final Display display = group.getDisplay();
		final MouseListener buttonListener = new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				/*IGNORE*/
			}
			@Override
			public void mouseDown(MouseEvent event) {
				// Counts each button's position, so on a match it equals the pressed button's
				// index in Icons.MASKS.
				int index = 0;
				for (IconButton button : buttons) {
					if (event.widget == button.getButton()) {
						button.getButton().setBackground(selectedBG);
						// A new mask is built on every press, even when the already selected
						// button is pressed again; listeners then get edited followed by finished
						// with that index.
						mask = new E3DImageSWT(button.getButton().getImage());
						for (WidgetGroupEditedListener l : listeners) {
							l.edited(getThis(), index, 0);
							l.finished(getThis(), index, 0);
						}
					} else {
						button.getButton().setBackground(deselectedBG);
					}
					index++;
				}
			}
			@Override
			public void mouseUp(MouseEvent event) {
				/*IGNORE*/
			}
		};
		for (int index = 0; index < Icons.MASKS.length; index++) {
			final Image image = Icons.getSWTImage(display, Icons.MASKS[index]);
			// The first ten masks are labelled pencil and the rest brush; the tooltip shows the
			// image's width and height.
			final String toolTip = (index < 10 ? "pencil" : "brush") + " (" + image.getImageData().width + "x" + image.getImageData().height + ")";
			IconButton button = new IconButton(group, true, image, image, image, toolTip);
			button.getButton().addMouseListener(buttonListener);
			button.getButton().setLayoutData(SWTUtils.gridData(0, 0, 5, 0, 23, 23, false, false));
			buttons[index] = button;
		}
		// The listener reads both colours only when a press happens, so they just need to be set
		// before the first press.
		selectedBG = display.getSystemColor(SWT.COLOR_YELLOW);
		// Must read the default background before the next line turns the first button yellow.
		deselectedBG = buttons[0].getButton().getBackground();
		buttons[0].getButton().setBackground(selectedBG);
		// Preselects the first mask so getMask has a value right after construction; this and the
		// lines above need Icons.MASKS to be non-empty.
		mask = new E3DImageSWT(buttons[0].getButton().getImage());
	}

	/**
	 * Get the currently selected mask image.
	 */
	public E3DImage getMask() {
		return mask;
	}

}

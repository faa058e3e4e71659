/*
 * Builds the "Volume" creation panel: an icon spanning two rows, a row of seven icon labels plus a
 * spacer, a row of seven text fields, and a Create button. Pressing Create parses the center, the
 * width/height/depth as doubles and the slice count as an int, then adds a new J3DVolume built
 * with the GUI's volume parameters to the scene. The scene change runs while synchronized on the
 * canvas and holding its lock. Parse failures and any other runtime errors are shown through the
 * GUI's general error display.
 */
package e3d.gui.groups.special;

import e3d.gui.J3DEditorGUI;
import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.J3DVolume;

import javax.vecmath.Point3d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Group content to create volume objects
 */
public class VolumeTemplateGroup extends ShapeTemplateGroup
{
	public VolumeTemplateGroup(final J3DEditorGUI gui, Composite parent)
	{
		// The nine cells add up per row: the first row holds the icon, seven labels and an empty
		// filler; the second holds the icon's spanned cell, seven text fields and the Create
		// button.
		super(gui, parent, "Volume", 9);
		
		Label icon = new Label(group, SWT.CENTER);
		icon.setImage(Icons.getSWTImage(parent.getDisplay(), "volume_big.png"));
		icon.setToolTipText("Create an object for volume-rendering of 3D-textures. This is not a mesh! It has neither points nor needles. Its size cannot be modified. The only thing you can do is to set some images which will be shown by this object.");
		icon.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		
		((GridData)icon.getLayoutData()).verticalSpan = 2;
		
		// Label x, y, z
		Label labelX = new Label(group, SWT.CENTER);
		labelX.setImage(Icons.getSWTImage(parent.getDisplay(), "x_focus.png"));
		labelX.setToolTipText("X-position (center)");
		labelX.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		Label labelY = new Label(group, SWT.CENTER);
		labelY.setImage(Icons.getSWTImage(parent.getDisplay(), "y_focus.png"));
		labelY.setToolTipText("Y-position (center)");
		labelY.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		Label labelZ = new Label(group, SWT.CENTER);
		labelZ.setImage(Icons.getSWTImage(parent.getDisplay(), "z_focus.png"));
		labelZ.setToolTipText("Z-position (center)");
		labelZ.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelWidth = new Label(group, SWT.CENTER);
		labelWidth.setImage(Icons.getSWTImage(parent.getDisplay(), "width_focus.png"));
		labelWidth.setToolTipText("Width");
		labelWidth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelHeight = new Label(group, SWT.CENTER);
		labelHeight.setImage(Icons.getSWTImage(parent.getDisplay(), "height_focus.png"));
		labelHeight.setToolTipText("Height");
		labelHeight.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelDepth = new Label(group, SWT.CENTER);
		labelDepth.setImage(Icons.getSWTImage(parent.getDisplay(), "depth_focus.png"));
		labelDepth.setToolTipText("Depth");
		labelDepth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelSlices = new Label(group, SWT.CENTER);
		labelSlices.setImage(Icons.getSWTImage(parent.getDisplay(), "cols_focus.png"));
		labelSlices.setToolTipText("Number of Slices (in Z-Direction)");
		labelSlices.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		// The filler takes the ninth cell of the first row, so the Create button in the second row
		// ends up under it, not shifting the label columns.
		Composite empty = new Composite(group, SWT.NONE);
		empty.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, 1, false, false));

		final Text textX = new Text(group, SWT.BORDER);
		textX.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textY = new Text(group, SWT.BORDER);
		textY.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textZ = new Text(group, SWT.BORDER);
		textZ.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textWidth = new Text(group, SWT.BORDER);
		textWidth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textHeight = new Text(group, SWT.BORDER);
		textHeight.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textDepth = new Text(group, SWT.BORDER);
		textDepth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textSlices = new Text(group, SWT.BORDER);
		textSlices.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label create = new IconButton(group, true, Icons.getSWTImage(group.getDisplay(), "start.png"), Icons.getSWTImage(group.getDisplay(), "start_focus.png"), Icons.getSWTImage(group.getDisplay(), "start_pressed.png"), "Create").getButton();
		create.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, COL_WIDTH, -1, true, false));
		
		create.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseDoubleClick(MouseEvent event) {}
			@Override
			public void mouseDown(MouseEvent event)
			{
				// Every field is parsed before the canvas is touched, so one empty or malformed
				// entry throws NumberFormatException and nothing is created.
				try
				{
					Point3d center = new Point3d(
							Double.parseDouble(textX.getText()),
							Double.parseDouble(textY.getText()),
							Double.parseDouble(textZ.getText()));
					
					double width = Double.parseDouble(textWidth.getText());
					double height = Double.parseDouble(textHeight.getText());
					double depth = Double.parseDouble(textDepth.getText());

					// The slice count must be an integer literal; input such as "10.0" fails here.
					int slices = Integer.parseInt(textSlices.getText());

					// The scene is changed while synchronized on the canvas object and holding its
					// lock, and the lock is released in the finally block.
					synchronized (gui.getCanvas())
					{
						J3DCanvas.Lock lock = gui.getCanvas().lock();
						try
						{
							J3DVolume volume = new J3DVolume(center, width, height, depth, slices, J3DVolume.ROTATE_180_DEGREES, gui.volumeParameters);
							gui.getCanvas().getScene().addObject(volume);
						}
						finally
						{
							// next() runs in the finally block, so it is called even when the
							// volume constructor or addObject throws; the exception then reaches
							// the catch below and is shown.
							gui.getHistory().next();
							gui.getCanvas().unlock(lock);
						}
					}
				}
				catch (RuntimeException e) {gui.showGeneralError(e);}
			}
			@Override
			public void mouseUp(MouseEvent event) {}
		});
	}
}

/*
 * Builds a form that creates a layer mesh object in the 3D scene. The form has a header row of
 * icon labels, a row of text fields for center, size, smoothing delta and a hexadecimal bitmask,
 * and a list of chosen image files. A button beside the list opens a multi-select file dialog and
 * stores the result in the files field. Pressing create reads that field, parses the text fields,
 * and builds a LayerMesh from the files and a translation to the center. It then adds the mesh to
 * the canvas scene and the editor history while holding the canvas lock; runtime errors are
 * reported through the GUI.
 */
package e3d.gui.groups.special;

import e3d.bezier.LayerMesh;
import e3d.euclidean.E3DTransform;
import e3d.euclidean.E3DVector;
import e3d.gui.J3DEditorGUI;
import e3d.gui.icons.Icons;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class LayerMeshTemplateGroup extends ShapeTemplateGroup {

	/**
	 * Image files from the last successful pick; null until one succeeds, and the create handler
	 * refuses to run while it is null. A cancelled dialog leaves the previous pick in place.
	 */
	private File[] files = null;

	public LayerMeshTemplateGroup(final J3DEditorGUI gui, final Composite parent) {
		super(gui, parent, "Layer Mesh", 11);

		// First row: this icon, eight header labels, a spacer and the create button, eleven cells
		// in all. The icon and the create button span three rows, so the next two rows fill only
		// the cells between them.
		Label icon = new Label(group, SWT.CENTER);
		icon.setImage(Icons.getSWTImage(parent.getDisplay(), "layers_big.png"));
		icon.setToolTipText("Create an \"layer mesh\" - this is an mesh defined by adding offsets defined by multiple images to each point in the direction given by the (current) normal vector at that point (which might change after a layer has been added.");
		icon.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		((GridData) icon.getLayoutData()).verticalSpan = 3;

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
		labelWidth.setToolTipText("Width (of the untrasformed flat mesh)");
		labelWidth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label labelHeight = new Label(group, SWT.CENTER);
		labelHeight.setImage(Icons.getSWTImage(parent.getDisplay(), "height_focus.png"));
		labelHeight.setToolTipText("Height (of the untrasformed flat mesh)");
		labelHeight.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label labelDepth = new Label(group, SWT.CENTER);
		labelDepth.setImage(Icons.getSWTImage(parent.getDisplay(), "depth_focus.png"));
		labelDepth.setToolTipText("Max. depth offset");
		labelDepth.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label labelDelta = new Label(group, SWT.CENTER);
		labelDelta.setImage(Icons.getSWTImage(parent.getDisplay(), "delta_focus.png"));
		labelDelta.setToolTipText("Delta (smoothing normals)");
		labelDelta.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label bitMaskDelta = new Label(group, SWT.CENTER);
		bitMaskDelta.setImage(Icons.getSWTImage(parent.getDisplay(), "and_pressed_focus.png"));
		bitMaskDelta.setToolTipText("Bitmask to convert color-values to unscaled offset values");
		bitMaskDelta.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		SWTUtils.space(group);

		Label create = (new IconButton(group, true, Icons.getSWTImage(group.getDisplay(), "start.png"),
				Icons.getSWTImage(group.getDisplay(), "start_focus.png"),
				Icons.getSWTImage(group.getDisplay(), "start_pressed.png"), "Create")).getButton();
		create.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, COL_WIDTH, -1, true, false));
		((GridData) create.getLayoutData()).verticalSpan = 3;

		// Second row: one text field per header label, in the same order, so each field sits under
		// the icon that names it; the bitmask field gets a wider hint of 70.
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

		final Text textDelta = new Text(group, SWT.BORDER);
		textDelta.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text textBitMask = new Text(group, SWT.BORDER);
		textBitMask.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, 70, -1, false, false));

		SWTUtils.space(group);

		// Third row: the file list spans the eight columns under the text fields, and the choose
		// button follows it.
		final List listFiles = new List(group, SWT.BORDER);
		listFiles.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		((GridData) listFiles.getLayoutData()).horizontalSpan = 8;

		Label buttonChoose = (new IconButton(group, true, Icons.getSWTImage(group.getDisplay(), "choose.png"),
				Icons.getSWTImage(group.getDisplay(), "choose_focus.png"),
				Icons.getSWTImage(group.getDisplay(), "choose_pressed.png"), "Open File")).getButton();
		buttonChoose.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));

		final String[] filterNames = new String[] { "All files" };
		final String[] extensions = new String[] { "*.*" };
		buttonChoose.addMouseListener(new MouseAdapter() {

			public void mouseDown(final MouseEvent e) {
				// Passes the current files and a single all-files filter; SWT.MULTI lets several
				// images be picked at once.
				E3DFileDialog dialog = new E3DFileDialog(parent.getShell(), "Load", SWT.OPEN | SWT.MULTI, files,
						filterNames, extensions);
				File[] selection = dialog.open();
				// A null result keeps both list and files unchanged. Otherwise the list shows the
				// full paths in the dialog's order, which is also the order later passed to
				// LayerMesh.
				if (selection != null) {
					String[] items = new String[selection.length];
					for (int i = 0; i < items.length; i++) {
						items[i] = selection[i].getPath();
					}
					listFiles.setItems(items);
					files = selection;
				}
				listFiles.update();
			}

		});

		create.addMouseListener(new MouseListener() {

			// Empty: creation is triggered by mouse down only.
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				try {
					// Only checks that a pick exists; the images are not compared here.
					if (files == null) {
						gui.showWarning("Choose one or more offset images first (all of the same size)");
						return;
					}

					// parseDouble throws NumberFormatException on empty or non-numeric text. It is
					// a RuntimeException, so it reaches the catch below and nothing is added.
					E3DVector center = new E3DVector(Double.parseDouble(textX.getText()), Double.parseDouble(textY
							.getText()), Double.parseDouble(textZ.getText()));
					E3DVector size = new E3DVector(Double.parseDouble(textWidth.getText()), Double
							.parseDouble(textHeight.getText()), Double.parseDouble(textDepth.getText()));
					// The bitmask is read as hexadecimal, so "FF" gives 255 and "00FF00" gives
					// 65280; delta is parsed as decimal.
					int bitMask = Integer.parseInt(textBitMask.getText(), 16);
					int delta = Integer.parseInt(textDelta.getText());

					// Only a translation to the entered center goes into the transform; width,
					// height and depth reach LayerMesh as the separate size vector.
					E3DTransform transform = new E3DTransform();
					transform.setToTranslation(center);

					// The mesh is built and added while holding both the canvas monitor and the
					// lock returned by lock(); the finally block releases that lock even when
					// construction throws.
					synchronized (gui.getCanvas()) {
						J3DCanvas.Lock lock = gui.getCanvas().lock();
						try {
							// Arrays.asList wraps the current array, and a later pick assigns a
							// new array to files rather than changing this one, so this list is
							// not altered by it.
							LayerMesh params = new LayerMesh(Arrays.asList(files), size, bitMask, delta, transform,
									new E3DColor(255, 255, 255), new E3DMaterial(), null);
							J3DLayerMesh layerMesh = new J3DLayerMesh(params, gui.layerMeshParameters);

							gui.getCanvas().getScene().addObject(layerMesh);
							gui.getHistory().add(layerMesh);
						} finally {
							// history.next() sits in finally, so it runs even when building the
							// mesh failed and nothing was added; unlock follows it, so it still
							// runs under the lock.
							gui.getHistory().next();
							gui.getCanvas().unlock(lock);
						}
					}
				} catch (RuntimeException exception) {
					// Shows any runtime failure, including parse errors and ones thrown from the
					// finally block, instead of letting it escape the SWT mouse handler.
					gui.showGeneralError(exception);
				}
			}

			public void mouseUp(MouseEvent e) {
			}
		});

	}

}

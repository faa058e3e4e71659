/*
 * Builds a panel of icon labels and text fields for an upper-left corner, width, height and column
 * and row counts, and when its Create button is pressed parses them and lays out a regular grid on
 * the canvas. The inherited shape type decides whether the grid becomes needles joined into a
 * needle mesh or points joined into a point mesh. Both builders hold the canvas monitor and lock
 * for the whole grid and advance the history once afterward.
 */
package e3d.gui.groups.special;

import e3d.bezier.Needle;
import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.gui.J3DEditorGUI;
import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.j3d.J3DCanvas;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DPoint;
import e3d.utils.ArrayFactory;
import e3d.utils.MathUtils;
import e3d.visualization.util.Matrix2D;

import javax.vecmath.Color3f;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
* Template group which creates a rectangular grid of needles or points.
*/
public class RectangleTemplateGroup extends ShapeTemplateGroup
{
	public RectangleTemplateGroup(J3DEditorGUI gui, Composite parent)
	{
		// Nine grid columns match the layout below: the first row is the image, seven icon labels
		// and a filler, and the second row, with the image spanning both rows, is seven text
		// fields and the Create button. Adding a field means changing this count.
		super(gui, parent, "Rectangle", 9);

		Label image = new Label(group, SWT.CENTER);
		image.setImage(Icons.getSWTImage(parent.getDisplay(), "rectangle_big.png"));
		image.setToolTipText("Create a rectangle of n x m bezier surfaces");
		image.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		((GridData) image.getLayoutData()).verticalSpan = 2;

		Label xF = new Label(group, SWT.CENTER);
		xF.setImage(Icons.getSWTImage(parent.getDisplay(), "x_focus.png"));
		xF.setToolTipText("X-position (left)");
		xF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label yF = new Label(group, SWT.CENTER);
		yF.setImage(Icons.getSWTImage(parent.getDisplay(), "y_focus.png"));
		yF.setToolTipText("Y-position (top)");
		yF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label zF = new Label(group, SWT.CENTER);
		zF.setImage(Icons.getSWTImage(parent.getDisplay(), "z_focus.png"));
		zF.setToolTipText("Z-position");
		zF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label widthF = new Label(group, SWT.CENTER);
		widthF.setImage(Icons.getSWTImage(parent.getDisplay(), "width_focus.png"));
		widthF.setToolTipText("Width");
		widthF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label heightF = new Label(group, SWT.CENTER);
		heightF.setImage(Icons.getSWTImage(parent.getDisplay(), "height_focus.png"));
		heightF.setToolTipText("Height");
		heightF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label colsF = new Label(group, SWT.CENTER);
		colsF.setImage(Icons.getSWTImage(parent.getDisplay(), "cols_focus.png"));
		colsF.setToolTipText("Number of Columns");
		colsF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label rowsF = new Label(group, SWT.CENTER);
		rowsF.setImage(Icons.getSWTImage(parent.getDisplay(), "rows_focus.png"));
		rowsF.setToolTipText("Number of Rows");
		rowsF.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Composite filler = new Composite(group, SWT.NONE);
		// Empty cell above the Create button so that the nine-column first row is complete.
		filler.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, 1, false, false));

		final Text x = new Text(group, SWT.BORDER);
		x.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text y = new Text(group, SWT.BORDER);
		y.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text z = new Text(group, SWT.BORDER);
		z.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text width = new Text(group, SWT.BORDER);
		width.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text height = new Text(group, SWT.BORDER);
		height.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text cols = new Text(group, SWT.BORDER);
		cols.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		final Text rows = new Text(group, SWT.BORDER);
		rows.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));

		Label label = new IconButton(group, true,
					Icons.getSWTImage(group.getDisplay(), "start.png"),
					Icons.getSWTImage(group.getDisplay(), "start_focus.png"),
					Icons.getSWTImage(group.getDisplay(), "start_pressed.png"), "Create")
				.getButton();
		// Aligned to the end of its cell, in the last column of the second row.
		label.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, COL_WIDTH, -1, true, false));
		label.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// An empty or unparsable field throws NumberFormatException, which is a
				// RuntimeException, so nothing is created and the error goes to the GUI's error
				// display; exceptions from the builders end up there too.
				try {
					E3DVector upperLeft = new E3DVector(
							Double.parseDouble(x.getText()),
							Double.parseDouble(y.getText()),
							Double.parseDouble(z.getText()));

					double w = Double.parseDouble(width.getText());
					double h = Double.parseDouble(height.getText());
					int c = Integer.parseInt(cols.getText());
					int r = Integer.parseInt(rows.getText());

					// The shape type is read at click time, so a change through setShapeType
					// applies to the next click.
					switch (shapeType) {
					case BEZIER:
						createNeedleRectangle(upperLeft, w, h, c, r);
						break;
					case MESH:
						createMeshRectangle(upperLeft, w, h, c, r);
						break;
					default:
						break;
					}
				}
				catch (RuntimeException ex) {
					gui.showGeneralError(ex);
				}
			}

			@Override
			public void mouseUp(MouseEvent e)
			{
			}
		});
	}

	/**
	 * Places columns by rows needles on the plane z = upperLeft.z, each pointing along +z, and
	 * passes the filled matrix to gui.createNeedleMesh in white with the default roundness.
	 */
	protected void createNeedleRectangle(E3DVector upperLeft, double width, double height, int columns, int rows)
	{
		synchronized (gui.getCanvas()) {
			// The lock is taken inside the monitor, and the finally block advances the history and
			// releases the lock even if creation fails partway.
			J3DCanvas.Lock lock = gui.getCanvas().lock();
			try {
				Matrix2D<J3DNeedle> needles = new Matrix2D<J3DNeedle>(columns, rows, ArrayFactory.J3DNEEDLE, null);

				for (int j = 0; j < rows; ++j) {
					// Row j is offset from upperLeft.y by height times div0(j, rows - 1), so y
					// grows with j; with rows = 3 the divisor argument is 2 and j runs 0, 1, 2
					// across the height. With a single row that argument is zero, a case left to
					// div0.
					double y = MathUtils.div0(j, rows - 1) * height + upperLeft.y;
					for (int i = 0; i < columns; ++i) {
						// Columns step the same way along x across width, independently of the
						// row.
						double x = MathUtils.div0(i, columns - 1) * width + upperLeft.x;
						needles.set(i, j, gui.createNeedle(
								new Needle(new Position(x, y, upperLeft.z), new E3DVector(0, 0, 1)), null, true));
					}
				}
				gui.createNeedleMesh(needles,
						new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			}
			finally {
				gui.getHistory().next();
				gui.getCanvas().unlock(lock);
			}
		}
	}

	/**
	 * Builds the same grid as createNeedleRectangle but puts plain points at each position and
	 * joins them with gui.createPointMesh; the locking and history steps are identical.
	 */
	protected void createMeshRectangle(E3DVector upperLeft, double width, double height, int columns, int rows)
	{
		synchronized (gui.getCanvas()) {
			J3DCanvas.Lock lock = gui.getCanvas().lock();
			try {
				Matrix2D<J3DPoint> points = new Matrix2D<J3DPoint>(columns, rows, ArrayFactory.J3DPOINT, null);

				for (int j = 0; j < rows; ++j) {
					double y = MathUtils.div0(j, rows - 1) * height + upperLeft.y;
					for (int i = 0; i < columns; ++i) {
						double x = MathUtils.div0(i, columns - 1) * width + upperLeft.x;
						Position position = new Position(x, y, upperLeft.z);
						J3DPoint point = gui.createPoint(position, null, true);
						// The matrix is indexed column first, then row, matching the dimensions
						// passed at construction.
						points.set(i, j, point);
					}
				}
				gui.createPointMesh(points,
						new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			}
			finally {
				// One history step covers the whole grid and its mesh.
				gui.getHistory().next();
				gui.getCanvas().unlock(lock);
			}
		}
	}
}

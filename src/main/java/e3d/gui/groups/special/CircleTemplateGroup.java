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
 * A group that offers input for circle-shaped rings.
 */
public class CircleTemplateGroup extends ShapeTemplateGroup {

	/**
	 * Create a new CircleTemplateGroup. All GUI components will be placed inside the parent.
	 */
	public CircleTemplateGroup(final J3DEditorGUI gui, Composite parent) {
		// The header row holds the circle icon spanning two rows, eight icon labels and an empty
		// filler. The second row holds the eight text fields and the create button. Text fields
		// must be created in label order so each sits under its icon.
		super(gui, parent, "Circle", 10);
		Label label;
		Text text;
		label = new Label(group, SWT.CENTER);				
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "circle_big.png"));
		label.setToolTipText("Create a circle of n x m bezier surfaces");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, false, false));
		((GridData)label.getLayoutData()).verticalSpan = 2;
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "x_focus.png"));
		label.setToolTipText("X-position (center)");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "y_focus.png"));
		label.setToolTipText("Y-position (center)");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "z_focus.png"));
		label.setToolTipText("Z-position (center)");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "radius_focus.png"));
		label.setToolTipText("Inner radius");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "radius_focus.png"));
		label.setToolTipText("Outer radius");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "angle_focus.png"));
		label.setToolTipText("Angle");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "longitudes_focus.png"));
		label.setToolTipText("Number of longitudes");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		label = new Label(group, SWT.CENTER);
		label.setImage(Icons.getSWTImage(parent.getDisplay(), "rows_focus.png"));
		label.setToolTipText("Number of altitudes");
		label.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		// The filler takes the header's last cell so the create button ends up beneath it.
		Composite c = new Composite(group, SWT.NONE);
		c.setLayoutData(SWTUtils.gridData(GridData.FILL, SWT.CENTER, 0, 0, COL_WIDTH, 1, false, false));
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textX = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textY = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textZ = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textInnerRadius = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textOuterRadius = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textAngle = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textLongituds = text;
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		final Text textLatituds = text;
		final Label createButton = new IconButton(group, true, Icons.getSWTImage(group.getDisplay(), "start.png"), Icons.getSWTImage(group.getDisplay(), "start_focus.png"), Icons.getSWTImage(group.getDisplay(), "start_pressed.png"), "Create").getButton();
		createButton.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, COL_WIDTH, -1, true, false));
		createButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				/*IGNORE*/
			}
			@Override
			public void mouseDown(MouseEvent event) {
				// A field that is empty or not numeric throws NumberFormatException, a
				// RuntimeException. It lands in showGeneralError before anything is created.
				try {
					final E3DVector position = new E3DVector(
							Double.parseDouble(textX.getText()),
							Double.parseDouble(textY.getText()),
							Double.parseDouble(textZ.getText())
							);
					final double rInner = Double.parseDouble(textInnerRadius.getText());
					final double rOuter = Double.parseDouble(textOuterRadius.getText());
					final double angle = Double.parseDouble(textAngle.getText());
					final int longituds = Integer.parseInt(textLongituds.getText());
					final int latituds = Integer.parseInt(textLatituds.getText());
					// Only BEZIER and MESH build anything; any other shape type does nothing.
					switch (shapeType) {
					case BEZIER:
						// The angle is entered in degrees, converted to radians and capped at 2π,
						// so 90 becomes π/2 and 720 becomes 2π. Only 360 or more closes the ring,
						// so a closed ring always spans the full circle.
						createNeedleRing(
								position,
								rInner,
								rOuter,
								Math.min(Math.PI * 2, angle / 360 * 2 * Math.PI),
								longituds,
								latituds,
								angle >= 360);
						break;
					case MESH:
						createMeshRing(
								position,
								rInner,
								rOuter,
								Math.min(Math.PI * 2, angle / 360 * 2 * Math.PI),
								longituds,
								latituds,
								angle >= 360);
						break;
					}
				} catch (RuntimeException e) {
					gui.showGeneralError(e);
				}
			}
			@Override
			public void mouseUp(MouseEvent event) {
				/*IGNORE*/
			}
		});

	}

	/**
	 * Using the given parameters, generate a circle of needles and create it. The circle can be positioned anywhere in space. 
	 * The needles are placed in a plane, looking in the (0; 0; 1) direction.
	 * @param position vector that specifies the position of the circle's center
	 * @param rInner inner radius
	 * @param rOuter outer radius
	 * @param angle angle to animate along, with 0° being right from center, --> counter clockwize
	 * @param longituds number of longitudes along the angle
	 * @param altituds number of altitudes
	 * @param isClosed if true an extra longitude line repeating the first one closes the ring
	 */
	protected void createNeedleRing(E3DVector position, double rInner, double rOuter, double angle, int longituds, int altituds, boolean isClosed) {
		// The finally block always advances the history and releases the lock, even when creation
		// throws partway through.
		synchronized (gui.getCanvas()) { // lock and unlock the canvas
			J3DCanvas.Lock l = gui.getCanvas().lock();
			try {
				// A closed ring gets one extra column that reuses column 0's needles, so the seam
				// shares those needles instead of creating duplicates.
				final int cols = isClosed ? longituds + 1 : longituds;
				Matrix2D<J3DNeedle> needles = new Matrix2D<>(cols, altituds, ArrayFactory.J3DNEEDLE, null);
				// Closed rings step by angle / longituds, so the last real column stops one step
				// short of the full turn: 4 longitudes give 0, π/2, π, 3π/2. Open rings step by
				// angle / (longituds - 1), so the last column lands on angle: 4 over π give 0,
				// π/3, 2π/3, π.
				int segments = isClosed ? longituds : longituds - 1;
				for (int y = 0; y < altituds; y++) {
					// The radius grows linearly from rInner on the first row to rOuter on the
					// last; rInner 1, rOuter 3 and 3 altitudes give 1, 2, 3. With a single
					// altitude the divisor is 0, which is left to div0.
					final double r = rInner + (rOuter - rInner) * MathUtils.div0(y, altituds - 1);
					for (int x = 0; x < longituds; x++) {
						final double longitude = MathUtils.div0(x, segments) * angle;
						double xPos = r * Math.cos(longitude);
						double yPos = r * Math.sin(longitude);
						// Every needle lies in the plane z = position.z and points along +z.
						final Needle needle = new Needle(
								new Position(xPos + position.x, yPos + position.y, position.z), 
								new E3DVector(0, 0, 1)
								);
						needles.set(x, y, gui.createNeedle(needle, null, true));
					}
					if (isClosed) {
						// Stores the same needle object as column 0, not a new one.
						needles.set(longituds, y, needles.get(0, y));
					}
				}
				// Built only after every column, including the closing one, has been filled.
				gui.createNeedleMesh(needles, new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			} finally {
				gui.getHistory().next();
				gui.getCanvas().unlock(l);
			}
		}
	}

	/**
	 * Using the given parameters, generate a circle of points and create a point-mesh from it.
	 * This method is really equal to createNeedleRing(), just applied to the other mesh-type.
	 * See its javadoc for more information.
	 * @param position vector that specifies the position of the circle's center
	 * @param rInner inner radius
	 * @param rOuter outer radius
	 * @param angle angle to animate along, with 0° being right from center, --> counter clockwize
	 * @param longituds number of longitudes along the angle
	 * @param altituds number of altitudes
	 * @param isClosed if true an extra longitude line repeating the first one closes the ring
	 */
	protected void createMeshRing(E3DVector position, double rInner, double rOuter, double angle, int longituds, int altituds, boolean isClosed) {
		// As in createNeedleRing, the finally block always advances the history and releases the
		// lock.
		synchronized (gui.getCanvas()) { // lock and unlock the canvas
			J3DCanvas.Lock l = gui.getCanvas().lock();
			try {
				// Same column and step rules as createNeedleRing: a closed ring gets one extra
				// column and steps by angle / longituds.
				final int cols = isClosed ? longituds + 1 : longituds;
				Matrix2D<J3DPoint> mesh = new Matrix2D<>(cols, altituds, ArrayFactory.J3DPOINT, null);
				int segments = isClosed ? longituds : longituds - 1;
				for (int y = 0; y < altituds; y++) {
					final double r = rInner + (rOuter - rInner) * MathUtils.div0(y, altituds - 1);
					for (int x = 0; x < longituds; x++) {
						final double longitude = MathUtils.div0(x, segments) * angle;
						double xPos = r * Math.cos(longitude);
						double yPos = r * Math.sin(longitude);
						final Position pos = new Position(xPos + position.x, yPos + position.y, position.z);	
						final J3DPoint point = gui.createPoint(pos, null, true);
						mesh.set(x, y, point);
					}
					if (isClosed) {
						// The closing column holds the same point objects as column 0, so the mesh
						// joins at the seam.
						mesh.set(longituds, y, mesh.get(0, y));
					}
				}
				gui.createPointMesh(mesh, new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			} finally {
				gui.getHistory().next();
				gui.getCanvas().unlock(l);
			}
		}
	}

}

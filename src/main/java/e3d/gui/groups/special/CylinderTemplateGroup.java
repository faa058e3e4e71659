/*
 * Builds a cylinder template panel: a row of icon labels above matching text fields for center,
 * radius, height, angle, longitude count and row count, plus a Create button. Pressing the button
 * parses the fields and, depending on the inherited shapeType, fills a grid with either needles or
 * points on the side of the cylinder, then hands the grid to the GUI to become a needle mesh or a
 * point mesh. Both builders hold the canvas monitor and its lock for the whole construction, and
 * then advance the history once.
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

public class CylinderTemplateGroup extends ShapeTemplateGroup {
	
	public CylinderTemplateGroup(final J3DEditorGUI gui, final Composite parent) {
		super(gui, parent, "Cylinder", 10);
		
		// The icon spans two grid rows, so it sits beside both the row of labels and the row of
		// text fields.
		Label icon = new Label(group, SWT.CENTER);
		icon.setImage(Icons.getSWTImage(parent.getDisplay(), "cylinder_big.png"));
		icon.setToolTipText("Create a cylinder of n x m bezier surfaces");
		icon.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, -1, -1, false, false));
		((GridData) icon.getLayoutData()).verticalSpan = 2;
		
		// The labels are created in the same order as the text fields below, so each field appears
		// under its label; reordering one set means reordering the other.
		Label labelX = new Label(group, SWT.CENTER);
		labelX.setImage(Icons.getSWTImage(parent.getDisplay(), "x_focus.png"));
		labelX.setToolTipText("X-position (center)");
		labelX.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelY = new Label(group, SWT.CENTER);
		labelY.setImage(Icons.getSWTImage(parent.getDisplay(), "y_focus.png"));
		labelY.setToolTipText("Y-position (center)");
		labelY.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelZ = new Label(group, SWT.CENTER);
		labelZ.setImage(Icons.getSWTImage(parent.getDisplay(), "z_focus.png"));
		labelZ.setToolTipText("Z-position (center)");
		labelZ.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelRadius = new Label(group, SWT.CENTER);
		labelRadius.setImage(Icons.getSWTImage(parent.getDisplay(), "radius_focus.png"));
		labelRadius.setToolTipText("Radius");
		labelRadius.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelHeight = new Label(group, SWT.CENTER);
		labelHeight.setImage(Icons.getSWTImage(parent.getDisplay(), "height_focus.png"));
		labelHeight.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelAngle = new Label(group, SWT.CENTER);
		labelAngle.setImage(Icons.getSWTImage(parent.getDisplay(), "angle_focus.png"));
		labelAngle.setToolTipText("Angle");
		labelAngle.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelLongituds = new Label(group, SWT.CENTER);
		labelLongituds.setImage(Icons.getSWTImage(parent.getDisplay(), "cols_focus.png"));
		labelLongituds.setToolTipText("Number of longitudes");
		labelLongituds.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label labelRows = new Label(group, SWT.CENTER);
		labelRows.setImage(Icons.getSWTImage(parent.getDisplay(), "rows_focus.png"));
		labelRows.setToolTipText("Number of Rows");
		labelRows.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Composite filler = new Composite(group, SWT.NONE);
		filler.setLayoutData(SWTUtils.gridData(
		GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, 1, false, false));
		
		final Text textX = new Text(group, SWT.BORDER);
		textX.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textY = new Text(group, SWT.BORDER);
		textY.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textZ = new Text(group, SWT.BORDER);
		textZ.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textRadius = new Text(group, SWT.BORDER);
		textRadius.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textHeight = new Text(group, SWT.BORDER);
		textHeight.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textAngle = new Text(group, SWT.BORDER);
		textAngle.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textLongituds = new Text(group, SWT.BORDER);
		textLongituds.setLayoutData(SWTUtils.gridData(
		GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		final Text textRows = new Text(group, SWT.BORDER);
		textRows.setLayoutData(SWTUtils.gridData(GridData.FILL,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, false, false));
		
		Label ok = new IconButton(group, true, Icons.getSWTImage(group.getDisplay(), "start.png"),
				Icons.getSWTImage(group.getDisplay(), "start_focus.png"), Icons.getSWTImage(group.getDisplay(), "start_pressed.png"), "Create").getButton();
		ok.setLayoutData(SWTUtils.gridData(GridData.END,
		GridData.CENTER, 0, 0, COL_WIDTH, -1, true, false));
		// The cylinder is created when the mouse is pressed; mouseUp and double-click do nothing.
		ok.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// An empty or unparseable field throws NumberFormatException, which is a
				// RuntimeException, so nothing is built and the error is shown through the GUI
				// instead.
				try {
					E3DVector center = new E3DVector(Double.parseDouble(textX.getText()), Double.parseDouble(textY.getText()), Double.parseDouble(textZ.getText()));
					double radius = Double.parseDouble(textRadius.getText());
					double height = Double.parseDouble(textHeight.getText());
					double angle = Double.parseDouble(textAngle.getText());
					
					int longituds = Integer.parseInt(textLongituds.getText());
					int rows = Integer.parseInt(textRows.getText());
					
					// The angle is converted from degrees to radians and capped at 2π, and angle
					// >= 360 marks a closed ring. For example, 90 becomes π/2 as an open arc,
					// while 720 becomes 2π as a closed ring. A shapeType other than BEZIER or MESH
					// builds nothing.
					switch (shapeType) {
						case BEZIER:
							createNeedleCylinder(center, radius, height, Math.min(2 * Math.PI, angle / 360.0 * 2 * Math.PI), longituds, rows, angle >= 360);
							break;
						case MESH:
							createPointCylinder(center, radius, height, Math.min(2 * Math.PI, angle / 360.0 * 2 * Math.PI), longituds, rows, angle >= 360);
							break;
					}
				} catch (RuntimeException exception) {
					gui.showGeneralError(exception);
				}
				
			}
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
		});
	}
	
	/**
	 * Places rows × longituds needles on the side of a cylinder whose axis runs parallel to Y
	 * through center, then turns the grid into a white needle mesh; angle is in radians.
	 */
	protected void createNeedleCylinder(E3DVector center, double radius,
	double height, double angle, int longituds, int rows, boolean fullCircle) {
		synchronized (gui.getCanvas()) {
			J3DCanvas.Lock lock = gui.getCanvas().lock();
			try {
				
				// A closed ring needs one extra column that repeats the first, so that the mesh
				// wraps around.
				int realLongs = fullCircle ? longituds + 1 : longituds;
				Matrix2D<J3DNeedle> needles = new Matrix2D<J3DNeedle>(realLongs,
				rows, ArrayFactory.J3DNEEDLE, null);
				// Divisor for the angular step. For a closed ring the last column must not land on
				// the full angle, because it would coincide with column 0, so the step is
				// angle/longituds. For an open arc both ends are included, so the step is
				// angle/(longituds-1). With 4 longitudes on a full circle the angles are 0, π/2,
				// π, 3π/2; with 4 longitudes over π they are 0, π/3, 2π/3, π.
				int m = fullCircle ? longituds : longituds - 1;
				
				for (int j = 0; j < rows; j++) {
					// Rows are spread evenly from -height/2 to +height/2 around center.y; for
					// example, 3 rows with height 2 give y = -1, 0, 1.
					double y = MathUtils.div0(j, rows - 1) * height - height
					/ 2.0;
					for (int i = 0; i < longituds; i++) {
						double a = MathUtils.div0(i, m) * angle;
						
						// Angle 0 lies along +Z and grows toward +X, because the sine goes to x
						// and the cosine goes to z.
						double sa = radius * Math.sin(a);
						double ca = radius * Math.cos(a);
						
						// The direction (sa, 0, ca) is the horizontal outward radius with length
						// radius, so each needle stands normal to the side.
						needles.set(i, j, gui.createNeedle(new Needle(
						new Position(sa + center.x, y + center.y, ca
						+ center.z), new E3DVector(sa, 0, ca)), null,
						true));
					}
					// close the ring by repeating the first column
					if (fullCircle) {
						needles.set(longituds, j, needles.get(0, j));
					}
				}
				gui.createNeedleMesh(needles, new Color3f(1, 1, 1), null, null,
				DEFAULT_ROUNDNESS, null, true);
			} finally {
				// These calls sit in finally, so the history advances and the canvas lock is
				// released even when creation throws.
				gui.getHistory().next();
				gui.getCanvas().unlock(lock);
			}
		}
	}
	
	/**
	 * Uses the same grid, heights and angle layout as createNeedleCylinder, but places bare points
	 * with no direction and builds a white point mesh.
	 */
	protected void createPointCylinder(E3DVector center, double radius,
	double height, double angle, int longituds, int rows, boolean fullCircle) {
		synchronized (gui.getCanvas()) {
			J3DCanvas.Lock lock = gui.getCanvas().lock();
			try {
				
				int realLongs = fullCircle ? longituds + 1 : longituds;
				Matrix2D<J3DPoint> points = new Matrix2D<J3DPoint>(realLongs,
				rows, ArrayFactory.J3DPOINT, null);
				int m = fullCircle ? longituds : longituds - 1;
				
				for (int j = 0; j < rows; j++) {
					double y = MathUtils.div0(j, rows - 1) * height - height
					/ 2.0;
					for (int i = 0; i < longituds; i++) {
						double a = MathUtils.div0(i, m) * angle;
						
						double sa = radius * Math.sin(a);
						double ca = radius * Math.cos(a);
						
						points.set(i, j, gui.createPoint(new Position(
						sa + center.x, y + center.y, ca + center.z), null,
						true));
					}
					// close the ring by repeating the first column
					if (fullCircle) {
						points.set(longituds, j, points.get(0, j));
					}
				}
				gui.createPointMesh(points, new Color3f(1, 1, 1), null, null,
				DEFAULT_ROUNDNESS, null, true);
			} finally {
				gui.getHistory().next();
				gui.getCanvas().unlock(lock);
			}
		}
	}
}

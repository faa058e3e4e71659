/*
 * Builds the sphere panel: a row of captioned input fields and a create button that turns the
 * typed center, radius, sweep angle and grid counts into a sphere. On press, the listener parses
 * every field and, depending on the inherited shapeType, calls createNeedleSphere or
 * createMeshSphere. Both builders lay out the same latitude/longitude grid: row 0 and the last row
 * hold one shared pole object, and interior rows hold points on the sphere. The builders then hand
 * the grid to the GUI to build one mesh under the canvas lock, and always advance the history
 * afterwards.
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

public class SphereTemplateGroup extends ShapeTemplateGroup
{
	public SphereTemplateGroup(final J3DEditorGUI gui, Composite parent)
	{
		super(gui, parent, "Sphere", 9);
		
		// icon
		final Label icon = new Label(this.group, SWT.CENTER);
		icon.setImage(Icons.getSWTImage(parent.getDisplay(), "sphere_big.png"));
		icon.setToolTipText("Create a sphere of n x m bezier surfaces");
		icon.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, SWT.DEFAULT, SWT.DEFAULT, false, false));
		((GridData)icon.getLayoutData()).verticalSpan = 2;
		// x_focus
		final Label labelX = new Label(this.group, SWT.CENTER);
		labelX.setImage(Icons.getSWTImage(parent.getDisplay(), "x_focus.png"));
		labelX.setToolTipText("X-position (center)");
		labelX.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// y_focus
		final Label labelY = new Label(this.group, SWT.CENTER);
		labelY.setImage(Icons.getSWTImage(parent.getDisplay(), "y_focus.png"));
		labelY.setToolTipText("Y-position (center)");
		labelY.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// z_focus
		final Label labelZ = new Label(this.group, SWT.CENTER);
		labelZ.setImage(Icons.getSWTImage(parent.getDisplay(), "z_focus.png"));
		labelZ.setToolTipText("Z-position (center)");
		labelZ.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// radius_focus
		final Label labelRadius = new Label(this.group, SWT.CENTER);
		labelRadius.setImage(Icons.getSWTImage(parent.getDisplay(), "radius_focus.png"));
		labelRadius.setToolTipText("Radius");
		labelRadius.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// angle_focus
		final Label labelAngle = new Label(this.group, SWT.CENTER);
		labelAngle.setImage(Icons.getSWTImage(parent.getDisplay(), "angle_focus.png"));
		labelAngle.setToolTipText("Angle");
		labelAngle.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// longitudes_focus
		final Label labelLongituds = new Label(this.group, SWT.CENTER);
		labelLongituds.setImage(Icons.getSWTImage(parent.getDisplay(), "longitudes_focus.png"));
		labelLongituds.setToolTipText("Number of longitudes");
		labelLongituds.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// rows_focus
		final Label labelAltituds = new Label(this.group, SWT.CENTER);
		labelAltituds.setImage(Icons.getSWTImage(parent.getDisplay(), "rows_focus.png"));
		labelAltituds.setToolTipText("Number of altitudes");
		labelAltituds.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// empty
		final Composite empty = new Composite(this.group, SWT.NONE);
		empty.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.CENTER, 0, 0, COL_WIDTH, 1, false, false));
		// x value
		final Text textX = new Text(this.group, SWT.BORDER);
		textX.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// y value
		final Text textY = new Text(this.group, SWT.BORDER);
		textY.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// z value
		final Text textZ = new Text(this.group, SWT.BORDER);
		textZ.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// radius value
		final Text textRadius = new Text(this.group, SWT.BORDER);
		textRadius.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// angle value
		final Text textAngle = new Text(this.group, SWT.BORDER);
		textAngle.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// longitudes value
		final Text textLongituds = new Text(this.group, SWT.BORDER);
		textLongituds.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// altitudes value
		final Text textLatituds = new Text(this.group, SWT.BORDER);
		textLatituds.setLayoutData(SWTUtils.gridData(SWT.FILL, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, false, false));
		// create
		final Label create = new IconButton(this.group, true, 
				Icons.getSWTImage(this.group.getDisplay(), "start.png"),
				Icons.getSWTImage(this.group.getDisplay(), "start_focus.png"),
				Icons.getSWTImage(this.group.getDisplay(), "start_pressed.png"),
				"Create"
		).getButton();
		create.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, COL_WIDTH, SWT.DEFAULT, true, false));
		// Creation fires on mouse press, not on release or double click.
		create.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e) {}
			
			public void mouseDown(MouseEvent e)
			{
				// A non-numeric field throws NumberFormatException, which is a RuntimeException
				// and goes to showGeneralError. Errors thrown while building go the same way.
				try
				{
					E3DVector center = new E3DVector(
							Double.parseDouble(textX.getText()), 
							Double.parseDouble(textY.getText()), 
							Double.parseDouble(textZ.getText()));
					double radius = Double.parseDouble(textRadius.getText());
					double angle = Double.parseDouble(textAngle.getText());
					int longituds = Integer.parseInt(textLongituds.getText());
					int latituds = Integer.parseInt(textLatituds.getText());
					// Any shapeType other than BEZIER or MESH does nothing.
					switch (SphereTemplateGroup.this.shapeType)
					{
						case BEZIER:
							// Degrees become radians capped at 2π, and 360 or more marks the
							// sphere as closed. For example, 180 gives π and stays open, while 720
							// is capped to 2π and closes.
							createNeedleSphere(center, radius, 
									Math.min(Math.PI * 2.0d,  angle / 360.0d * 2.0d * Math.PI),
									longituds, latituds, 
									angle >= 360.0d);
							break;
						case MESH:
							createMeshSphere(center, radius, 
									Math.min(Math.PI * 2.0d,  angle / 360.0d * 2.0d * Math.PI),
									longituds, latituds, 
									angle >= 360.0d);
							break;
					}
				}
				catch (RuntimeException exception)
				{
					gui.showGeneralError(exception);
				}
			}

			public void mouseUp(MouseEvent e)
			{
			}
		});
	}

	/**
	 * Needle grid: each cell holds a position plus a direction. The poles point along ±z, and the
	 * interior needles point along their offset from the center.
	 */
	protected void createNeedleSphere(
			final E3DVector center, 
			final double radius,
			final double angle, 
			final int longituds, 
			final int altituds,
			final boolean closed)
	{
		// Holding both the monitor and the canvas lock keeps the canvas from changing while the
		// needles and mesh are created. The finally block releases the lock and steps the history
		// even if creation fails partway.
		synchronized (gui.getCanvas())
		{
			final J3DCanvas.Lock lock = gui.getCanvas().lock();
			try
			{
				// needle matrix
				final int cols = closed ? longituds + 1 : longituds;
				final Matrix2D<J3DNeedle> needles = new Matrix2D<J3DNeedle>(
						cols, altituds, ArrayFactory.J3DNEEDLE, null);
				// north and south pole
				final Needle northPole = new Needle(new Position(center.x, center.y, center.z + radius), new E3DVector(0, 0, 1));
				final Needle southPole = new Needle(new Position(center.x, center.y, center.z - radius), new E3DVector(0, 0, -1));
				// append polar needles
				final J3DNeedle northPolarNeedle = this.gui.createNeedle(northPole, null, true);
				final J3DNeedle southPolarNeedle = this.gui.createNeedle(southPole, null, true);
				for (int i = 0; i < cols; i++)
				{
					needles.set(i, 0, northPolarNeedle);
					needles.set(i, altituds - 1, southPolarNeedle);
				}
				// append needles
				final int segments = closed ? longituds : longituds - 1;
				for (int j = 1; j < altituds - 1; j++)
				{
					// Polar angle from +z runs evenly from the north pole to the south pole. With
					// altituds = 5, rows 1 to 3 get π/4, π/2 and 3π/4.
					final double altitude = MathUtils.div0(j, altituds - 1) * Math.PI;
					for (int i = 0; i < longituds; i++)
					{
						final double longitude = MathUtils.div0(i, segments) * angle;
						final double x = radius * Math.sin(altitude) * Math.cos(longitude);
						final double y = radius * Math.sin(altitude) * Math.sin(longitude);
						final double z = radius * Math.cos(altitude);
						// The direction is the unnormalized offset (x, y, z) from the center, so
						// its length equals radius.
						final Needle tangent = new Needle(
								new Position(x + center.x, y + center.y, z + center.z),
								new E3DVector(x, y, z));
						needles.set(i, j, this.gui.createNeedle(tangent, null, true));
					}
					if (closed)
						needles.set(longituds, j, needles.get(0, j));
				}
				// create mesh
				this.gui.createNeedleMesh(needles, new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			}
			finally
			{
				this.gui.getHistory().next();
				this.gui.getCanvas().unlock(lock);
			}
		}
		
	}

	/**
	 * Same grid and ordering as createNeedleSphere, but with plain points instead of needles, so
	 * no directions are stored.
	 */
	protected void createMeshSphere(
			final E3DVector center, 
			final double radius, 
			final double angle, 
			final int longituds, 
			final int altituds, 
			final boolean closed)
	{
		synchronized (gui.getCanvas())
		{
			// As with the needle builder, the history is stepped and the lock released in finally,
			// even after a failure.
			final J3DCanvas.Lock lock = gui.getCanvas().lock();
			try
			{
				// point matrix
				final int cols = closed ? longituds + 1 : longituds;
				final Matrix2D<J3DPoint> points = new Matrix2D<J3DPoint>(
						cols, altituds, ArrayFactory.J3DPOINT, null);
				// north and south pole
				final Position northPole = new Position(center.x, center.y, center.z + radius);
				final Position southPole = new Position(center.x, center.y, center.z - radius);
				// append polar vertices
				final J3DPoint northPolarPoint = this.gui.createPoint(northPole, null, true);
				final J3DPoint southPolarPoint = this.gui.createPoint(southPole, null, true);
				for (int i = 0; i < cols; i++)
				{
					points.set(i, 0, northPolarPoint);
					points.set(i, altituds - 1, southPolarPoint);
				}
				// append points
				final int segments = closed ? longituds : longituds - 1;
				for (int j = 1; j < altituds - 1; j++)
				{
					// The same polar-angle rule as the needle builder: row j of altituds maps to
					// π·j/(altituds - 1).
					final double altitude = MathUtils.div0(j, altituds - 1) * Math.PI;
					for (int i = 0; i < longituds; i++)
					{
						final double longitude = MathUtils.div0(i, segments) * angle;
						final double x = radius * Math.sin(altitude) * Math.cos(longitude);
						final double y = radius * Math.sin(altitude) * Math.sin(longitude);
						final double z = radius * Math.cos(altitude);
						final Position position = new Position(x + center.x, y + center.y, z + center.z);
						final J3DPoint point = this.gui.createPoint(position, null, true);
						points.set(i, j, point);
					}
					if (closed)
						points.set(longituds, j, points.get(0, j));
				}
				// create mesh
				this.gui.createPointMesh(points, new Color3f(1, 1, 1), null, null, DEFAULT_ROUNDNESS, null, true);
			}
			finally
			{
				this.gui.getHistory().next();
				this.gui.getCanvas().unlock(lock);
			}
		}
	}
}

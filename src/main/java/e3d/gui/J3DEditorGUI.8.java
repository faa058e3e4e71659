package e3d.gui;
import e3d.bezier.Needle;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.SingleVerticalScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.SWTUtils;
import e3d.gui.utils.ToggleButton;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.objects.J3DDirectLight;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.objects.J3DSurface;
import e3d.j3d.util.J3DLockListener;
import e3d.j3d.util.J3DTextureUtils;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Texture2D;
import javax.vecmath.Point3f;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor GUI that builds the slider, button and file groups driving the Java 3D canvas, the shared
 * mesh parameters and the three world-box rectangles.
 */
public class J3DEditorGUI extends E3DGUI {

	protected final J3DCanvas canvas;

	protected final J3DHistory history;

	protected final J3DRectangle frontBackRectangle;

	protected final J3DRectangle leftRightRectangle;

	protected final J3DRectangle topBottomRectangle;

	private final J3DNeedle.Parameters needleParameters = J3DNeedle.getDefaultParameters();

	private final J3DPoint.Parameters pointParameters = J3DPoint.getDefaultParameters();

	private final J3DNeedleMesh.Parameters needleMeshParameters = J3DNeedleMesh.getDefaultParameters();

	private final J3DPointMesh.Parameters pointMeshParameters = J3DPointMesh.getDefaultParameters();

	public final J3DLayerMesh.Parameters layerMeshParameters = J3DLayerMesh.getDefaultParameters();

	/**
	 * Scale factor already applied to the selected objects, as a fraction where 1 means 100 % on
	 * the slider. The scaling slider reports an absolute value, so this is needed to turn it into
	 * a relative step.
	 */
	protected double currentScalingFactor = 1;

	/**
	 * Each drag step moves the light at once, so the scene follows the slider live. Every axis is
	 * limited to -10..10.
	 */
	protected XYZScaleGroup createLightPositionScales(final Composite parent, final J3DDirectLight light) {
		final Point3f lightPosition = light.getPosition();

		final XYZScaleGroup lightPosScales = new XYZScaleGroup(parent, "Leight-Position", 10.0, lightPosition.x,
				lightPosition.y, lightPosition.z, -10, -10, -10, 10, 10, 10, 100, false);

		lightPosScales.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				light.setPosition(new Point3f((float) lightPosScales.getX(), (float) lightPosScales.getY(),
						(float) lightPosScales.getZ()));
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});

		return lightPosScales;
	}

	protected XYZScaleGroup createRectanglePositionScales(final Composite parent) {
		final XYZScaleGroup rectPosScales = new XYZScaleGroup(parent, "World-Box Side-Positions", 10.0, 0, 0, 0, -10,
				-10, -10, 10, 10, 10, 100, false);
		rectPosScales.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				// Index 0 is X, 1 is Y, anything else is Z. Each axis moves the one box side whose
				// plane is normal to it.
				if (index == 0) {
					final Needle tangent = leftRightRectangle.getTangent();
					// The tangent is changed and then passed back through setTangent, so the
					// rectangle picks up the new position whichever object getTangent returned.
					tangent.point.x = rectPosScales.getX();
					leftRightRectangle.setTangent(tangent);
				} else if (index == 1) {
					final Needle tangent = topBottomRectangle.getTangent();
					tangent.point.y = rectPosScales.getY();
					topBottomRectangle.setTangent(tangent);
				} else {
					final Needle tangent = frontBackRectangle.getTangent();
					tangent.point.z = rectPosScales.getZ();
					frontBackRectangle.setTangent(tangent);
				}
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});
		return rectPosScales;
	}

	protected ZoomScaleGroup createZoomScales(final Composite parent) {
		// The slider works in percent, so 150 on the slider gives setZoom(1.5). The start value is
		// the view's current screen scale times 100.
		final ZoomScaleGroup zoomScale = new ZoomScaleGroup(parent, "Zoom", this.canvas.getView().getScreenScale() * 100.0, false, 100, true);
		zoomScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				canvas.setZoom(zoomScale.getZoom() / 100.0);
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});
		return zoomScale;
	}

	protected SingleHorizontalScaleGroup createPointAndNeedleSizeScales(final Composite parent) {
		final SingleHorizontalScaleGroup focalScale = new SingleHorizontalScaleGroup(parent,
				"Needle and Point Size", "Set the size of needles and points", "minsize_focus.png", 10.0, 1, 0, 50, 100, false);

		focalScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
			}

			// This runs only when the drag ends, since recreating every object on each step would
			// be costly. The canvas monitor and lock are held so the scene is not rebuilt while it
			// renders.
			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
				synchronized (canvas) {
					final J3DCanvas.Lock lock = canvas.lock();
					try {

						final float s = (float) focalScale.getValue();

						// Points and needles share one size. Only master objects are rebuilt, and
						// they read these shared parameters.
						pointParameters.scale = s;
						needleParameters.scale = s;

						recreate(getNormal());
						recreate(getSelected());
						recreate(getHidden());
					} finally {
						canvas.unlock(lock);
					}
				}
			}

			private void recreate(final Collection<J3DInstance> objects) {
				final Iterator<J3DInstance> i = objects.iterator();
				while (i.hasNext()) {
					final J3DInstance object = i.next();
					if (object instanceof J3DMasterObject) {
						object.recreate();
					}
				}
			}
		});

		return focalScale;
	}

	protected SingleVerticalScaleGroup createFocalScales(final Composite parent) {
		final SingleVerticalScaleGroup focalScale = new SingleVerticalScaleGroup(parent, "Lense",
				"Focal distance", "distance_focus.png", 10.0, 0, 0, 20, 100, false);
		focalScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				final double s = focalScale.getValue();
				// A focal distance of 0 or below switches to parallel projection with a fixed view
				// distance of 10. Any positive value gives perspective at that distance.
				if (s <= 0) {
					J3DEditorGUI.this.canvas.setParallelProjection(true);
					J3DEditorGUI.this.canvas.setViewDistance(10.0);
				} else {
					J3DEditorGUI.this.canvas.setParallelProjection(false);
					J3DEditorGUI.this.canvas.setViewDistance(focalScale.getValue());
				}
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});
		return focalScale;
	}

	protected SingleHorizontalScaleGroup createScalingScales(final Composite parent) {
		final SingleHorizontalScaleGroup scalingScale = new SingleHorizontalScaleGroup(parent,
				"Scale Selected Objects", "Scale all selected objects", "scale_focus.png", 1.0, 100.0, 0, 500, 100, false);
		scalingScale.getLabel(0).setImage(Icons.getSWTImage(parent.getDisplay(), "scale_focus.png"));
		scalingScale.getLabel(0).setToolTipText("Scale selected objects");

		final J3DLockListener lockListener = new J3DLockListener() {
			@Override
			public void locked() {
			}

			@Override
			public void unlocked() {
				synchronized (J3DEditorGUI.this.canvas) {
					final J3DCanvas.Lock lock = J3DEditorGUI.this.canvas.lock();
					try {
						final double newScalingFactor = scalingScale.getValue(0) / 100.0;

						// Only the ratio to the factor already applied is passed on. Moving the
						// slider from 100 to 200 scales by 2.0/1.0 = 2, and then going back to 50
						// scales by 0.5/2.0 = 0.25.
						scaleSelected(newScalingFactor / currentScalingFactor);

						currentScalingFactor = newScalingFactor;

						// The listener removes itself, so a deferred scaling is applied only once
						// even if the canvas is locked again later.
						J3DEditorGUI.this.canvas.removeLockListener(this);

					} finally {
						J3DEditorGUI.this.canvas.unlock(lock);
					}
				}
			}
		};

		scalingScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
				// The canvas is busy, so scaling waits for the unlock instead of changing objects
				// that are being used.
				if (J3DEditorGUI.this.canvas.isLocked()) {
					J3DEditorGUI.this.canvas.addLockListener(lockListener);
				} else {
					lockListener.unlocked();
				}
				// The history step is taken right away, even when the scaling itself is still
				// waiting for the unlock.
				J3DEditorGUI.this.history.next();
			}
		});

		return scalingScale;
	}

	protected WidgetGroup createPolygonAndShadingButtons(final Composite parent) {
		// Seven columns: points, lines, filled, smooth, the spacer, fastest and nicest.
		final WidgetGroup widgetGroup = new WidgetGroup(parent, "Polygon and Shading Mode", 7, false, true);

		final ToggleButton points = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "points.png"), Icons.getSWTImage(parent.getDisplay(), "points_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "points_pressed.png"), Icons.getSWTImage(
						parent.getDisplay(), "points_pressed_focus.png"), "Show point meshes\n(no textures are visible)",
				this.needleMeshParameters.polygonMode == PolygonAttributes.POLYGON_POINT);

		final ToggleButton lines = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "lines.png"), Icons.getSWTImage(parent.getDisplay(), "lines_focus.png"), Icons
				.getSWTImage(parent.getDisplay(), "lines_pressed.png"), Icons.getSWTImage(parent.getDisplay(),
				"lines_pressed_focus.png"), "Show line meshes\n(no textures are visible)",
				this.needleMeshParameters.polygonMode == PolygonAttributes.POLYGON_LINE);

		// Filled and smooth both use POLYGON_FILL and differ only by crease angle. A crease angle
		// of 0 or less counts as flat filled, and above 0 counts as smooth.
		final ToggleButton filled = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "filled.png"), Icons.getSWTImage(parent.getDisplay(), "filled_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "filled_pressed.png"), Icons.getSWTImage(
						parent.getDisplay(), "filled_pressed_focus.png"), "Show line meshes\n(no textures are visible)",
				this.needleMeshParameters.polygonMode == PolygonAttributes.POLYGON_FILL
						&& this.needleMeshParameters.creaseAngle <= 0);

		final ToggleButton smooth = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "filled.png"), Icons.getSWTImage(parent.getDisplay(), "filled_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "filled_pressed.png"), Icons.getSWTImage(
						parent.getDisplay(), "filled_pressed_focus.png"), "Show line meshes\n(no textures are visible)",
				this.needleMeshParameters.polygonMode == PolygonAttributes.POLYGON_FILL
						&& this.needleMeshParameters.creaseAngle > 0);

		final GridData spaceGD = (GridData) SWTUtils.space(widgetGroup.getGroup()).getLayoutData();
		// The spacer takes up any extra width, which keeps the shading buttons apart from the
		// polygon buttons.
		spaceGD.grabExcessHorizontalSpace = true;

		final ToggleButton fastest = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "fastest.png"), Icons.getSWTImage(parent.getDisplay(), "fastest_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "fastest_pressed.png"), Icons.getSWTImage(
						parent.getDisplay(), "fastest_pressed_focus.png"), "Fastest rendering",
				this.needleMeshParameters.shadeModel == ColoringAttributes.FASTEST);
		final ToggleButton nicest = new ToggleButton(widgetGroup.getGroup(), true, Icons.getSWTImage(parent
				.getDisplay(), "nicest.png"), Icons.getSWTImage(parent.getDisplay(), "nicest_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "nicest_pressed.png"), Icons.getSWTImage(parent.getDisplay(),
						"nicest_pressed_focus.png"), "Show line meshes\n(no textures are visible)",
				this.needleMeshParameters.shadeModel == ColoringAttributes.NICEST);

		points.getButton().setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, true));
		lines.getButton().setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, true));
		filled.getButton().setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, true));
		fastest.getButton().setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, true));
		nicest.getButton().setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, true));

		final MouseListener polygonListener = new MouseAdapter() {
			@Override
			public void mouseUp(final org.eclipse.swt.events.MouseEvent event) {
				points.set(event.widget == points.getButton());
				lines.set(event.widget == lines.getButton());
				filled.set(event.widget == filled.getButton());
				smooth.set(event.widget == smooth.getButton());
				if (points.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.polygonMode = PolygonAttributes.POLYGON_POINT;
					J3DEditorGUI.this.needleMeshParameters.polygonMode = PolygonAttributes.POLYGON_POINT;
					J3DEditorGUI.this.layerMeshParameters.polygonMode = PolygonAttributes.POLYGON_POINT;
				} else if (lines.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.polygonMode = PolygonAttributes.POLYGON_LINE;
					J3DEditorGUI.this.needleMeshParameters.polygonMode = PolygonAttributes.POLYGON_LINE;
					J3DEditorGUI.this.layerMeshParameters.polygonMode = PolygonAttributes.POLYGON_LINE;
				} else if (filled.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					J3DEditorGUI.this.needleMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					J3DEditorGUI.this.layerMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					// A crease angle of 0 gives flat shading. The smooth branch below uses PI/3,
					// which is 60 degrees.
					J3DEditorGUI.this.pointMeshParameters.creaseAngle = 0;
					J3DEditorGUI.this.needleMeshParameters.creaseAngle = 0;
					J3DEditorGUI.this.layerMeshParameters.creaseAngle = 0;
				} else if (smooth.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					J3DEditorGUI.this.needleMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					J3DEditorGUI.this.layerMeshParameters.polygonMode = PolygonAttributes.POLYGON_FILL;
					J3DEditorGUI.this.pointMeshParameters.creaseAngle = Math.PI / 3;
					J3DEditorGUI.this.needleMeshParameters.creaseAngle = Math.PI / 3;
					J3DEditorGUI.this.layerMeshParameters.creaseAngle = Math.PI / 3;
				}

				// Only surfaces are rebuilt, because polygon mode and crease angle affect only
				// them.
				recreate(getNormal());
				recreate(getSelected());
				recreate(getHidden());
			}

			private void recreate(final Collection<J3DInstance> objects) {
				final Iterator<J3DInstance> i = objects.iterator();
				while (i.hasNext()) {
					final J3DInstance object = i.next();
					if (object instanceof J3DSurface) {
						object.recreate();
					}
				}
			}
		};

		// yessss, reuse...
		points.getButton().addMouseListener(polygonListener);
		lines.getButton().addMouseListener(polygonListener);
		filled.getButton().addMouseListener(polygonListener);
		smooth.getButton().addMouseListener(polygonListener);

		final MouseListener shadingListener = new MouseAdapter() {
			@Override
			public void mouseUp(final org.eclipse.swt.events.MouseEvent event) {
				// Fastest and nicest exclude each other in the same way the polygon buttons do.
				fastest.set(event.widget == fastest.getButton());
				nicest.set(event.widget == nicest.getButton());
				if (fastest.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.shadeModel = ColoringAttributes.FASTEST;
					J3DEditorGUI.this.needleMeshParameters.shadeModel = ColoringAttributes.FASTEST;
					J3DEditorGUI.this.layerMeshParameters.shadeModel = ColoringAttributes.FASTEST;
				} else if (nicest.isOn()) {
					J3DEditorGUI.this.pointMeshParameters.shadeModel = ColoringAttributes.NICEST;
					J3DEditorGUI.this.needleMeshParameters.shadeModel = ColoringAttributes.NICEST;
					J3DEditorGUI.this.layerMeshParameters.shadeModel = ColoringAttributes.NICEST;
				}

				recreate(getNormal());
				recreate(getSelected());
				recreate(getHidden());
			}

			private void recreate(final Collection<J3DInstance> objects) {
				final Iterator<J3DInstance> i = objects.iterator();
				while (i.hasNext()) {
					final J3DInstance object = i.next();
					if (object instanceof J3DSurface) {
						object.recreate();
					}
				}
			}
		};

		fastest.getButton().addMouseListener(shadingListener);
		nicest.getButton().addMouseListener(shadingListener);

		return widgetGroup;
	}

	protected SingleHorizontalScaleGroup createResolutionScales(final Composite parent) {
		final SingleHorizontalScaleGroup scaleGroup = new SingleHorizontalScaleGroup(parent,
				"Bezier Resolution", "Bezier Resolution", "density_focus.png", 1.0, this.needleMeshParameters.maxResolution, 2, 20,
				50, false);

		scaleGroup.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
				// This is clamped to at least 2, matching the slider minimum. Only needle meshes
				// use maxResolution, so only they are rebuilt.
				J3DEditorGUI.this.needleMeshParameters.maxResolution = Math.max(2, (int) scaleGroup.getValue());
				recreate(getNormal());
				recreate(getSelected());
				recreate(getHidden());
			}

			private void recreate(final Collection<J3DInstance> objects) {
				final Iterator<J3DInstance> i = objects.iterator();
				while (i.hasNext()) {
					final J3DInstance object = i.next();
					if (object instanceof J3DNeedleMesh) {
						object.recreate();
					}
				}
			}
		});

		return scaleGroup;
	}

	protected FileGroup createBoxTextureFileGroup(final Composite parent) {
		final FileGroup fileGroup = new FileGroup(parent, "World-Box Texture-Files", new String[] {
				"Front:", "Left:", "Top:", "Back:", "Right:", "Bottom:" }, new String[6], new File[6][],
				new String[][] { { "Supported Files", "All Files" }, { "Supported Files", "All Files" },
						{ "Supported Files", "All Files" }, { "Supported Files", "All Files" },
						{ "Supported Files", "All Files" }, { "Supported Files", "All Files" } }, new String[][] {
						{
								"*.png;*.jpg;*.JPG;*.PNG",
								"*.*" },
						{ "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" },
						{ "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" },
						{ "*.png;*.jpg;*.JPG;*.PNG", "*.*" } }, new Boolean[] { true, true, true, true, true, true },
				new Boolean[] { false, false, false, false, false, false }, new Boolean[] { false, false, false,
						false, false, false }, 75, 350, false, false);

		fileGroup.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {

				try {

					// The rows run Front, Left, Top, Back, Right, Bottom, so index % 3 maps 0 and
					// 3 to front/back, 1 and 4 to left/right, and 2 and 5 to top/bottom. Each
					// rectangle carries both opposite sides.
					final J3DRectangle rectangle = (index % 3 == 0 ? frontBackRectangle
							: (index % 3 == 1 ? leftRightRectangle : topBottomRectangle));

					// Field 0 calls enableTextures, and field 1 loads the file that was picked.
					// Other field values do nothing.
					if (field == 0) {
						enableTextures();
					} else if (field == 1) {
						// With no file chosen, file is null and createTexture2D gets false as its
						// second argument.
						final File file = (fileGroup.getFiles(index) == null) ? null : fileGroup.getFiles(index)[0];
						final Texture2D texture = J3DTextureUtils.createTexture2D(file, file != null,
								(index == 3 || index == 4), (index != 2), true);
						switch (index) {
						case 0:
							setTexture(texture, rectangle, 0, "_FRONT", 2);
							break;
						case 1:
							setTexture(texture, rectangle, 2, "_LEFT", 2);
							break;
						case 2:
							setTexture(texture, rectangle, 1, "_TOP", 1);
							break;
						case 3:
							setTexture(texture, rectangle, 3, "_BACK", 1);
							break;
						case 4:
							setTexture(texture, rectangle, 5, "_RIGHT", 1);
							break;
						case 5:
							setTexture(texture, rectangle, 4, "_BOTTOM", 2);
							break;
						}
					}

				} catch (final IOException exception) {
					showGeneralError(exception);
				}

			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});

		return fileGroup;
	}

}

/*
 * Builds and runs the Bezier editor window. An SWT shell embeds a Java 3D canvas through an AWT
 * frame on the left, and on the right three tabs of sliders, file pickers and buttons drive that
 * canvas. Objects live in three canvas groups: scene, selection and hidden. Needle and point
 * masters feed the needle and point meshes that depend on them, so most edits change masters,
 * reshape the dependent meshes and record the change in one shared J3DHistory. Scene edits take
 * the canvas monitor and canvas.lock(), unlock in a finally block and usually end with
 * history.next(). Files are read and written as XML mesh objects (or OBJ on save), with y and z
 * negated both ways.
 */
package e3d.gui;
import com.sun.j3d.utils.picking.PickIntersection;
import e3d.bezier.BezierCurve2P2N;
import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.ListGroup;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.RotationScaleGroup;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.SingleVerticalScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.InterpolationRadiusScaleGroup;
import e3d.gui.groups.scales.special.MaterialScaleGroup;
import e3d.gui.groups.scales.special.MeltingRadiusScaleGroup;
import e3d.gui.groups.scales.special.OpacityScaleGroup;
import e3d.gui.groups.scales.special.RoundnessScaleGroup;
import e3d.gui.groups.special.BrushGroup;
import e3d.gui.groups.special.CircleTemplateGroup;
import e3d.gui.groups.special.CylinderTemplateGroup;
import e3d.gui.groups.special.LayerMeshTemplateGroup;
import e3d.gui.groups.special.RectangleTemplateGroup;
import e3d.gui.groups.special.ShapeTemplateGroup;
import e3d.gui.groups.special.SphereTemplateGroup;
import e3d.gui.groups.special.TagListGroup;
import e3d.gui.groups.special.VolumeTemplateGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.E3DHelp;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.gui.utils.ToggleButton;
import e3d.io.obj.WavefrontMeshExporter;
import e3d.io.xml.XMLMeshObjects;
import e3d.io.xml.XMLMeshParser;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.GroupHistoryState;
import e3d.j3d.history.HistoryState;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.history.NeedleHistoryState;
import e3d.j3d.history.PointHistoryState;
import e3d.j3d.interfaces.J3DColoredObject;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DMaterialObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.interfaces.J3DTexturedObject;
import e3d.j3d.objects.J3DAmbientLight;
import e3d.j3d.objects.J3DDirectLight;
import e3d.j3d.objects.J3DDoubleNeedle;
import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DInterpolationRadius;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DObject;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.objects.J3DRuler;
import e3d.j3d.objects.J3DSelectionGroup;
import e3d.j3d.objects.J3DSurface;
import e3d.j3d.objects.J3DVolume;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DEventListener;
import e3d.j3d.util.J3DLockListener;
import e3d.j3d.util.J3DSceneView;
import e3d.j3d.util.J3DTexturePainter;
import e3d.j3d.util.J3DTextureUtils;
import e3d.texture.E3DTextureFile;
import e3d.texture.TexturePlane;
import e3d.texture.TexturePlanes;
import e3d.utils.ArrayFactory;
import e3d.utils.ArrayUtils;
import e3d.utils.Getter;
import e3d.utils.Tagger;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Texture3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jdom2.DataConversionException;
import org.jdom2.JDOMException;

/**
 * Uses the inherited shell, display, menu, coolBar, executorService, future and sync members. The
 * inherited run() is called at the end of the constructor to start the window.
 */
public class J3DEditorGUI extends E3DGUI {

	/**
	 * Indices into textures for the six world-box sides. This order differs from the rows of the
	 * box file group (Front, Left, Top, Back, Right, Bottom), so file row 1 (Left) maps to LEFT =
	 * 2 and row 2 (Top) maps to TOP = 1.
	 */
	public static final int FRONT = 0;
	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int BACK = 3;
	public static final int BOTTOM = 4;
	public static final int RIGHT = 5;

	/**
	 * The same title text is also written out as a literal in the constructor, help() and about(),
	 * so changing the title means changing every one of these places.
	 */
	private static final String NAME = "3D Bezier Editor (V3.5)";
	private static final String HELP_URI = "help/bezier-editor/index";

	private static final int IMAGE_DEFAULT_WIDTH = 600;
	private static final int IMAGE_DEFAULT_HEIGHT = 600;

	/**
	 * Multiplier for one zoom step. From 100 percent, zoom in gives 150, and zooming out from 150
	 * gives 100 again.
	 */
	private static final double STANDARD_ZOOM_FACTOR = 1.5;

	/**
	 * Maps SWT key codes of special keys to AWT VK codes, so the AWT canvas understands keys typed
	 * into the SWT frame. Keys missing from the table are passed on with their SWT code unchanged.
	 */
	private static final Map<Integer, Integer> SWTKEYCODE2AWTKEYCODE = new HashMap<Integer, Integer>();
	static {
		SWTKEYCODE2AWTKEYCODE.put(SWT.SHIFT, KeyEvent.VK_SHIFT);
		SWTKEYCODE2AWTKEYCODE.put(SWT.CTRL, KeyEvent.VK_CONTROL);
		SWTKEYCODE2AWTKEYCODE.put(SWT.ALT, KeyEvent.VK_ALT);
		SWTKEYCODE2AWTKEYCODE.put(SWT.HOME, KeyEvent.VK_BEGIN);
		SWTKEYCODE2AWTKEYCODE.put(SWT.END, KeyEvent.VK_END);
		SWTKEYCODE2AWTKEYCODE.put(SWT.PAGE_UP, KeyEvent.VK_PAGE_UP);
		SWTKEYCODE2AWTKEYCODE.put(SWT.PAGE_DOWN, KeyEvent.VK_PAGE_DOWN);
		SWTKEYCODE2AWTKEYCODE.put(SWT.INSERT, KeyEvent.VK_INSERT);
		SWTKEYCODE2AWTKEYCODE.put(SWT.PAUSE, KeyEvent.VK_PAUSE);
		SWTKEYCODE2AWTKEYCODE.put(SWT.ARROW_LEFT, KeyEvent.VK_LEFT);
		SWTKEYCODE2AWTKEYCODE.put(SWT.ARROW_RIGHT, KeyEvent.VK_RIGHT);
		SWTKEYCODE2AWTKEYCODE.put(SWT.ARROW_UP, KeyEvent.VK_UP);
		SWTKEYCODE2AWTKEYCODE.put(SWT.ARROW_DOWN, KeyEvent.VK_DOWN);
		// SWT.TAB, SWT.CR and SWT.DEL are char constants, so they are cast to int to match the
		// Integer keys of the map.
		SWTKEYCODE2AWTKEYCODE.put((int) SWT.TAB, KeyEvent.VK_TAB);
		SWTKEYCODE2AWTKEYCODE.put((int) SWT.CR, KeyEvent.VK_ENTER);
		SWTKEYCODE2AWTKEYCODE.put((int) SWT.DEL, KeyEvent.VK_DELETE);
		// This key is the combined CTRL|ALT bit mask. It only matches an event whose keyCode
		// equals that combined value.
		SWTKEYCODE2AWTKEYCODE.put(SWT.CTRL | SWT.ALT, KeyEvent.VK_ALT_GRAPH);
	}

	/**
	 * Last file loaded or saved, starting as null. It is offered as the starting file in the next
	 * load or save dialog.
	 */
	protected File sceneFile = null;

	protected final J3DCanvas canvas;
	protected final J3DHistory history;

	/**
	 * Side textures indexed by FRONT..RIGHT. An entry stays null until its side gets a file, and
	 * null is passed on to meshes as "no texture" in that slot.
	 */
	protected Texture2D[] textures = new Texture2D[6];
	/**
	 * Each box plane shows two opposite sides. enableTextures() puts BACK, RIGHT and TOP on
	 * texture1 and FRONT, LEFT and BOTTOM on texture2.
	 */
	protected final J3DRectangle frontBackRectangle;
	protected final J3DRectangle leftRightRectangle;
	protected final J3DRectangle topBottomRectangle;

	/**
	 * Parameter objects passed to every needle, point and mesh created here. The size, polygon,
	 * shading and resolution controls change their fields and then call recreate() on existing
	 * objects.
	 */
	private final J3DNeedle.Parameters needleParameters = J3DNeedle.getDefaultParameters();

	private final J3DPoint.Parameters pointParameters = J3DPoint.getDefaultParameters();

	private final J3DNeedleMesh.Parameters needleMeshParameters = J3DNeedleMesh.getDefaultParameters();

	private final J3DPointMesh.Parameters pointMeshParameters = J3DPointMesh.getDefaultParameters();

	public final J3DLayerMesh.Parameters layerMeshParameters = J3DLayerMesh.getDefaultParameters();

	private final J3DAmbientLight.Parameters ambientLightParameters = J3DAmbientLight.getDefaultParameters();
	private final J3DDirectLight.Parameters directLightParameters = J3DDirectLight.getDefaultParameters();

	private final J3DRuler.Parameters rulerParametes = J3DRuler.createDefaultParameters();

	public final J3DVolume.Parameters volumeParameters = J3DVolume.getDefaultParameters();

	public final J3DInterpolationRadius.Parameters interpolationSphereParameters = J3DInterpolationRadius
			.getDefaultParameters();

	private final J3DHistory.Parameters historyParameters = J3DHistory.getDefaultParameters();

	/**
	 * Slider groups built in the constructor. Several listeners of other groups read their current
	 * values, for example the view direction and rotation scales read each other.
	 */
	protected final XYZScaleGroup viewDirectionScales;
	protected final XYZScaleGroup viewTranslationScales;

	protected final RotationScaleGroup viewRotationScales;

	final ZoomScaleGroup zoomScale;

	protected final XYZScaleGroup lightPositionScales;
	protected final XYZScaleGroup rectanglePositionScales;

	protected final SingleVerticalScaleGroup focalScale;
	protected final SingleHorizontalScaleGroup pointAndNeedleSizeScale;
	protected final FileGroup textureFiles;
	protected final ColorScaleGroup colorScales;
	protected final BrushGroup brushGroup;
	protected final OpacityScaleGroup opacityScale;
	protected final MaterialScaleGroup materialScales;
	protected final RoundnessScaleGroup roundnessScales;
	protected final MeltingRadiusScaleGroup meltingRadiusScale;
	protected final InterpolationRadiusScaleGroup interpolationRadiusScale;

	/**
	 * Read on every drag step, so a change of the interpolation function in its slider group
	 * applies from the next step without a listener.
	 */
	protected final Getter<J3DNeedle.Function> needleInterpolationFunctionGetter;
	protected final Getter<J3DPoint.Function> pointInterpolationFunctionGetter;

	protected final FileGroup individualTexture;

	protected final SingleHorizontalScaleGroup scalingScale;

	protected final WidgetGroup polygonAndShadingButtons;

	protected final SingleHorizontalScaleGroup resolutionScales;

	/**
	 * Scale already applied to the selection by the scaling slider, as a fraction where 1.0 means
	 * 100 percent. clearSelection() resets it to 1, so the next slider move is measured from the
	 * new selection's present size.
	 */
	protected double currentScalingFactor = 1.0;

	protected final ListGroup tagLists;

	/**
	 * Clipboard for copy, cut and paste. It holds detached mesh data instead of scene objects, so
	 * a paste still works after the originals have been deleted.
	 */
	protected final XMLMeshObjects copied = new XMLMeshObjects(new NeedleMeshes(), new PointMeshes(), new Surfaces(),
			new TexturePlanes(), new Tagger<Object>());
	/**
	 * Objects within the interpolation radius of the master being dragged. The first transformed
	 * event of a drag fills it and transformationFinished sets it back to null, so the search runs
	 * once per drag.
	 */
	protected Set<J3DInstance> interpolationObjects = null;

	/**
	 * Tags of scene objects. The side tags (_FRONT and so on) decide which world-box textures a
	 * mesh shows.
	 */
	protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();

	/**
	 * The ruler displays the distance or angle of the current drag. The interpolation sphere shows
	 * the radius around the point under the mouse.
	 */
	protected final J3DRuler ruler;
	protected final J3DInterpolationRadius interpolationRadius;

	/**
	 * Paint stroke state. The last hit object and texture coordinate let hits in a row draw a
	 * connected line, and paintedObjects collects every object whose texture changed so one
	 * history step can record them when Space is released.
	 */
	private TexCoord3f lastPaintCoordinates = null;
	private J3DInstance lastPaintedObject = null;
	private final Set<J3DInstance> paintedObjects = new HashSet<J3DInstance>();

	/**
	 * Modes set on key press and cleared on key release. Ctrl adds to the selection, F2 selects
	 * rows, numpad 1 selects columns, and Space paints.
	 */
	protected boolean selectionAddMode = false;
	protected boolean selectColumnMode = false;
	protected boolean selectRowMode = false;
	protected boolean paintMode = false;

  /**
   * The view directions.
   */
  protected enum ViewDirection {
    FRONT,
    BACK,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
  }

	/* -------------- Constructors and Getters and Setters --------------*/
	
	public J3DEditorGUI() throws IOException
	{
		/* Shell */
		
		{
			shell.setText("3D Bezier Editor (V3.5)");
		}
		
		// The menu extensions run before any slider exists. Their listeners only read the slider
		// fields later, when a menu item fires.
		extendEditMenu();
		extendViewMenu();
		
		
		/* Main Frame */
		
		Composite main = new Composite(shell, SWT.NONE);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the canvas on the left and the control tabs on the right.
		main.setLayout(new GridLayout(2, false));
		
		/* J3DCanvas */
		
		Composite canvasFrame = new Composite(main, SWT.EMBEDDED);
		canvasFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvasFrame.setLayout(new GridLayout(1, false));
		((GridData)canvasFrame.getLayoutData()).widthHint = IMAGE_DEFAULT_WIDTH;
		((GridData)canvasFrame.getLayoutData()).heightHint = IMAGE_DEFAULT_HEIGHT;
		
		// The Java 3D canvas is an AWT component, so it is placed into an AWT Frame that SWT_AWT
		// creates inside the SWT.EMBEDDED composite.
		canvas = new J3DCanvas();
		
		canvas.setSize(IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
		Frame swtAWT = SWT_AWT.new_Frame(canvasFrame);
		swtAWT.setSize(IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
		swtAWT.add(canvas);
		// Key events arrive at the SWT composite rather than at the AWT canvas. The composite
		// takes focus, and the listener below forwards every key press and release to the canvas.
		canvasFrame.forceFocus();
		canvasFrame.addKeyListener(new KeyListener() {
			
			// Wraps an SWT key event as an AWT KeyEvent coming from the canvas. The mask turns
			// SWT's signed int time stamp into a non-negative long. stateMask is passed as the AWT
			// modifiers value as it stands.
			private KeyEvent swt2awt(org.eclipse.swt.events.KeyEvent event, int type)
			{
				Integer keyCode = SWTKEYCODE2AWTKEYCODE.get(event.keyCode);
				return new KeyEvent(J3DEditorGUI.this.canvas,
                                    type,
                                    0xFFFFFFFFL & event.time,
                                    event.stateMask,
                                    keyCode != null ? keyCode : event.keyCode,
                                    event.character);	
			}
			
			@Override
			public void keyPressed(org.eclipse.swt.events.KeyEvent event) 
			{
				// Setting doit to false stops SWT from acting on the key itself, for example
				// traversing on Tab, so only the canvas reacts.
				event.doit = false;
				J3DEditorGUI.this.canvas.keyPressed(swt2awt(event, KeyEvent.KEY_PRESSED)); 
			}
			
			@Override
			public void keyReleased(org.eclipse.swt.events.KeyEvent event) 
			{
				event.doit = false;
				J3DEditorGUI.this.canvas.keyReleased(swt2awt(event, KeyEvent.KEY_RELEASED)); 
			}
			
        });
		
		// Prints every Java 3D renderer property to standard output as a diagnostic table.
		System.out.println("[PROPERTIES]__________________________________________");
		for (Object key : canvas.queryProperties().keySet())
			System.out.println(String.format("%-42s = ", key) + canvas.queryProperties().get(key));
		System.out.println("[PROPERTIES END]______________________________________");
		// With fewer than four texture units, an object cannot show every texture it is given. The
		// user is warned, but the editor still starts.
		if ((Integer)canvas.queryProperties().get("textureUnitStateMax") < 4)
			showWarning("Sorry, your system cannot show at least 4 different textures on one object,\nso you won't be able to see all \"world-box textures\" on your objects.");
		
		// Repaints the AWT canvas whenever SWT repaints the composite around it, for example after
		// the window was covered or resized.
		canvasFrame.addPaintListener(new PaintListener() 
		{
			@Override
			public void paintControl(PaintEvent e) 
			{
				J3DEditorGUI.this.canvas.repaint();
			}
		});
		
		J3DRectangle.Parameters rectangleParameters = J3DRectangle.getDefaultParameters();
		
		// Plane tangents for the world-box rectangles, all through the origin. Front/back faces
		// -z, top/bottom faces -y and left/right faces +x. The position sliders later move only
		// the matching coordinate of each plane's point.
		Needle bgTangent     = new Needle(new Position(0, 0, 0), new E3DVector( 0,  0,  -1));
		Needle topTangent    = new Needle(new Position(0, 0, 0), new E3DVector( 0,  -1,  0));
		Needle sideTangent   = new Needle(new Position(0, 0, 0), new E3DVector( 1,  0,  0));
		
		// Each plane is 2 by 2 units, and the left/right one is rotated 270 degrees. None is added
		// to the scene here: enableTextures() adds a plane once one of its two sides is enabled.
		frontBackRectangle = new J3DRectangle(null, J3DRectangle.ROTATE_0_DEGREES,   2, 2, 0.02, bgTangent,    false, rectangleParameters);
		topBottomRectangle = new J3DRectangle(null, J3DRectangle.ROTATE_0_DEGREES,   2, 2, 0.02, topTangent,   false, rectangleParameters);
		leftRightRectangle = new J3DRectangle(null, J3DRectangle.ROTATE_270_DEGREES,   2, 2, 0.02, sideTangent,  false, rectangleParameters);
		
		frontBackRectangle.compile();
		topBottomRectangle.compile();
		leftRightRectangle.compile();
		
		// The canvas listener handles clicks, mouse motion and keys. The scene listener copies
		// view changes back into the view sliders.
		canvas.addEventListener(createCanvasListener());
		canvas.getScene().addEventListener(createSceneListener());

		// While the canvas is locked for an edit, the whole shell is disabled so the user cannot
		// start a second edit. syncExec runs the change on the SWT UI thread and waits, whichever
		// thread takes or releases the lock.
		canvas.addLockListener(new J3DLockListener() 
		{
			private void enable(final boolean enable)
			{
				display.syncExec(new Runnable() 
				{
					@Override
					public void run() 
					{
						shell.setEnabled(enable);
					}
				});
			}
			@Override
			public void locked() {enable(false);}
			@Override
			public void unlocked() {enable(true);}
		});
		
		/* Listener that redirects focus to the canvas object each time
		 * a slider, button, etc. has been changed */
		WidgetGroupEditedListener canvasFocusListener = new WidgetGroupEditedListener() 
		{
			@Override
			public void edited(WidgetGroup group, int index, int field) {}
			@Override
			public void finished(WidgetGroup group, int index, int field) 
			{
				// Focus is passed down from the SWT composite to the AWT frame to the canvas. This
				// way the next keystrokes go through the forwarding key listener again instead of
				// staying in the control that was just used.
				canvasFrame.forceFocus();
				swtAWT.requestFocus();
				J3DEditorGUI.this.canvas.requestFocus();
			}
		};
		
		// Both lights are compiled before they join the canvas light group.
		J3DAmbientLight ambientLight = createAmbientLight();
		J3DDirectLight  directLight  = createDirectLight();
		
		ambientLight.compile();
		directLight.compile();

		canvas.getLights().addObject(ambientLight);
		canvas.getLights().addObject(directLight);
		
		// The history tracks the scene, selection and hidden groups as objects of their own.
		// next() closes this starting state before any edit is recorded.
		history = new J3DHistory(historyParameters, tagger);
		history.add(canvas.getScene());
		history.add(canvas.getSelection());
		history.add(canvas.getHidden());
		history.next();
		
		/* Frame for control elements */
		
		Composite controlFrame = new Composite(main, SWT.NONE);
		{
			controlFrame.setLayout(new GridLayout(1, false));
			controlFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		}
		
		TabFolder tabFolder = new TabFolder(controlFrame, SWT.TOP);
		{
			tabFolder.setLayoutData(new GridData(SWT.FILL));
			
			tabFolder.addSelectionListener(new SelectionListener() 
			{
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}

				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					// Forces the folder to paint right after a tab switch, so the newly shown tab
					// appears at once.
					tabFolder.update();
				}
			});
		}
		
		Composite euclideanFrame = new Composite(tabFolder, SWT.NONE);
		{
			euclideanFrame.setLayout(new GridLayout(4, false));
			euclideanFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		{
			// The zoom slider spans two grid rows in the four-column view tab.
			zoomScale = createZoomScales(euclideanFrame);
			{
				((GridData)zoomScale.getGroup().getLayoutData()).verticalSpan = 2;
			}
		}
		viewDirectionScales = createViewDirectionScales(euclideanFrame);
		
		viewRotationScales = createViewRotationScales(euclideanFrame);
		
		viewTranslationScales = createViewTranslationScales(euclideanFrame);
		
		// The light position scales keep a reference to the direct light so they can move it.
		lightPositionScales = createLightPositionScales(euclideanFrame, directLight);
		focalScale = createFocalScales(euclideanFrame);
		rectanglePositionScales = createRectanglePositionScales(euclideanFrame);
		// The box texture file group spans all four columns of the view tab.
		textureFiles = createBoxTextureFileGroup(euclideanFrame);
		{
			((GridData)textureFiles.getGroup().getLayoutData()).horizontalSpan = 4;
			((GridData)textureFiles.getGroup().getLayoutData()).horizontalAlignment = SWT.FILL;
		}
		
		{
			pointAndNeedleSizeScale = createPointAndNeedleSizeScales(euclideanFrame);
			{
				((GridData)pointAndNeedleSizeScale.getGroup().getLayoutData()).horizontalSpan = 2;
				((GridData)pointAndNeedleSizeScale.getGroup().getLayoutData()).horizontalAlignment = SWT.FILL;
			}
		}
		{
			scalingScale = createScalingScales(euclideanFrame);
			{
				((GridData)scalingScale.getGroup().getLayoutData()).horizontalSpan = 2;
				((GridData)scalingScale.getGroup().getLayoutData()).horizontalAlignment = SWT.FILL;
			}	
		}
		{
			resolutionScales = createResolutionScales(euclideanFrame);
			{
				((GridData)resolutionScales.getGroup().getLayoutData()).horizontalSpan = 2;
				((GridData)resolutionScales.getGroup().getLayoutData()).horizontalAlignment = SWT.FILL;
			}
		}
		{
			polygonAndShadingButtons = createPolygonAndShadingButtons(euclideanFrame);
			{
				((GridData)polygonAndShadingButtons.getGroup().getLayoutData()).horizontalSpan = 2;
				((GridData)polygonAndShadingButtons.getGroup().getLayoutData()).horizontalAlignment = SWT.FILL;
			}
		}

		TabItem euclideanTab = new TabItem(tabFolder, SWT.NONE);
		{
			euclideanTab.setText("3D / VIEW");
			euclideanTab.setControl(euclideanFrame);
		}
		
		Composite optionFrame = new Composite(tabFolder, SWT.NONE);
		{
			optionFrame.setLayout(new GridLayout(3, false));
			optionFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		{
			// The tag list group spans two rows at the left of the edit tab.
			tagLists = createTagListGroup(optionFrame);
			((GridData)tagLists.getGroup().getLayoutData()).verticalSpan = 2;
		}
		// After a color edit, focus returns to the canvas so keyboard shortcuts keep working.
		colorScales = createColorScaleGroup(optionFrame);
		{
			colorScales.addListener(canvasFocusListener);
			((GridData)colorScales.getGroup().getLayoutData()).horizontalSpan = 2;
		}
		roundnessScales      = createRoundnessScaleGroup(optionFrame);
		materialScales       = createMaterialScaleGroup(optionFrame);
		{
			// The radius runs from 0 to 50. At 0, the sphere has no size, and tracing can be
			// switched off unless painting is on.
			interpolationRadiusScale = new InterpolationRadiusScaleGroup(optionFrame, "Interpolation Radius", 0, 50, true);
			interpolationRadiusScale.addListener(new WidgetGroupEditedListener() 
			{
				@Override
				public void finished(WidgetGroup group, int index, int field) {}
				@Override
				public void edited(WidgetGroup group, int index, int field) 
				{
					// Moving the slider resizes the sphere and turns mouse motion tracing on or
					// off through needToTraceMouseMotions().
					interpolationRadius.setRadius((float)interpolationRadiusScale.getRadius());
					canvas.setTraceMouseMotions(needToTraceMouseMotions());
				}
			});
			
			// Any function other than QUADRATIC, SIGMOIDAL or PLATEAU maps to LINEAR, both for
			// needles and for points.
			needleInterpolationFunctionGetter = new Getter<J3DNeedle.Function>() 
			{
				@Override
				public J3DNeedle.Function get() 
				{
					switch (interpolationRadiusScale.getFunction())
					{
						case QUADRATIC: return J3DNeedle.Function.QUADRATIC;
						case SIGMOIDAL: return J3DNeedle.Function.SIGMOIDAL;
						case PLATEAU:   return J3DNeedle.Function.PLATEAU;
						default:        return J3DNeedle.Function.LINEAR;
					}
				}
			};
			pointInterpolationFunctionGetter = new Getter<J3DPoint.Function>()
			{
				@Override
				public J3DPoint.Function get() 
				{
					switch (interpolationRadiusScale.getFunction())
					{
						case QUADRATIC: return J3DPoint.Function.QUADRATIC;
						case SIGMOIDAL: return J3DPoint.Function.SIGMOIDAL;
						case PLATEAU:   return J3DPoint.Function.PLATEAU;
						default:        return J3DPoint.Function.LINEAR;
					}
				}
			};
			
		}
		{
			meltingRadiusScale = createMeltingRadiusScaleGroup(optionFrame);
			{
				((GridData)meltingRadiusScale.getGroup().getLayoutData()).horizontalSpan = 2;
			}
		}
		{
			individualTexture = createIndividualTextureFileGroup(optionFrame);
			{
				((GridData)individualTexture.getGroup().getLayoutData()).horizontalSpan = 3;
			}
		}
		{
			// The brush mask, together with the color and opacity sliders, sets how paintOn()
			// paints.
			brushGroup = new BrushGroup(optionFrame);
			{
				brushGroup.getGroup().setToolTipText("Press 'Space' while moving the mouse\nto paint on objects (objects must have\ntextures to paint on them)");
				brushGroup.addListener(canvasFocusListener);
			}
		}
		{
			// The opacity runs from 1 to 100 and is read on every paint step.
			opacityScale = new OpacityScaleGroup(optionFrame, "Opacity", 1, 100, true);
			{
				opacityScale.addListener(canvasFocusListener);
				((GridData)opacityScale.getGroup().getLayoutData()).horizontalSpan = 2;
			}
		}
		
		TabItem optionTab = new TabItem(tabFolder, SWT.NONE);
		{
			optionTab.setText("EDIT");
			optionTab.setControl(optionFrame);
		}
		
		Composite templateFrame = new Composite(tabFolder, SWT.NONE);
		{
			templateFrame.setLayout(new GridLayout(1, false));
			templateFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		// The templates tab holds shape templates plus the bezier/mesh toggle buttons.
		createTemplateGroups(templateFrame);

		TabItem templateTab = new TabItem(tabFolder, SWT.NONE);
		{
			templateTab.setText("TEMPLATES");
			templateTab.setControl(templateFrame);
		}
		
		// The preferred size is computed from the contents and capped at 1800 by 1200. For
		// example, a computed 2000 by 900 becomes 1800 by 900.
		Point size = shell.computeSize(-1, -1);
		shell.setSize(Math.min(1800, size.x), Math.min(1200, size.y));
		
		// The side tags are present from the start, and clear() adds them back, so they always
		// appear in the tag lists, even for an empty scene.
		tagger.addTags(TexturePlane.SIDETAGS);
		updateTagLists();
		
		coolBar.setSavable(true);
		menu.setSavable(true);
		
		// The ruler needs the canvas for its rotation-compensating anchor, so it is created after
		// the canvas and history exist.
		ruler = createRuler(canvas);
		canvas.getScene().addObject(ruler);
		
		// The sphere starts with radius 0 at the origin and is not in the scene yet. The listener
		// below adds it while the mouse is over an object and removes it otherwise.
		interpolationRadius = new J3DInterpolationRadius(new Vector3f(0f, 0f, 0f), 0f, interpolationSphereParameters);
		
		canvas.addEventListener(new J3DEventAdapter() 
		{
			@Override
			public void movedOver(J3DInstance object, java.awt.event.MouseEvent event, com.sun.j3d.utils.picking.PickIntersection intersection) 
			{
				// The pick point goes through object.transform() before it positions the sphere.
				// Any exception is ignored, so the sphere then stays where it was.
				if (object != null && intersection != null)
					try
					{
						Point3d pos = intersection.getPointCoordinates();
						object.transform(pos);
						interpolationRadius.setPosition(pos);
						if (interpolationRadius.getGroup() == null)
							canvas.getScene().addObject(interpolationRadius);
					}
					catch (Exception e)
					{
						
					}
				else
					if (interpolationRadius.getGroup() != null)
						canvas.getScene().removeObject(interpolationRadius);
			};
		});
		
		// Must stay the last statement: every final field that the listeners read is assigned
		// above it.
		run();
	}

	@Override
	public void exit() 
	{
		// Disposing the canvas may throw during shutdown. Any Throwable is swallowed so
		// super.exit() still runs.
		try
		{
			canvas.dispose();
		}
		catch (Throwable e) {}
		super.exit();
	}
	
	public J3DCanvas getCanvas()
	{
		return canvas;
	}
	
	public J3DHistory getHistory()
	{
		return history;
	}
	
	public Tagger<J3DInstance> getTagger()
	{
		return tagger;
	}
	
	/**
	 * side is one of the FRONT..RIGHT constants. The result is null until that side has a texture.
	 */
	public Texture2D getTexture(int side)
	{
		return textures[side];
	}
	
	/**
	 * Returned in the order kept by the selection group. Row and column insertion and removal read
	 * the first two entries of this list.
	 */
	public List<J3DInstance> getSelected()
	{
		return canvas.getSelection().getObjectOrder();
	}
	
	public Set<J3DInstance> getNormal()
	{
		return canvas.getScene().getObjects();
	}
	
	public Set<J3DInstance> getHidden()
	{
		return canvas.getHidden().getObjects();
	}

  /**
   * Clear the scene.
   */
  public void clear() {
    // Iterates over a copy because removeObject changes the scene set. Only needles, points and
    // their meshes are taken out of the scene group. The ruler, box planes, layer meshes and
    // volumes found there are left in place.
    for (J3DInstance object : new Vector<J3DInstance>(getNormal())) {
      if (object instanceof J3DNeedle || object instanceof J3DPoint || object instanceof J3DPointMesh || object instanceof J3DNeedleMesh)
        canvas.getScene().removeObject(object);
    }
    // The selection and hidden groups are emptied whatever they hold. The selection anchor goes
    // back to identity, so the next selection starts untransformed.
    canvas.getSelection().removeAllObjects();
    canvas.getSelection().getAnchor().setTransform(new Transform3D());
    canvas.getHidden().removeAllObjects();
    // Tags are reset to the side tags only, so the tag lists show just those.
    tagger.clear();
    tagger.addTags(TexturePlane.SIDETAGS);
    updateTagLists();
    setViewDirection(ViewDirection.FRONT);
    // Rebuilds the history exactly as the constructor does, so undo cannot reach back past the
    // clear.
    history.clear();
    history.add(canvas.getScene());
    history.add(canvas.getSelection());
    history.add(canvas.getHidden());
    history.next();
  }

  /**
   * Get the JPEG image quality we should force per default.
   * 
   * @return The image quality between 0 (worst quality) and
   * 1.0 (best quality).
   */
  @Override
  public float getJPGQuality() {
    return 0.9f;
  }

  /**
   * Test, whether this program should be started
   * automatically or with the green button.
   * 
   * @return {@code true}, if the code should start without waiting
   * for the green button, {@code false} otherwise.
   */
  @Override
  public boolean isStartable() {
    return false;
  }
  
  /**
   * Test, if we have an edit menu.
   * 
   * @return {@code true}, if we have an edit menu.
   */
  @Override
  public boolean hasEditMenu() {
    return true;
  }
  
  /**
   * Test, if we have a view menu.
   * 
   * @return {@code true}, if we have a view menu.
   */
  @Override
  public boolean hasViewMenu() {
    return true;
  }
  
  /**
   * Test, if we have an options menu.
   * 
   * @return {@code true}, if we have an options menu.
   */
  @Override
  public boolean hasOptionsMenu() {
    return false;
  }
  
  /**
   * Set the automatic restart flag.
   * 
   * @param auto {@code true}, if the option should be set.
   */
  @Override
  public void setAutomaticRestart(boolean auto) {
  }
  
  /**
   * Test, if we have a loadfile or load url item.
   * 
   * @return {@code true}, if we have a load item.
   */
  @Override
  public boolean hasLoadItem() {
    return true;
  }
  
  /**
   * Load a file.
   */
  @Override
  public void load() {
    // A plain load replaces the scene instead of merging.
    load(false);
  }
  
  /**
   * Load a file.
   * 
   * @param merge {@code true}, if the loaded geometry should be
   * merged to existing objects, {@code false} otherwise.
   */
  public void load(boolean merge) {
    // The dialog starts at the last scene file. On first use sceneFile is null, and the array
    // holds a single null.
    E3DFileDialog dialog = new E3DFileDialog(shell, "Load File", 
      SWT.OPEN, new File[] { sceneFile }, new String[] { "XML Files", 
      "All Files" }, new String[] { "*.xml;*.XML", "*.*" });
    File[] files = dialog.open();
    if (files != null) {
      // Only the first chosen file is used.
      sceneFile = files[0];
      synchronized (canvas) {
        J3DCanvas.Lock lock = canvas.lock();      
        try {
          // In replace mode the scene is cleared first. merge is also passed as loadFile's select
          // flag, so merged objects arrive selected and can be moved as a group, while a plain
          // load puts them into the normal scene.
          if (!merge)
            clear();
          loadFile(files[0], merge);
        }
        catch (Exception exception) {
          // Any exception, including the one for dump files, becomes an error box. It shows the
          // exception message, or the class name when the message is null.
          MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          msgBox.setText("Load Error");
          msgBox.setMessage(exception.getMessage() == null ? 
            exception.getClass().getName() : exception.getMessage());
          msgBox.open();
          exception.printStackTrace();
        }
        finally {
          // history.next() and unlock run in finally, so a load that fails part way still closes
          // the step and frees the canvas.
          history.next();
          canvas.unlock(lock);
        }
      }
    }
  }
  
  /**
   * Load a file directly (without GUI).
   * 
   * @param file A file.
   * @param select {@code true}, if the loaded objects should
   * be selected, {@code false} otherwise.
   * @throws JDOMException If we could not parse an XML file
   * correctly.
   * @throws IOException If we could not load the file.
   * @throws DataConversionException If our XML configuration
   * files are corrupt.
   */
  public void loadFile(File file, boolean select) throws IOException, DataConversionException, JDOMException {
    // Files ending in .dmp are rejected before parsing.
    if (file.getName().endsWith(".dmp"))
      throw new UnsupportedOperationException("Sorry \"dump-files\" are not supported anymore.");
    XMLMeshParser parser = new XMLMeshParser();
    parser.setBaseDirectory(file.getParentFile());
    XMLMeshObjects objects = parser.readXML(file);
    NeedleMeshes needleMeshes = objects.getNeedleMeshes();
    PointMeshes pointMeshes = objects.getPointMeshes();
    TexturePlanes texturePlanes = objects.getTexturePlanes();
    Tagger<Object> tagger = objects.getTagger();
    // Maps each Needle read from the file to the one J3DNeedle built for it. A tangent used by
    // several cells or meshes thus becomes one shared master, and the meshes stay joined at it.
    Map<Needle, J3DNeedle> tangent2needle = new HashMap<>();
    for (NeedleMesh mesh : needleMeshes) {
      Matrix2D<J3DNeedle> needles = new Matrix2D<>(mesh.width(), mesh.height(), ArrayFactory.J3DNEEDLE, null);
      for (int y = 0 ; y < mesh.height() ; y++)
        for (int x = 0 ; x < mesh.width() ; x++) {
          Needle tangent = mesh.get(x, y);
          if (tangent != null) {
            J3DNeedle needle = tangent2needle.get(tangent);
            if (needle == null) {
              // Converts file coordinates by negating y and z of both point and normal; saveFile
              // undoes this. For example, a file point (1, 2, 3) with normal (0, 0, 1) becomes (1,
              // -2, -3) with normal (0, 0, -1). The clone leaves the map key unchanged.
              Needle transformedTangent = tangent.clone();
              transformedTangent.point.y *= -1;
              transformedTangent.point.z *= -1;
              transformedTangent.normal.y *= -1;
              transformedTangent.normal.z *= -1;
              // Tags are looked up on the untransformed file object, because the file's tagger is
              // keyed by those objects.
              Set<String> tags = objects.getTagger().getTags(tangent);
              needle = createNeedle(transformedTangent, tags, select);
              tangent2needle.put(tangent, needle);
            }
            // Null cells stay null, so holes in the file mesh remain holes.
            needles.set(x, y, needle);
          }
        }
      Set<String> tags = tagger.getTags(mesh);
      // Mesh colors are 0..255 in the file and 0..1 in Java 3D. For example, 255 becomes 1.0 and
      // 128 becomes about 0.502.
      Color3f color = new Color3f(mesh.getColor().getRed() / 255.0f, 
        mesh.getColor().getGreen() / 255.0f, mesh.getColor().getBlue() / 255.0f);
      // createNeedleMesh also registers the mesh as a dependent of every needle in the matrix.
      createNeedleMesh(needles, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, select);
    }
    // Same pass for point meshes, with positions in place of needles.
    Map<Position, J3DPoint> position2point = new HashMap<>();
    for (PointMesh mesh : pointMeshes) {
      Matrix2D<J3DPoint> points = new Matrix2D<>(mesh.width(), mesh.height(), ArrayFactory.J3DPOINT, null);
      for (int y = 0 ; y < mesh.height() ; y++)
        for (int x = 0 ; x < mesh.width() ; x++) {
          Position position = mesh.get(x, y);
          if (position != null) {
            J3DPoint point = position2point.get(position);
            if (point == null) {
              Position transformedPosition = position.clone();
              transformedPosition.y *= -1;
              transformedPosition.z *= -1;
              Set<String> tags = objects.getTagger().getTags(position);
              point = createPoint(transformedPosition, tags, select);
              position2point.put(position, point);
            }
            points.set(x, y, point);
          }
        }
      Set<String> tags = tagger.getTags(mesh);
      Color3f color = new Color3f(mesh.getColor().getRed() / 255.0f, 
        mesh.getColor().getGreen() / 255.0f, mesh.getColor().getBlue() / 255.0f);
      createPointMesh(points, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, select);
    }
    // The tag lists are refreshed once after all objects exist, so new tags from the file appear.
    updateTagLists();
    for (TexturePlane texturePlane : texturePlanes) {
      // The flags for createTexture2D are chosen per side as in the box file group listener. The
      // third flag is true only for _BACK and _RIGHT, and the fourth is false only for _TOP. This
      // way a loaded side matches one picked by hand.
      Texture2D texture = J3DTextureUtils.
        createTexture2D(texturePlane.getFile(), texturePlane.isEnabled(),
        texturePlane.getTag().equals("_BACK") || texturePlane.getTag().equals("_RIGHT"),
        !texturePlane.getTag().equals("_TOP"), true);
      // Each known side fills its row in the box file group and then its texture slot and plane
      // face. Planes with other tags are skipped.
      if (texturePlane.getTag().equals("_FRONT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 0);
        setTexture(texture, frontBackRectangle, FRONT, "_FRONT", 2);
      }
      else if (texturePlane.getTag().equals("_LEFT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 1);
        setTexture(texture, leftRightRectangle, LEFT, "_LEFT", 2);
      }
      else if (texturePlane.getTag().equals("_TOP")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 2);
        setTexture(texture, topBottomRectangle, TOP, "_TOP", 1);
      }
      else if (texturePlane.getTag().equals("_BACK")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 3);
        setTexture(texture, frontBackRectangle, BACK, "_BACK", 1);
      }
      else if (texturePlane.getTag().equals("_RIGHT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 4);
        setTexture(texture, leftRightRectangle, RIGHT, "_RIGHT", 1);
      }
      else if (texturePlane.getTag().equals("_BOTTOM")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 5);
        setTexture(texture, topBottomRectangle, BOTTOM, "_BOTTOM", 2);
      }
    }
    // Applies the checkbox states just set, adding or removing each box plane.
    enableTextures();
  }
    
  /**
   * Save the scene to a file chosen by the user.
   */
  @Override
  public void save() {
    E3DFileDialog dialog = new E3DFileDialog(shell, "Save Bezier File", 
      SWT.SAVE, new File[] { sceneFile }, 
      new String[] { "XML Files", "OBJ Files", "All Files" }, 
      new String[] { "*.xml;*.XML", "*.obj;*.OBJ", "*.*" });
    File[] files = dialog.open();
    if (files != null) {
      sceneFile = files[0];
      try {
        // saveFile chooses the format from the file name: .obj is exported as Wavefront, and any
        // other name is written as XML.
        saveFile(files[0]);
      }
      catch (Exception exception) {
        MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        msgBox.setText("Save Error");
        msgBox.setMessage(exception.getMessage() == null ? "<unkown>" : exception.getMessage());
        msgBox.open();
        exception.printStackTrace();
      }
    }
  }

  /**
   * Save the file.
   * 
   * @param file The target file.
   * @throws IOException If we could not save the scene.
   */
  public void saveFile(File file) throws IOException {
    // Surfaces stays empty. Only needle meshes, point meshes and the six box planes are written.
    NeedleMeshes needleMeshes = new NeedleMeshes();
    PointMeshes pointMeshes = new PointMeshes();
    Surfaces surfaces = new Surfaces();
    // These maps are shared across all three groups. A needle used by several meshes is converted
    // once, so every mesh refers to the same file Needle and they stay joined after reloading.
    Map<Needle, Needle> original2formattedTangents = new HashMap<>();
    Map<Position, Position> original2formattedPositions = new HashMap<>();
    Tagger<Object> tagger = new Tagger<>();
    // Normal, selected and hidden objects are all written. Masters are written only inside the
    // meshes that use them.
    for (J3DInstance object : getNormal())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getSelected())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getHidden())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getNormal())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    for (J3DInstance object : getSelected())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    for (J3DInstance object : getHidden())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    // Six planes in file-row order. Each stores the first file last chosen in its row, with null
    // as the fallback from ArrayUtils.get, and each is written as enabled.
    TexturePlanes texturePlanes = new TexturePlanes(6);
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(0), 0, null), "_FRONT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(1), 0, null), "_LEFT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(2), 0, null), "_TOP", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(3), 0, null), "_BACK", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(4), 0, null), "_RIGHT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(5), 0, null), "_BOTTOM", true));
    // Opposite sides store the same plane, because one rectangle carries both of their textures.
    texturePlanes.get(0).set(frontBackRectangle.getTangent().normal, frontBackRectangle.getTangent().point);
    texturePlanes.get(1).set(leftRightRectangle.getTangent().normal, leftRightRectangle.getTangent().point);
    texturePlanes.get(2).set(topBottomRectangle.getTangent().normal, topBottomRectangle.getTangent().point);
    texturePlanes.get(3).set(frontBackRectangle.getTangent().normal, frontBackRectangle.getTangent().point);
    texturePlanes.get(4).set(leftRightRectangle.getTangent().normal, leftRightRectangle.getTangent().point);
    texturePlanes.get(5).set(topBottomRectangle.getTangent().normal, topBottomRectangle.getTangent().point);
    if (file.getName().endsWith(".dmp"))
      throw new UnsupportedOperationException("Sorry \"dump-files\" are not supported anymore.");
    if (file.getName().endsWith(".obj")) {
      WavefrontMeshExporter exporter = new WavefrontMeshExporter();
      exporter.export(new XMLMeshObjects(needleMeshes, pointMeshes, surfaces, texturePlanes, tagger), file);
    }
    else {
      XMLMeshParser parser = new XMLMeshParser();
      parser.setBaseDirectory(file.getParentFile());
      parser.writeXML(new XMLMeshObjects(needleMeshes, pointMeshes, surfaces, texturePlanes, tagger), file);
    }
  }
  
  /**
   * Convert a Java 3D needle mesh into a needle mesh.
   */
  private void j3dNeedleMeshToNeedleMesh(J3DInstance object, 
    Map<Needle, Needle> original2formatted, NeedleMeshes meshes, 
    Tagger<Object> tagger) {
    // Objects that are not needle meshes are ignored, so callers can pass in every object of a
    // group.
    if (object instanceof J3DNeedleMesh) {
      J3DNeedleMesh j3dNeedleMesh = (J3DNeedleMesh)object;
      // Color3f values from 0..1 are scaled to 0..255 and truncated. For example, 0.5 becomes 127,
      // which loads back as about 0.498.
      E3DColor color = new E3DColor((int)(j3dNeedleMesh.getColor().x * 255), 
        (int)(j3dNeedleMesh.getColor().y * 255), (int)(j3dNeedleMesh.getColor().z * 255));
      Matrix2D<J3DNeedle> needles = j3dNeedleMesh.getMasters();
      NeedleMesh mesh = new NeedleMesh(needles.width(), needles.height());
      for (int y = 0 ; y < needles.height() ; y++)
        for (int x = 0 ; x < needles.width() ; x++) {
          J3DNeedle needle = needles.get(x, y);
          if (needle != null) {
            Needle tangent = needle.getTangent();
            // Reverses the load conversion by negating y and z again. For example, scene (1, -2,
            // -3) is written as (1, 2, 3).
            Needle formatted = original2formatted.get(needle.getTangent());
            if (formatted == null) {
              formatted = new Needle(new Position(tangent.point.x, -tangent.point.y, -tangent.point.z), 
                new E3DVector(tangent.normal.x, -tangent.normal.y, -tangent.normal.z));
              original2formatted.put(needle.getTangent(), formatted);
            }
            mesh.set(x, y, formatted);
          }
        }
      mesh.setColor(color);
      mesh.setRoundness(j3dNeedleMesh.getRoundness());
      mesh.setTexture(j3dNeedleMesh.getIndividualTexture());
      mesh.setMaterial(j3dNeedleMesh.getMaterial());
      meshes.add(mesh);
      // The mesh's tags are copied from the editor's tagger into the file's tagger. Tags of single
      // masters are not written here.
      tagger.addTags(mesh, this.tagger.getTags(j3dNeedleMesh));
    }
  }
  
  /**
   * Convert a Java 3D point mesh into a point mesh.
   */
  private void j3dPointMeshToPointMesh(J3DInstance object, 
    Map<Position, Position> original2formatted, PointMeshes meshes, 
    Tagger<Object> tagger) {
    if (object instanceof J3DPointMesh) {
      J3DPointMesh j3dPointMesh = (J3DPointMesh)object;
      E3DColor color = new E3DColor((int)(j3dPointMesh.getColor().x * 255), 
        (int)(j3dPointMesh.getColor().y * 255), (int)(j3dPointMesh.getColor().z * 255));
      // Same conversion for point meshes, with positions instead of needles and no normals.
      Matrix2D<J3DPoint> points = j3dPointMesh.getMasters();
      PointMesh mesh = new PointMesh(points.width(), points.height());
      for (int y = 0 ; y < points.height() ; y++)
        for (int x = 0 ; x < points.width() ; x++) {
          J3DPoint point = points.get(x, y);
          if (point != null) {
            Position position = point.getPosition();
            Position formatted = original2formatted.get(point.getPosition());
            if (formatted == null) {
              formatted = new Position(position.x, -position.y, -position.z);
              original2formatted.put(point.getPosition(), formatted);
            }
            mesh.set(x, y, formatted);
          }
        }
      mesh.setColor(color);
      mesh.setRoundness(j3dPointMesh.getRoundness());
      mesh.setTexture(j3dPointMesh.getIndividualTexture());
      mesh.setMaterial(j3dPointMesh.getMaterial());
      meshes.add(mesh);
      tagger.addTags(mesh, this.tagger.getTags(j3dPointMesh));
    }
  }
  
  /**
   * Start a background task, which only resets the busy state.
   */
  @Override
  public void start() {
    // A non-null future means the last task has not cleared itself yet, so only a busy message is
    // shown.
    if (future != null)
      showBusyMessage();
    else {
      // The task only resets the busy indicator and clears future under sync. It uses
      // setBusyFromOtherThread because it runs on an executor thread.
      Runnable task = new Runnable() {
        @Override
        public void run() {
          coolBar.setBusyFromOtherThread(false);
          synchronized (sync) {
            future = null;
          }
        }
      };
      // Busy is set before submitting, so the task's reset cannot happen before it.
      coolBar.setBusy(true);
      synchronized (sync) {
        future = executorService.submit(task);
      }
    }
  }
  
  /**
   * Display help.
   */
  @Override
  public void help() {
    new E3DHelp(display, "3D Bezier Editor (V3.5)", "help/bezier-editor/index", this);
  }
  
  /**
   * Open an about dialog.
   */
  @Override
  public void about() {
    about("3D Bezier Editor (V3.5)", "V3.5");
  }
  
  /**
   * Delete the selected objects.
   */
  @Override
  public void delete() {
    removeSelectedObjects();
  }

  /**
   * Copy the selected objects.
   */
  @Override
  public void copy() {
    // Refills the clipboard in four passes. First the positions of selected needles are cloned,
    // then meshes are built that point at those clones. The same is then done for points and point
    // meshes. Masters shared between copied meshes therefore stay shared when pasted.
    NeedleMeshes needleMeshes = copied.getNeedleMeshes();
    PointMeshes pointMeshes = copied.getPointMeshes();
    TexturePlanes texturePlanes = copied.getTexturePlanes();
    Tagger<Object> tagger = copied.getTagger();
    needleMeshes.clear();
    pointMeshes.clear();
    texturePlanes.clear();
    tagger.clear();
    // First copy selected needles
    Map<J3DNeedle, Needle> needle2tangent = new HashMap<>();
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DNeedle) {
        J3DNeedle j3dNeedle = (J3DNeedle)sel;
        // Cloned, so later edits of the needle do not change the clipboard.
        Needle tangent = j3dNeedle.getTangent().clone();
        needle2tangent.put(j3dNeedle, tangent);
      }
    }
    // Now copy selected needle meshes
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DNeedleMesh) {
        J3DNeedleMesh j3dMesh = (J3DNeedleMesh)sel;
        Matrix2D<J3DNeedle> masters = j3dMesh.getMasters();
        NeedleMesh mesh = new NeedleMesh(masters.width(), masters.height());
        // Colors go to the 0..255 range with truncation, as in saveFile.
        mesh.setColor(new Color((int)(j3dMesh.getColor().x * 255), 
          (int)(j3dMesh.getColor().y * 255), (int)(j3dMesh.getColor().z * 255)));
        mesh.setRoundness(j3dMesh.getRoundness());
        // The material is cloned when present, so the clipboard does not share it with the scene
        // object.
        if (j3dMesh.getMaterial() != null)
          mesh.setMaterial(j3dMesh.getMaterial().clone());
        mesh.setTexture(j3dMesh.getIndividualTexture());
        for (int y = 0 ; y < mesh.height() ; y++)
          for (int x = 0 ; x < mesh.width() ; x++) {
            J3DNeedle needle = masters.get(x, y);
            // A master without a clone, because it was not selected, leaves a null cell. select()
            // normally selects a mesh's masters together with the mesh.
            mesh.set(x, y, needle2tangent.get(needle));
          }
        needleMeshes.add(mesh);
        tagger.addTags(mesh, this.tagger.getTags(sel));
      }
    }
    // Process points
    Map<J3DPoint, Position> point2position = new HashMap<>();
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DPoint) {
        J3DPoint j3dPoint = (J3DPoint)sel;
        Position position = j3dPoint.getPosition().clone();
        point2position.put(j3dPoint, position);
      }
    }
    // Now copy selected point meshes
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DPointMesh) {
        J3DPointMesh j3dMesh = (J3DPointMesh)sel;
        Matrix2D<J3DPoint> masters = j3dMesh.getMasters();
        PointMesh mesh = new PointMesh(masters.width(), masters.height());
        mesh.setColor(new Color((int)(j3dMesh.getColor().x * 255), 
          (int)(j3dMesh.getColor().y * 255), (int)(j3dMesh.getColor().z * 255)));
        mesh.setRoundness(j3dMesh.getRoundness());
        if (j3dMesh.getMaterial() != null)
          mesh.setMaterial(j3dMesh.getMaterial().clone());
        mesh.setTexture(j3dMesh.getIndividualTexture());
        for (int y = 0 ; y < mesh.height() ; y++)
          for (int x = 0 ; x < mesh.width() ; x++) {
            J3DPoint point = masters.get(x, y);
            mesh.set(x, y, point2position.get(point));
          }
        pointMeshes.add(mesh);
        tagger.addTags(mesh, this.tagger.getTags(sel));
      }
    }
  }

  @Override
  public void cut() {
    // Cut is a copy followed by the same removal as delete.
    copy();
    removeSelectedObjects();
  }

  @Override
  public void paste() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // The current selection is released first, so afterwards only the pasted objects are
        // selected.
        clearSelection();

        NeedleMeshes needleMeshes = copied.getNeedleMeshes();
        PointMeshes pointMeshes = copied.getPointMeshes();
        Tagger<Object> tagger = copied.getTagger();
        // pasted copies are placed slightly offset from the originals
        Map<Needle, J3DNeedle> tangent2needle = new HashMap<Needle, J3DNeedle>();
        // The first pass creates one new selected needle per distinct clipboard tangent, shifted
        // by 0.1 on each axis. For example, (0, 0, 0) is pasted at (0.1, 0.1, 0.1). The map keeps
        // tangents that copied meshes shared also shared in the pasted meshes.
        for (NeedleMesh mesh : needleMeshes) {
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++) {
              Needle tangent = mesh.get(x, y);
              J3DNeedle needle = tangent2needle.get(tangent);
              // Empty (null) cells get no needle, so the pasted mesh keeps the same holes.
              if (needle == null && tangent != null) {
                Needle movedTangent = tangent.clone();
                movedTangent.point.x += 0.1;
                movedTangent.point.y += 0.1;
                movedTangent.point.z += 0.1;
                Set<String> tags = tagger.getTags(tangent);
                needle = createNeedle(movedTangent, tags, true);
                tangent2needle.put(tangent, needle);
              }
            }
        }
        // The second pass builds each mesh's matrix from the new needles. A null cell looks up
        // null and stays a hole.
        for (NeedleMesh mesh : needleMeshes) {
          Color3f color = new Color3f(mesh.getColor().getRed() / 255f, mesh.getColor().getGreen() / 255f, mesh.getColor().getBlue() / 255f);
          Matrix2D<J3DNeedle> needles = new Matrix2D<J3DNeedle>(mesh.width(), mesh.height(), ArrayFactory.J3DNEEDLE, null);
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++)
              needles.set(x, y, tangent2needle.get(mesh.get(x, y)));
          Set<String> tags = tagger.getTags(mesh);
          createNeedleMesh(needles, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, true);
        }
        // The same two passes for points and point meshes.
        Map<Position, J3DPoint> position2point = new HashMap<Position, J3DPoint>();
        for (PointMesh mesh : pointMeshes) {
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++) {
              Position position = mesh.get(x, y);
              J3DPoint point = position2point.get(position);
              if (point == null && position != null) {
                Position movedVector = position.clone();
                movedVector.x += 0.1;
                movedVector.y += 0.1;
                movedVector.z += 0.1;
                Set<String> tags = tagger.getTags(position);
                point = createPoint(movedVector, tags, true);
                position2point.put(position, point);
              }
            }
        }
        for (PointMesh mesh : pointMeshes) {
          Color3f color = new Color3f(mesh.getColor().getRed() / 255f, mesh.getColor().getGreen() / 255f, mesh.getColor().getBlue() / 255f);
          Matrix2D<J3DPoint> points = new Matrix2D<J3DPoint>(mesh.width(), mesh.height(), ArrayFactory.J3DPOINT, null);
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++)
              points.set(x, y, position2point.get(mesh.get(x, y)));
          Set<String> tags = tagger.getTags(mesh);
          createPointMesh(points, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, true);
        }

        updateTagLists();
      } finally {
        // history.next() and unlock run in finally, so a paste that fails part way still closes
        // the step and frees the canvas.
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void clearHidden() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Iterates over a copy, so the loop does not depend on the hidden set while objects are
        // added to the scene.
        for (J3DInstance obj : new Vector<J3DInstance>(getHidden()))
          canvas.getScene().addObject(obj);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void hide(J3DInstance object) {
    // The selected flag is cleared first, so a hidden object is not left marked as selected.
    if (object.isSelected())
      object.setSelected(false);
    canvas.getHidden().addObject(object);
  }

  public void hideSelected() {
    // A master is hidden only when every mesh depending on it is selected or already hidden, so a
    // visible mesh keeps the masters it is drawn from. Surfaces are hidden unconditionally.
    // Objects that stay selected go back to the scene through clearSelection().
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance obj : new Vector<J3DInstance>(getSelected())) {
          if (obj instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) obj;
            if (isAllDependentObjectsSelectedOrHidden(master))
              hide(master);
          } else if (obj instanceof J3DSurface)
            hide(obj);
        }
        clearSelection();
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void hideNormal() {
    // Same rule for the normal scene: a master is hidden only when its meshes are all in the scene
    // or hidden, and surfaces always are.
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance obj : new Vector<J3DInstance>(getNormal())) {
          if (obj instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) obj;
            if (isAllDependentObjectsNormalOrHidden(master))
              hide(master);
          } else if (obj instanceof J3DSurface)
            hide(obj);
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  private boolean isAllDependentObjectsSelectedOrHidden(J3DMasterObject object) {
    // A master without dependents passes, because the loop then never returns false.
    for (J3DInstance slave : object.getDependencies().getSlaves())
      if (!canvas.getSelection().contains(slave) && !canvas.getHidden().contains(slave))
        return false;
    return true;
  }

  private boolean isAllDependentObjectsNormalOrHidden(J3DMasterObject object) {
    for (J3DInstance slave : object.getDependencies().getSlaves())
      if (!canvas.getScene().contains(slave) && !canvas.getHidden().contains(slave))
        return false;
    return true;
  }

  public void clearSelection() {
    // Moves each selected object back into the scene and resets the selection anchor. The scaling
    // slider goes to 100 percent and currentScalingFactor to 1, so the next scaling starts from
    // the objects' present size. syncExec keeps the widget change on the SWT UI thread whichever
    // thread calls this.
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance sel : new Vector<J3DInstance>(getSelected())) {
          canvas.getScene().addObject(sel);
          sel.setSelected(false);
        }
        canvas.getSelection().getAnchor().setTransform(new Transform3D());
        currentScalingFactor = 1;
        display.syncExec(new Runnable() {
          @Override
          public void run() {
            scalingScale.setValue(0, 100.0);
          }

        });
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void selectAll() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Iterates over a copy, because selecting moves objects out of the scene set.
        for (J3DInstance object : new Vector<J3DInstance>(getNormal()))
          select(object);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void select(J3DInstance object) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // In row or column mode, a master selects, for each mesh that uses it, every master in the
        // same column or row of that mesh.
        if ((selectColumnMode || selectRowMode) && object instanceof J3DMasterObject) {
          J3DMasterObject master = (J3DMasterObject) object;
          for (J3DSlaveObject slave : master.getDependencies().getSlaves()) {
            if (selectColumnMode)
              for (J3DMasterObject other : slave.getAllInColumnOf(master))
                selectThisObject(other);
            if (selectRowMode)
              for (J3DMasterObject other : slave.getAllInRowOf(master))
                selectThisObject(other);
          }
        } else if (object instanceof J3DPoint || object instanceof J3DNeedle || object instanceof J3DPointMesh || object instanceof J3DNeedleMesh || object instanceof J3DLayerMesh || object instanceof J3DVolume) {
          selectThisObject(object);
          if (object instanceof J3DSlaveObject) {
            Matrix2D<? extends J3DMasterObject> masters = ((J3DSlaveObject) object).getMasters();
            for (int y = 0; y < masters.height(); y++)
              for (int x = 0; x < masters.width(); x++) {
                selectThisObject(masters.get(x, y));
              }
          }
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  private void selectThisObject(J3DInstance object) {
    // Null cells of a master matrix are skipped. An object already selected is not recorded again,
    // so history only sees real changes.
    if (object != null) {
      if (!object.isSelected()) {
        canvas.getSelection().addObject(object);
        object.setSelected(true);
        history.changed(object, J3DHistory.Part.SELECTION);
      }
    }
  }

  public void deselect(J3DInstance object) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Returns the object to the scene group and clears its flag. Unlike selectThisObject, it
        // records no history change.
        canvas.getScene().addObject(object);
        object.setSelected(false);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void removeSelectedObjects() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Masters of selected meshes are dropped from the removal set, so removing a mesh removes
        // only the masters no other mesh uses (see removeNeedleMesh). For example, with mesh A and
        // its four needles selected and one needle also used by mesh B, only A and three needles
        // are removed.
        Set<J3DInstance> all = new HashSet<J3DInstance>(getSelected());
        Set<J3DInstance> reduced = new HashSet<J3DInstance>(all);
        for (J3DInstance object : all) {
          if (object instanceof J3DSlaveObject) {
            Matrix2D<?> masters = ((J3DSlaveObject) object).getMasters();
            for (int j = 0; j < masters.height(); j++) {
              for (int i = 0; i < masters.width(); i++)
                reduced.remove(masters.get(i, j));
            }
          }
        }
        // Each kind has its own removal path. Selected objects of other types are left alone.
        for (J3DInstance object : reduced) {
          if (object instanceof J3DNeedle)
            removeNeedle((J3DNeedle) object);
          else if (object instanceof J3DPoint)
            removePoint((J3DPoint) object);
          else if (object instanceof J3DNeedleMesh)
            removeNeedleMesh((J3DNeedleMesh) object);
          else if (object instanceof J3DPointMesh)
            removePointMesh((J3DPointMesh) object);
          else if (object instanceof J3DLayerMesh)
            removeObject(object);
          else if (object instanceof J3DVolume)
            removeObject(object);
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void scaleSelected(double factor) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // A factor of 0 does nothing. The selection is scaled, or the whole normal scene when
        // nothing is selected.
        if (factor != 0) {
          Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
          for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
            if (object instanceof J3DMasterObject) {
              J3DMasterObject master = (J3DMasterObject) object;
              master.scale(factor);
              // Dependent meshes are gathered in a set and reshaped once after all masters have
              // moved. A mesh with sixteen moved masters is thus rebuilt once, not sixteen times.
              // No history is written here; the scaling slider calls history.next().
              slaves.addAll(master.getDependencies().getSlaves());
            }
          }
          for (J3DSlaveObject slave : slaves)
            slave.reshape();
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void transformSelected(J3DMasterObject.Transformation transformation) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Same collect-then-reshape scheme as scaleSelected. Each moved master and each reshaped
        // mesh is recorded in the history.
        Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
        for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
          if (object instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) object;
            master.transform(transformation);
            slaves.addAll(master.getDependencies().getSlaves());
            history.changed(master, J3DHistory.Part.TRANFORMATION);
          }
        }
        for (J3DSlaveObject slave : slaves) {
          slave.reshape();
          history.changed(slave, J3DHistory.Part.SHAPE);
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void orientateSelected(J3DOrientedObject.Orientation orientation) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Works on the selection, or on the normal scene when nothing is selected. Each oriented
        // object is turned, reshaped and recorded on its own.
        for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
          if (object instanceof J3DOrientedObject) {
            J3DOrientedObject orientedObject = (J3DOrientedObject) object;
            orientedObject.orientate(orientation);
            orientedObject.reshape();
            history.changed(orientedObject, J3DHistory.Part.ORIENTATION);
          }
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void meltSelected() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Neighbors closer than this slider radius are merged.
        double maxDistance = meltingRadiusScale.getRadius();
        // Works on the selection, or on the normal scene when nothing is selected. In list order,
        // each needle or point not yet removed absorbs its neighbors, so the first master of a
        // cluster survives.
        Collection<J3DInstance> selected = getSelected().isEmpty() ? getNormal() : getSelected();
        Set<J3DObject> removed = new HashSet<J3DObject>();
        // A copy is iterated because removeObject changes the groups during the loop. The removed
        // set skips masters that an earlier one has already absorbed.
        for (J3DInstance object : new Vector<J3DInstance>(selected)) {
          if (!removed.contains(object)) {
            if (object instanceof J3DNeedle) {
              J3DNeedle needle = (J3DNeedle) object;
              Set<J3DNeedle> needles = needle.getNeighbors(maxDistance, J3DNeedle.class);
              Set<J3DNeedleMesh> meshes = new HashSet<J3DNeedleMesh>();
              for (J3DNeedle other : needles)
                if (other.isSelected() == needle.isSelected()) {
                  for (J3DSlaveObject slave : other.getDependencies().getSlaves()) {
                    if (slave instanceof J3DNeedleMesh) {
                      J3DNeedleMesh mesh = (J3DNeedleMesh) slave;
                      // The coordinate list is copied before replacing, and a neighbor used in
                      // several cells of one mesh is replaced in each of them.
                      for (Matrix2D.Coordinates coord : new Vector<Matrix2D.Coordinates>(mesh.getMeshCoordinates(other)))
                        mesh.replaceNeedle(coord.x, coord.y, needle);
                      meshes.add(mesh);
                    }
                  }
                  removeObject(other);
                  removed.add(other);
                }
              // The survivor takes over every mesh the absorbed neighbors fed, and each of those
              // meshes is reshaped to its new masters.
              needle.getDependencies().addSlaves(meshes);
              history.changed(needle, J3DHistory.Part.DEPENDECIES);
              for (J3DNeedleMesh mesh : meshes) {
                mesh.reshape();
                history.changed(mesh, J3DHistory.Part.ORIENTATION);
              }
            } else if (object instanceof J3DPoint) {
              // Same merge for points and point meshes.
              J3DPoint point = (J3DPoint) object;
              Set<J3DPoint> points = point.getNeighbors(maxDistance, J3DPoint.class);
              Set<J3DPointMesh> meshes = new HashSet<J3DPointMesh>();
              for (J3DPoint other : points)
                if (other.isSelected() == point.isSelected()) {
                  for (J3DSlaveObject slave : other.getDependencies().getSlaves()) {
                    if (slave instanceof J3DPointMesh) {
                      J3DPointMesh mesh = (J3DPointMesh) slave;
                      for (Matrix2D.Coordinates coord : new Vector<Matrix2D.Coordinates>(mesh.getMeshCoordinates(other)))
                        mesh.replacePoint(coord.x, coord.y, point);
                      meshes.add(mesh);
                    }
                  }
                  removeObject(other);
                  removed.add(other);
                }
              point.getDependencies().addSlaves(meshes);
              history.changed(point, J3DHistory.Part.DEPENDECIES);
              for (J3DPointMesh mesh : meshes) {
                mesh.reshape();
                history.changed(mesh, J3DHistory.Part.ORIENTATION);
              }
            }

          }
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  protected void insertColRowBetweenSelectedMasters() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        boolean done = false;
        List<J3DInstance> selected = getSelected();
        // Needs exactly two selected masters of the same kind.
        if (selected.size() == 2 && (selected.get(0) instanceof J3DNeedle && selected.get(1) instanceof J3DNeedle || selected.get(0) instanceof J3DPoint && selected.get(1) instanceof J3DPoint)) {
          J3DMasterObject master1 = (J3DMasterObject) selected.get(0);
          J3DMasterObject master2 = (J3DMasterObject) selected.get(1);
          // Checks every mesh that depends on the first master. getMeshCoordinates returns null
          // for a mesh that does not contain the second master.
          for (J3DSlaveObject slave : master1.getDependencies().getSlaves()) {
            List<Matrix2D.Coordinates> coords1 = slave.getMeshCoordinates(master1);
            List<Matrix2D.Coordinates> coords2 = slave.getMeshCoordinates(master2);
            if (coords1 != null && coords2 != null) {
              for (Matrix2D.Coordinates coord1 : coords1) {
                for (Matrix2D.Coordinates coord2 : coords2) {
                  // Cells one apart in y with equal x get a row between them. Cells one apart in x
                  // with equal y get a column.
                  if (coord1.x == coord2.x && Math.abs(coord1.y - coord2.y) == 1) {
                    if (slave instanceof J3DNeedleMesh)
                      insertRow((J3DNeedleMesh) slave, (coord1.y + coord2.y) / 2 + 1);
                    else if (slave instanceof J3DPointMesh)
                      insertRow((J3DPointMesh) slave, (coord1.y + coord2.y) / 2 + 1);
                    history.changed(slave, J3DHistory.Part.ORIENTATION);
                    done = true;
                  } else if (coord1.y == coord2.y && Math.abs(coord1.x - coord2.x) == 1) {
                    if (slave instanceof J3DNeedleMesh)
                      insertCol((J3DNeedleMesh) slave, (coord1.x + coord2.x) / 2 + 1);
                    else if (slave instanceof J3DPointMesh)
                      insertCol((J3DPointMesh) slave, (coord1.x + coord2.x) / 2 + 1);
                    history.changed(slave, J3DHistory.Part.ORIENTATION);
                    done = true;
                  }
                }
              }
            }
          }
        }
        if (!done) {
          MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          msgBox.setText("Cannot remove a row or column");
          msgBox.setMessage("Select exactly two neighboring points in the same row or column!");
          msgBox.open();
        }
        // history.next() also runs when nothing was inserted.
        history.next();
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  private void insertRow(J3DNeedleMesh mesh, int row) {
    // Works on a copy of the master matrix. After insertRow(row, null), the neighbors sit at row -
    // 1 and row + 1. A new cell copies a neighbor when the other is null or when both are the same
    // needle. Otherwise it gets a new selected needle halfway along the curve between them, and
    // restore() installs the whole matrix in the mesh.
    Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();
    masters.insertRow(row, null);
    for (int x = 0; x < masters.width(); x++) {
      J3DNeedle master1 = masters.get(x, row - 1);
      J3DNeedle master2 = masters.get(x, row + 1);
      if (master1 == null)
        masters.set(x, row, master2);
      else if (master2 == null)
        masters.set(x, row, master1);
      else if (master1 == master2)
        masters.set(x, row, master1);
      else {
        Needle tangent = mean(master1.getTangent(), master2.getTangent(), mesh.getRoundness());
        J3DNeedle needle = createNeedle(tangent, null, true);
        // The new needle lists the mesh as a dependent, so moving it reshapes the mesh and
        // removing it updates the mesh.
        needle.getDependencies().addSlave(mesh);
        masters.set(x, row, needle);
      }
    }
    mesh.restore(masters.width(), masters.height(), masters.toArray());
  }

    //!!!: insert row to point mesh
    private void insertRow(J3DPointMesh mesh, int row) {
        // Same scheme as the needle-mesh row insertion, for point meshes.
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        masters.insertRow(row, null);

        for (int x = 0; x < masters.width(); x++) {
            final J3DPoint master1 = masters.get(x, row - 1);
            final J3DPoint master2 = masters.get(x, row + 1);

            if (master1 == null) {
                masters.set(x, row, master2);
            } else if (master2 == null) {
                masters.set(x, row, master1);
            } else if (master1 == master2) {
                masters.set(x, row, master1);
            } else {
                // Points carry no normal, so the new point comes from Position.mean of its two
                // neighbors instead of from a curve.
                final Position position = (Position) master1.getPosition().mean(master2.getPosition());
                J3DPoint point = createPoint(position, null, true);
                point.getDependencies().addSlave(mesh);

                masters.set(x, row, point);
            }
        }

        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: insert column to needle mesh
    private void insertCol(J3DNeedleMesh mesh, int col) {
        // Column version of the needle-mesh row insertion: neighbors sit at col - 1 and col + 1
        // after insertCol(col, null).
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        masters.insertCol(col, null);

        for (int y = 0; y < masters.height(); y++) {
            final J3DNeedle master1 = masters.get(col - 1, y);
            final J3DNeedle master2 = masters.get(col + 1, y);

            if (master1 == null) {
                masters.set(col, y, master2);
            } else if (master2 == null) {
                masters.set(col, y, master1);
            } else if (master1 == master2) {
                masters.set(col, y, master1);
            } else {
                final Needle tangent = mean(master1.getTangent(), master2.getTangent(), mesh.getRoundness());
                J3DNeedle needle = createNeedle(tangent, null, true);
                needle.getDependencies().addSlave(mesh);

                masters.set(col, y, needle);
            }
        }

        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: insert column to point mesh
    private void insertCol(J3DPointMesh mesh, int col) {
        // Column version for point meshes, using Position.mean for the new cells.
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        masters.insertCol(col, null);

        for (int y = 0; y < masters.height(); y++) {
            final J3DPoint master1 = masters.get(col - 1, y);
            final J3DPoint master2 = masters.get(col + 1, y);

            if (master1 == null) {
                masters.set(col, y, master2);
            } else if (master2 == null) {
                masters.set(col, y, master1);
            } else if (master1 == master2) {
                masters.set(col, y, master1);
            } else {
                final Position position = (Position) master1.getPosition().mean(master2.getPosition());
                J3DPoint point = createPoint(position, null, true);
                point.getDependencies().addSlave(mesh);

                masters.set(col, y, point);
            }
        }

        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: smart mean between two given tangents in a common mesh
    private Needle mean(Needle tangent1, Needle tangent2, double roundness) {
        // Builds the Bezier curve from the two tangents, with the mesh roundness shaping both
        // inner control points. Its point at t = 0.5 becomes the new position, so an inserted
        // needle lies on the surface curve instead of on the straight line between its neighbors.
        final BezierCurve2P2N bezier = new BezierCurve2P2N();

        final E3DVector[] points = bezier.intermediates(
            tangent1.point, tangent1.normal, roundness, tangent2.point, tangent2.normal, roundness
        );

        final Position point = bezier.direct(
            0.5, tangent1.point, points[0], points[1], tangent2.point
        );

        // The first normal is cloned, so along(), norm() and add() do not change the source
        // needle's tangent.
        final E3DVector normal = tangent1.normal.clone();

        normal.along(tangent2.normal);
        normal.norm(tangent2.normal.length());
        normal.add(tangent2.normal);

        return new Needle(point, normal);
    }

    //!!!: remove common row or column of selected masters
    protected void removeColumnOrRowOfSelectedMasters() {

        // Same selection rule as insertion, but the two cells only need to share a row or a
        // column, not be adjacent. For example, cells (1, 2) and (3, 2) share y = 2, so row 2 is
        // removed. Cells (1, 2) and (1, 5) remove column 1.
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                boolean done = false;

                final List<J3DInstance> selected = getSelected();

                if (selected.size() == 2 && (
                    (selected.get(0) instanceof J3DNeedle && selected.get(1) instanceof J3DNeedle) ||
                    (selected.get(0) instanceof J3DPoint && selected.get(1) instanceof J3DPoint)
                )) {
                    final J3DMasterObject master1 = (J3DMasterObject) selected.get(0);
                    final J3DMasterObject master2 = (J3DMasterObject) selected.get(1);

                    for (J3DSlaveObject slave : master1.getDependencies().getSlaves()) {
                        final List<Matrix2D.Coordinates> coords1 = slave.getMeshCoordinates(master1);
                        final List<Matrix2D.Coordinates> coords2 = slave.getMeshCoordinates(master2);

                        if (coords1 != null && coords2 != null) {
                            for (Matrix2D.Coordinates coord1 : coords1) {
                                for (Matrix2D.Coordinates coord2 : coords2) {
                                    if (coord1.x != coord2.x && coord1.y == coord2.y) {
                                        if (slave instanceof J3DNeedleMesh) {
                                            removeRow((J3DNeedleMesh) slave, coord1.y);
                                        } else if (slave instanceof J3DPointMesh) {
                                            removeRow((J3DPointMesh) slave, coord1.y);
                                        }

                                        history.changed(slave, J3DHistory.Part.ORIENTATION);
                                        done = true;
                                    } else if (coord1.y != coord2.y && coord1.x == coord2.x) {
                                        if (slave instanceof J3DNeedleMesh) {
                                            removeCol((J3DNeedleMesh) slave, coord1.x);
                                        } else if (slave instanceof J3DPointMesh) {
                                            removeCol((J3DPointMesh) slave, coord1.x);
                                        }

                                        history.changed(slave, J3DHistory.Part.ORIENTATION);
                                        done = true;
                                    }
                                }
                            }
                        }
                    }
                }

                if (!done) {
                    final MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);

                    msgBox.setText("Cannot remove a row or column");
                    msgBox.setMessage(
                        "Select exactly two neighboring points in the same row or column!"
                    );

                    msgBox.open();
                }

                // history.next() also runs when nothing was removed.
                history.next();
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: remove needle mesh row
    private void removeRow(J3DNeedleMesh mesh, int row) {
        // Each master in the row stops feeding this mesh. A master left with no dependent mesh is
        // removed from the scene. One still feeding another mesh stays, and its dependency change
        // is recorded. The row is then deleted from a copy of the matrix, which restore()
        // installs.
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        for (int x = 0; x < masters.width(); x++) {
            final J3DNeedle needle = masters.get(x, row);
            if (needle != null) {
                needle.getDependencies().removeSlave(mesh);

                if (needle.getDependencies().getSlaves().isEmpty()) {
                    removeNeedle(needle);
                } else {
                    history.changed(needle, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        masters.removeRow(row);
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: remove point mesh row
    private void removeRow(J3DPointMesh mesh, int row) {
        // Same as the needle-mesh row removal, for point meshes.
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        for (int x = 0; x < masters.width(); x++) {
            final J3DPoint point = masters.get(x, row);
            if (point != null) {
                point.getDependencies().removeSlave(mesh);

                if (point.getDependencies().getSlaves().isEmpty()) {
                    removePoint(point);
                } else {
                    history.changed(point, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        masters.removeRow(row);
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: remove needle mesh column
    private void removeCol(J3DNeedleMesh mesh, int col) {
        // Column version of the needle-mesh row removal.
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        for (int y = 0; y < masters.height(); y++) {
            final J3DNeedle needle = masters.get(col, y);
            if (needle != null) {
                needle.getDependencies().removeSlave(mesh);

                if (needle.getDependencies().getSlaves().isEmpty()) {
                    removeNeedle(needle);
                } else {
                    history.changed(needle, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        masters.removeCol(col);
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: remove point mesh column
    private void removeCol(J3DPointMesh mesh, int col) {
        // Column version for point meshes.
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        for (int y = 0; y < masters.height(); y++) {
            final J3DPoint point = masters.get(col, y);
            if (point != null) {
                point.getDependencies().removeSlave(mesh);

                if (point.getDependencies().getSlaves().isEmpty()) {
                    removePoint(point);
                } else {
                    history.changed(point, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        masters.removeCol(col);
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: pipete from 3D object surface
    protected void pipette(final J3DInstance object, final PickIntersection intersection) {
        // Reads the pixel of a surface's individual texture under the picked texture coordinate
        // into the color and alpha controls. Runtime exceptions are swallowed, so a pick without
        // texture data does nothing.
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                TexCoord3f coordinates = intersection.getPointTextureCoordinate(0);

                if (coordinates != null && object instanceof J3DSurface) {
                    Texture2D texture = ((J3DSurface) object).getTexture(J3DTexturedObject.INDIVIDUAL);
                    if (texture != null) {
                        final ImageComponent2D imageComp = (ImageComponent2D) texture.getImage(0);
                        final BufferedImage image = imageComp.getImage();

                        // Texture coordinates are scaled and rounded to pixels. For example, u =
                        // 0.5 on a 600 px wide image gives 300, and u = 1.0 gives 600, which fails
                        // the bounds check and is ignored.
                        int x = (int) (coordinates.x * image.getWidth() + 0.5);
                        int y = (int) (coordinates.y * image.getHeight() + 0.5);

                        if (x >= 0 && x < image.getWidth() && y >= 0 && y < image.getHeight()) {
                            final int color = image.getRGB(x, y);
                            colorScales.setColor(
                                E3DColor.red(color),
                                E3DColor.green(color),
                                E3DColor.blue(color)
                            );
                            colorScales.setAlpha(E3DColor.alpha(color));
                        }

                    }
                }
            } catch (RuntimeException e) {
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: paint on 3D object surface
    protected void paintOn(final J3DInstance object, PickIntersection intersection) {
        // The canvas monitor guards lastPaintedObject, lastPaintCoordinates and the painted set,
        // the same monitor the key release handler takes, while canvas.lock() holds the canvas.
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                // Draws a brush stroke from the previous hit to this one with the current color,
                // opacity and mask. A miss, or a hit on something that is not a surface, ends the
                // stroke. Runtime exceptions are swallowed.
                TexCoord3f coordinates = intersection.getPointTextureCoordinate(0);

                if (coordinates != null && object instanceof J3DSurface) {
                    Texture2D texture = ((J3DSurface) object).getTexture(J3DTexturedObject.INDIVIDUAL);
                    if (texture != null) {
                        // On a new object, the stroke starts at the current point, so the first
                        // hit makes a dot instead of a line from another surface's coordinates.
                        if (lastPaintedObject != object) {
                            lastPaintCoordinates = coordinates;
                        }

                        // J3DTexturePainter does its work in the constructor; the instance is not
                        // kept.
                        new J3DTexturePainter(
                            texture,
                            new TexCoord3f[] { lastPaintCoordinates, coordinates },
                            colorScales.getColor(),
                            opacityScale.getOpacity(),
                            brushGroup.getMask()
                        );

                        // Remembered so the key release handler can record one texture change for
                        // each painted object.
                        paintedObjects.add(object);
                    }

                    lastPaintedObject = object;
                    lastPaintCoordinates = coordinates;
                } else {
                    lastPaintedObject = null;
                    lastPaintCoordinates = null;
                }
            } catch (RuntimeException e) {
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: undo
    @Override
    public void undo() {
        synchronized (canvas) {
            // Undo and redo take the same lock as edits, so they cannot run in the middle of one.
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                history.undo();
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: redo
    @Override
    public void redo() {
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                history.redo();
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: create needle
    public J3DNeedle createNeedle(
        Needle tangent, Collection<String> tags, boolean select
    ) {
        // Needles are built as J3DDoubleNeedle. The new needle goes into the selection or the
        // scene according to select, is added to the history, and gets a listener that drives the
        // ruler and neighbor interpolation while it is dragged.
        J3DNeedle needle = new J3DDoubleNeedle(tangent, needleParameters);

        if (select) {
            needle.setSelected(select);
        }

        if (tags != null) {
            tagger.addTags(needle, tags);
        }

        if (select) {
            canvas.getSelection().addObject(needle);
        } else {
            canvas.getScene().addObject(needle);
        }

        history.add(needle);

        needle.addEventListener(new J3DEventAdapter() {
            @Override
            public void transformed(J3DInstance object, TransformGroup anchor, int type) {
                // The ruler shows how far the needle has moved since its last history state.
                final HistoryState current = history.getCurrent(object);

                if (current != null && current.getPrevious() != null) {
                    if (type == J3DEventListener.ROTATE) {
                        // For rotations, the angle between the normals is scaled so that 90
                        // degrees reads 1.0 (angle / PI * 2, so PI / 2 gives 1). A NaN angle reads
                        // 0.
                        double angle = ((NeedleHistoryState) current.getPrevious()).getTangent().normal.angle(needle.getTangent().normal);

                        double angle2 = Double.isNaN(angle)
                            ? 0.0
                            : angle / Math.PI * 2;

                        ruler.setSliderPosition(angle2);
                    } else {
                        double offset = ((NeedleHistoryState) current.getPrevious()).getTangent().point.dist(needle.getTangent().point);

                        ruler.setSliderPosition(offset);
                    }
                }

                // On the first event of a drag, the objects within the radius around the needle
                // are collected and their needles reshaped once. Later events reuse that set until
                // transformationFinished clears it. Each event passes the set to interpolate()
                // with the current radius and function.
                final double radius = interpolationRadiusScale.getRadius();

                if (interpolationObjects == null) {
                    final E3DVector pos = needle.getTangent().point;

                    interpolationObjects = canvas.getObjects(new Point3d(pos.x, pos.y, pos.z), radius);
                    for (J3DInstance obj : interpolationObjects) {
                        if (obj != needle && obj instanceof J3DNeedle) {
                            obj.reshape();
                        }
                    }
                }

                needle.interpolate(
                    radius, needleInterpolationFunctionGetter.get(), interpolationObjects, history
                );
            }

            @Override
            public void transformationFinished(J3DInstance object, TransformGroup anchor,
                                               int type) {
                ruler.resetSliderPosition();
                interpolationObjects = null;
            }
        });

        return needle;
    }

    //!!!: create needle mesh
    public J3DNeedleMesh createNeedleMesh(
        Matrix2D<J3DNeedle> needles, Color3f color, E3DMaterial material,
        E3DTextureFile textureFile, double roundness, Collection<String> tags, boolean select
    ) {
        // Registers the mesh as a dependent of each non-null master and assigns its tags. It then
        // picks side textures by tag, loads the individual texture if a file is given, compiles
        // the mesh and adds it to the selection or the scene.
        final J3DNeedleMesh meshShape
            = new J3DNeedleMesh(needles, color, material, textureFile, roundness, needleMeshParameters);

        if (select) {
            meshShape.setSelected(select);
        }

        for (int y = 0; y < needles.height(); y++) {
            for (int x = 0; x < needles.width(); x++) {
                final J3DNeedle needle = needles.get(x, y);
                if (needle != null) {
                    needle.getDependencies().addSlave(meshShape);
                    history.changed(needle, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        if (tags != null) {
            tagger.addTags(meshShape, tags);
        }

        // A mesh tagged with a side gets that side's texture in the slot it shares with the
        // opposite side. With both _FRONT and _BACK, the later _BACK check wins.
        if (tagger.getTags(meshShape).contains("_FRONT")) {
            meshShape.setTexture(textures[FRONT], J3DTexturedObject.FRONT_BACK);
        }
        if (tagger.getTags(meshShape).contains("_TOP")) {
            meshShape.setTexture(textures[TOP], J3DTexturedObject.TOP_BOTTOM);
        }
        if (tagger.getTags(meshShape).contains("_LEFT")) {
            meshShape.setTexture(textures[LEFT], J3DTexturedObject.LEFT_RIGHT);
        }
        if (tagger.getTags(meshShape).contains("_BACK")) {
            meshShape.setTexture(textures[BACK], J3DTexturedObject.FRONT_BACK);
        }
        if (tagger.getTags(meshShape).contains("_BOTTOM")) {
            meshShape.setTexture(textures[BOTTOM], J3DTexturedObject.TOP_BOTTOM);
        }
        if (tagger.getTags(meshShape).contains("_RIGHT")) {
            meshShape.setTexture(textures[RIGHT], J3DTexturedObject.LEFT_RIGHT);
        }

        // A failed texture load only shows an error. The mesh is still compiled and added, without
        // an individual texture.
        try {
            Texture2D texture;
            if (textureFile != null) {
                texture = J3DTextureUtils.createTexture2D(
                    textureFile, true, false, false, true
                );
            } else {
                texture = null;
            }
            meshShape.setTexture(texture, J3DTexturedObject.INDIVIDUAL);
        } catch (IOException exception) {
            showGeneralError(exception);
        }
        meshShape.compile();

        if (select) {
            canvas.getSelection().addObject(meshShape);
        } else {
            canvas.getScene().addObject(meshShape);
        }
        history.add(meshShape);

        return meshShape;
    }

    //!!!: create point
    public J3DPoint createPoint(Position position, Collection<String> tags, boolean select) {
        // Points get the same setup as needles: selection or scene, history, and a drag listener.
        final J3DPoint point = new J3DPoint(position, pointParameters);

        if (select) {
            point.setSelected(select);
        }

        if (tags != null) {
            tagger.addTags(point, tags);
        }

        if (select) {
            canvas.getSelection().addObject(point);
        } else {
            canvas.getScene().addObject(point);
        }
        history.add(point);

        point.addEventListener(new J3DEventAdapter() {
            @Override
            public void transformed(J3DInstance object, TransformGroup anchor, int type) {
                final HistoryState current = history.getCurrent(object);

                if (current != null && current.getPrevious() != null) {
                    // The ruler shows the distance from the position in the previous history
                    // state.
                    final double offset =
                        ((PointHistoryState) current.getPrevious()).getPosition().dist(point.getPosition());

                    ruler.setSliderPosition(offset);
                }

                // Only TRANSLATE and ZOOM drags pull neighbors along. A rotation updates the ruler
                // but moves no other point.
                if (type == J3DEventListener.TRANSLATE || type == J3DEventListener.ZOOM) {
                    final double radius = interpolationRadiusScale.getRadius();

                    if (interpolationObjects == null) {
                        final E3DVector pos = point.getPosition();

                        interpolationObjects = canvas.getObjects(new Point3d(pos.x, pos.y, pos.z), radius);
                        for (J3DInstance obj : interpolationObjects) {
                            if (obj != point && obj instanceof J3DPoint) {
                                obj.reshape();
                            }
                        }
                    }

                    point.interpolate(
                        radius, pointInterpolationFunctionGetter.get(), interpolationObjects, history
                    );
                }
            }

            @Override
            public void transformationFinished(J3DInstance object, TransformGroup anchor,
                                               int type) {
                ruler.resetSliderPosition();
                interpolationObjects = null;
            }
        });

        return point;
    }

    /**
     * Creates a J3D point mesh from a matrix of points, a diffuse color and a texture.
     *
     * @param points matrix of points.
     * @param color diffuse color.
     * @param material material of a point mesh.
     * @param textureFile texture used in the drawing of a point mesh.
     * @param roundness roundness of a point mesh.
     * @param tags tags assigned to a point mesh, may be <code>null</code>.
     * @param select whether a point mesh is added to the selection.
     * @return a J3D point mesh.
     */
    public J3DPointMesh createPointMesh(
            final Matrix2D<J3DPoint> points, Color3f color, E3DMaterial material,
            E3DTextureFile textureFile, double roundness, Collection<String> tags, boolean select) {

        // Same steps as createNeedleMesh, for point meshes. The side-tag checks run in the same
        // order, so _BACK wins over _FRONT here too.
        J3DPointMesh meshShape = new J3DPointMesh(points, color, material, textureFile, roundness, pointMeshParameters);
        if (select) {
            meshShape.setSelected(select);
        }

        for (int y = 0; y < points.height(); y++) {
            for (int x = 0; x < points.width(); x++) {
                J3DPoint point = points.get(x, y);
                if (point != null) {
                    point.getDependencies().addSlave(meshShape);
                    history.changed(point, J3DHistory.Part.DEPENDECIES);
                }
            }
        }
        if (tags != null) {
            this.tagger.addTags(meshShape, tags);
        }
        if (tagger.getTags(meshShape).contains("_FRONT")) {
            meshShape.setTexture(textures[FRONT], J3DTexturedObject.FRONT_BACK);
        }
        if (tagger.getTags(meshShape).contains("_TOP")) {
            meshShape.setTexture(textures[TOP], J3DTexturedObject.TOP_BOTTOM);
        }
        if (tagger.getTags(meshShape).contains("_LEFT")) {
            meshShape.setTexture(textures[LEFT], J3DTexturedObject.LEFT_RIGHT);
        }
        if (tagger.getTags(meshShape).contains("_BACK")) {
            meshShape.setTexture(textures[BACK], J3DTexturedObject.FRONT_BACK);
        }
        if (tagger.getTags(meshShape).contains("_BOTTOM")) {
            meshShape.setTexture(textures[BOTTOM], J3DTexturedObject.TOP_BOTTOM);
        }
        if (tagger.getTags(meshShape).contains("_RIGHT")) {
            meshShape.setTexture(textures[RIGHT], J3DTexturedObject.LEFT_RIGHT);
        }
        try {
            Texture2D t = textureFile == null ? null : J3DTextureUtils.createTexture2D(textureFile, true, false, false, true);
            meshShape.setTexture(t, 0);
        } catch (IOException exception) {
            showGeneralError(exception);
        }
        meshShape.compile();
        if (select) {
            canvas.getSelection().addObject(meshShape);
        } else {
            canvas.getScene().addObject(meshShape);
        }
        history.add(meshShape);



        return meshShape;
    }

    /**
     * Used when an object is going to be removed from the current scene.
     *
     * @param object the object to remove.
     */
    protected void removeObject(J3DInstance object) {
        // Deselects first so the object is back in the scene group. It is then removed from
        // whichever group holds it, disposed, and its tags are dropped. Dependencies are not
        // handled here; removeNeedle, removePoint and the mesh removers do that before calling
        // this.
        if (object.isSelected()) {
            this.deselect(object);
        }
        if (canvas.getSelection().contains(object)) {
            canvas.getSelection().removeObject(object);
        } else if (canvas.getHidden().contains(object)) {
            canvas.getHidden().removeObject(object);
        } else if (canvas.getScene().contains(object)) {
            canvas.getScene().removeObject(object);
        }
        object.dispose();
        tagger.removeObject(object);
    }

    /**
     * Used when a J3D master needle is going to be removed from a J3D scene.
     *
     * @param needle a J3D master needle.
     */
    protected void removeNeedle(J3DNeedle needle) {
        // Cuts the needle out of every needle mesh that uses it and reshapes each before removal.
        // The slaves are copied into a Vector first, so the loop does not depend on this set while
        // meshes change.
        Set<J3DSlaveObject> slaves = needle.getDependencies().getSlaves();
        for (J3DSlaveObject slave : new Vector<J3DSlaveObject>(slaves)) {
            if (slave instanceof J3DNeedleMesh) {
                ((J3DNeedleMesh) slave).removeNeedle(needle);
                ((J3DNeedleMesh) slave).reshape();
            }
        }
        this.removeObject(needle);
    }

    /**
     * Used when a J3D master point is going to be removed from the current scene.
     *
     * @param point a J3D master point.
     */
    protected void removePoint(J3DPoint point) {
        // Same as removeNeedle, for points and point meshes.
        Set<J3DSlaveObject> slaves = point.getDependencies().getSlaves();
        for (J3DSlaveObject slave : new Vector<J3DSlaveObject>(slaves)) {
            if (slave instanceof J3DPointMesh) {
                ((J3DPointMesh) slave).removePoint(point);
                ((J3DPointMesh) slave).reshape();
            }
        }
        removeObject(point);
    }

    /**
     * Used when a J3D needle mesh is going to be removed from a J3D scene.
     *
     * @param mesh a J3D needle mesh.
     */
    protected void removeNeedleMesh(J3DNeedleMesh mesh) {
        // Two passes. The first removes masters used by this mesh alone and clears their slave
        // sets. The second makes every remaining master drop the mesh and records the change. For
        // example, a 2x2 mesh sharing one needle with another mesh removes three needles and keeps
        // the shared one.
        Matrix2D<J3DNeedle> needles = mesh.getMasters();
        for (int y = 0; y < needles.height(); y++) {
            for (int x = 0; x < needles.width(); x++) {
                J3DNeedle p = needles.get(x, y);
                if (p != null && p.getDependencies().getSlaves().size() == 1 && p.getDependencies().getSlaves().contains(mesh)) {
                    this.removeObject(p);
                    p.getDependencies().getSlaves().clear();
                }
            }
        }
        for (int y = 0; y < needles.height(); y++) {
            for (int x = 0; x < needles.width(); x++) {
                J3DNeedle p = needles.get(x, y);
                if (p != null) {
                    p.getDependencies().removeSlave(mesh);
                    history.changed(p, J3DHistory.Part.DEPENDECIES);
                }
            }
        }
        removeObject(mesh);
    }

    /**
     * Used when a J3D point mesh is going to be removed from the current scene.
     *
     * @param mesh a J3D point mesh.
     */
    protected void removePointMesh(J3DPointMesh mesh) {
        // Same two passes as removeNeedleMesh, for point meshes.
        Matrix2D<J3DPoint> points = mesh.getMasters();
        for (int y = 0; y < points.height(); y++) {
            for (int x = 0; x < points.width(); x++) {
                J3DPoint p = points.get(x, y);
                if (p != null && p.getDependencies().getSlaves().size() == 1 && p.getDependencies().getSlaves().contains(mesh)) {
                    this.removeObject(p);
                    p.getDependencies().getSlaves().clear();
                }
            }
        }
        for (int y = 0; y < points.height(); y++) {
            for (int x = 0; x < points.width(); x++) {
                J3DPoint p = points.get(x, y);
                if (p != null) {
                    p.getDependencies().removeSlave(mesh);
                    history.changed(p, J3DHistory.Part.DEPENDECIES);
                }
            }
        }
        removeObject(mesh);
    }

    /**
     * Creates a J3D ambient light.
     *
     * @return a J3D ambient light.
     */
    protected J3DAmbientLight createAmbientLight() {
        // Gray light at 0.7 in each channel.
        return new J3DAmbientLight(new Color3f(0.7f, 0.7f, 0.7f), this.ambientLightParameters);
    }

    /**
     * Creates a J3D direct light.
     *
     * @return a J3D direct light.
     */
    protected J3DDirectLight createDirectLight() {
        // The light starts at (0.5, 0.5, 0.5). Whenever it is moved in the 3D view, asyncExec
        // updates the position sliders on the SWT UI thread, rounded to one decimal: 0.26 shows as
        // 0.3.
        final J3DDirectLight directLight = new J3DDirectLight(
                new Color3f(0.7f, 0.7f, 0.7f), new Point3f(0.5f, 0.5f, 0.5f), this.directLightParameters);
        directLight.addEventListener(new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                display.asyncExec(new Runnable() {

                    public void run() {
                        Point3f position = directLight.getPosition();
                        lightPositionScales.setValue(0, (int) (position.x * 10 + 0.5) / 10.0);
                        lightPositionScales.setValue(1, (int) (position.y * 10 + 0.5) / 10.0);
                        lightPositionScales.setValue(2, (int) (position.z * 10 + 0.5) / 10.0);
                    }
                });
            }
        });
        return directLight;
    }

    /**
     * Creates a J3D ruler.
     *
     * @param canvas canvas where the ruler will be added.
     * @return a J3D ruler.
     * @throws java.io.IOException if the ruler cannot be created.
     */
    protected J3DRuler createRuler(final J3DCanvas canvas) throws IOException {
        // The ruler sits at (0, -1, 0.5), facing -z, on an anchor that compensates for scene
        // rotation, and starts at 0.
        Needle tangent = new Needle(new Position(0, -1, 0.5), new E3DVector(0, 0, -1));
        final J3DRuler ruler = new J3DRuler(tangent, this.rulerParametes);
        canvas.addRotationCompensatingAnchor(ruler.getAnchor());
        ruler.setSliderPosition(0);
        final J3DSelectionGroup selection = canvas.getSelection();
        // Shows how far the selection has moved since the previous history state; rotations are
        // ignored. For example, an old translation of (1, 0, 0) and a current one of (1, 3, 4)
        // show 5.
        selection.addEventListener(new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                HistoryState current = history.getCurrent(object);
                if (current == null || current.getPrevious() == null || type == J3DEventListener.ROTATE) {
                    return;
                }
                Vector3d old = new Vector3d();
                Vector3d actual = new Vector3d();
                Transform3D transform = new Transform3D();
                ((GroupHistoryState) current.getPrevious()).getTransform().get(old);
                selection.getAnchor().getTransform(transform);
                transform.get(actual);
                old.sub(actual);
                ruler.setSliderPosition(old.length());
            }

            public void transformationFinished(final J3DInstance object, TransformGroup anchor, int type) {
                ruler.resetSliderPosition();
            }
        });
        return ruler;
    }

    protected J3DEventListener createSceneListener() {
        return new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                // Only changes of the scene anchor (view rotation, translation, zoom) are copied
                // into the sliders, via asyncExec on the SWT UI thread. Object moves are ignored.
                if (anchor == canvas.getScene().getAnchor()) {
                    display.asyncExec(new Runnable() {

                        public void run() {
                            J3DSceneView sceneView = canvas.getSceneView();
                            // Translation and direction are rounded to one decimal: 0.26 becomes
                            // 3.1, truncated to 3, then 0.3.
                            viewTranslationScales.setValue(0, (int) (sceneView.getTranslation().x * 10 + 0.5) / 10.0);
                            viewTranslationScales.setValue(1, (int) (sceneView.getTranslation().y * 10 + 0.5) / 10.0);
                            viewTranslationScales.setValue(2, (int) (sceneView.getTranslation().z * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(0, (int) (sceneView.getDirection().x * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(1, (int) (sceneView.getDirection().y * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(2, (int) (sceneView.getDirection().z * 10 + 0.5) / 10.0);
                            // The view angle in radians becomes degrees with one decimal. For
                            // example, PI / 4 gives 450.5, which truncates to 450 and then becomes
                            // 45.0.
                            viewRotationScales.setValue(0, (int) (sceneView.getAngle() / Math.PI * 1800.0 + 0.5) / 10.0);
                            // The zoom slider shows the screen scale in percent: 1.5 shows as 150.
                            zoomScale.setValue(0, (int) (canvas.getView().getScreenScale() * 100.0 + 0.5));
                        }
                    });
                }
            }
        };
    }

    protected J3DEventListener createCanvasListener() {

        return new J3DEventListener() {

            public void clicked(J3DInstance object, MouseEvent event, PickIntersection intersection) {
                // A left single click paints in paint mode. Without Ctrl it replaces the
                // selection; a click on empty space only clears it, since select() ignores null.
                // With Ctrl held it toggles the clicked object. Each selection change ends with
                // history.next().
                if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1) {
                    if (paintMode) {
                        paintOn(object, intersection);
                    } else if (!selectionAddMode) {
                        clearSelection();
                        select(object);
                        history.next();
                    } else {
                        if (object == null) {
                            return;
                        }
                        if (object.isSelected()) {
                            deselect(object);
                            history.next();
                        } else {
                            select(object);
                            history.next();
                        }
                    }
                }
            }

            public void updated(J3DInstance object) {
            }

            public void transformed(J3DInstance object, TransformGroup anchor, int type) {
            }

            public void transformationFinished(J3DInstance object, TransformGroup anchor, int type) {
            }

            public void movedOver(J3DInstance object, MouseEvent event, PickIntersection intersection) {
                // Paints while the mouse moves with the left button down in paint mode.
                if (event.getButton() == MouseEvent.BUTTON1 && paintMode) {
                    if (intersection != null) {
                        paintOn(object, intersection);
                    }
                }
            }

            public void typed(final J3DInstance object, final KeyEvent event, final PickIntersection intersection) {
                // Keys are handled later on the SWT UI thread via asyncExec. The else-if order
                // matters: arrows with Alt, Ctrl or Shift are tested before plain arrows, which
                // change the view, so Alt+LEFT mirrors instead of turning to the left view.
                display.asyncExec(new Runnable() {

                    public void run() {
                        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
                            selectionAddMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_F2) {
                            selectRowMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_NUMPAD1) {
                            selectColumnMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                            // Taken under the canvas monitor, like paintOn and the key release, so
                            // a paint step never sees a half-switched state. Mouse behaviors are
                            // turned off so a drag paints instead of moving the view.
                            synchronized (canvas) {
                                paintMode = true;
                                System.out.println("PAINT");
                                canvas.enableMouseBehaviors(false);
                                canvas.setTraceMouseMotions(needToTraceMouseMotions());
                            }
                        } else if (event.getKeyCode() == KeyEvent.VK_COMMA) {
                            // Comma samples the color under the mouse from the object's texture.
                            pipette(object, intersection);
                        } else if (event.getKeyCode() == KeyEvent.VK_C && event.isControlDown()) {
                            copy();
                        } else if (event.getKeyCode() == KeyEvent.VK_COPY) {
                            copy();
                        } // Copy the selection. 
                        else if (event.getKeyCode() == KeyEvent.VK_X && event.isControlDown()) {
                            cut();
                        } else if (event.getKeyCode() == KeyEvent.VK_CUT) {
                            cut();
                        } // Cut the selection. 
                        else if (event.getKeyCode() == KeyEvent.VK_V && event.isControlDown()) {
                            paste();
                        } else if (event.getKeyCode() == KeyEvent.VK_PASTE) {
                            paste();
                        } // Paste the selection. 
                        else if (event.getKeyCode() == KeyEvent.VK_LEFT && event.isAltDown()) {
                            transformSelected(J3DMasterObject.Transformation.X_MIRRORING);
                        } // X reflection of selected masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_UP && event.isAltDown()) {
                            transformSelected(J3DMasterObject.Transformation.Y_MIRRORING);
                        } // Y reflection of selected masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP && event.isAltDown()) {
                            transformSelected(J3DMasterObject.Transformation.Z_MIRRORING);
                        } // Z reflection of selected masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_LEFT && event.isControlDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.ROTATE_LEFT);
                        } // Counterclockwise rotation of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_RIGHT && event.isControlDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.ROTATE_RIGHT);
                        } // Clockwise rotation of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_UP && event.isShiftDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.VERTICAL_MIRRORING);
                        } // Vertical mirroring of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_DOWN && event.isShiftDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.VERTICAL_MIRRORING);
                        } // Vertical mirroring of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_LEFT && event.isShiftDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.HORIZONTAL_MIRRORING);
                        } // Horizontal mirroring of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_RIGHT && event.isShiftDown()) {
                            orientateSelected(J3DOrientedObject.Orientation.HORIZONTAL_MIRRORING);
                        } // Horizontal mirroring of selected oriented masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_DELETE && !event.isControlDown()) {
                            delete();
                        } // Delete the selected objects. 
                        else if (event.getKeyCode() == KeyEvent.VK_INSERT && event.isControlDown()) {
                            insertColRowBetweenSelectedMasters();
                        } else if (event.getKeyCode() == KeyEvent.VK_DELETE && event.isControlDown()) {
                            removeColumnOrRowOfSelectedMasters();
                        } // Remove a column or a row of the selected masters. 
                        else if (event.getKeyCode() == KeyEvent.VK_HOME) {
                            setViewDirection(ViewDirection.FRONT);
                        } // Change the view direction. 
                        else if (event.getKeyCode() == KeyEvent.VK_END) {
                            setViewDirection(ViewDirection.BACK);
                        } else if (event.getKeyCode() == KeyEvent.VK_UP) {
                            setViewDirection(ViewDirection.TOP);
                        } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                            setViewDirection(ViewDirection.BOTTOM);
                        } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
                            setViewDirection(ViewDirection.LEFT);
                        } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
                            setViewDirection(ViewDirection.RIGHT);
                        } else if (event.getKeyCode() == KeyEvent.VK_H && event.isControlDown()
                                && !event.isAltDown() && !event.isShiftDown()) {
                            hideSelected();
                        } // Hide the selected objects. 
                        else if (event.getKeyCode() == KeyEvent.VK_H && event.isControlDown() && event.isAltDown()) {
                            hideNormal();
                        } // Hide the normal objects. 
                        else if (event.getKeyCode() == KeyEvent.VK_H && event.isControlDown() && event.isShiftDown()) {
                            clearHidden();
                        } // Show hidden objects. 
                        else if (event.getKeyCode() == KeyEvent.VK_PLUS && !event.isControlDown()) {
                            // The slider gets the truncated int, while the screen scale keeps the
                            // unrounded value. For example, zooming in from 101 gives 151 on the
                            // slider and 1.515 as the scale.
                            double d = zoomScale.getValue(0) * STANDARD_ZOOM_FACTOR;
                            zoomScale.setValue(0, (int) d);
                            canvas.getView().setScreenScale(d / 100.0);
                        } // Zoom in. 
                        else if (event.getKeyCode() == KeyEvent.VK_PLUS && event.isControlDown()) {
                            double d = zoomScale.getValue(0) / STANDARD_ZOOM_FACTOR;
                            zoomScale.setValue(0, (int) d);
                            canvas.getView().setScreenScale(d / 100.0);
                        } // Zoom out. 
                    }
                });
            }

            public void released(J3DInstance object, KeyEvent event) {
                // Runs on the calling thread, without asyncExec. Each release clears the mode its
                // key press set.
                if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
                    selectionAddMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_F2) {
                    selectRowMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_NUMPAD1) {
                    selectColumnMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Releasing Space ends painting: the stroke state is reset, mouse behaviors
                    // return, and each painted object is recorded as a texture change before one
                    // history.next().
                    synchronized (canvas) {
                        paintMode = false;
                        System.out.println("STOP PAINTING");
                        lastPaintedObject = null;
                        lastPaintCoordinates = null;
                        canvas.setTraceMouseMotions(needToTraceMouseMotions());
                        canvas.enableMouseBehaviors(true);
                        for (J3DInstance paintedObject : paintedObjects) {
                            history.changed(paintedObject, J3DHistory.Part.TEXTURE);
                        }
                        history.next();
                        paintedObjects.clear();
                    }
                }
            }

            public void selected(J3DInstance object) {
            }

            public void colored(J3DInstance object) {
            }

            public void reshaped(J3DInstance object) {
            }

            public void assigned(J3DGroup group) {
            }
        };
    }

    private boolean needToTraceMouseMotions(){
        // Tracing is needed for the interpolation sphere (radius above 0) and for painting.
        if ((interpolationRadiusScale.getRadius()>0) || (paintMode)) return true;
        return false;
    }

    protected void extendEditMenu() {
        // unify selected elements (= Melt):
        MenuItem menuItem = new MenuItem(menu.editMenu, SWT.SEPARATOR);
        // Adds melt, row and column insertion and removal, a Transformations submenu, an
        // Orientation submenu and merge load to the inherited Edit menu. The key text after the
        // tab is only a label; setAccelerator binds the key.
        menuItem = new MenuItem(menu.editMenu, SWT.PUSH);
        menuItem.setText("Unify selected needles/points within the \"melting radius\"\tCtrl + M");
        menuItem.setAccelerator(SWT.CTRL | 'M');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                meltSelected();
            }
        });
        // insert row/col between 2 selected Masters
        new MenuItem(menu.editMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(menu.editMenu, SWT.PUSH);
        menuItem.setText("Insert col/row between 2 selected points/needles\tCtrl + Insert");
        menuItem.setAccelerator(SWT.CTRL | SWT.INSERT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                insertColRowBetweenSelectedMasters();
            }
        });
        menuItem = new MenuItem(menu.editMenu, SWT.PUSH);
        menuItem.setText("Remove col/row of 2 selected points/needles\tCtrl + Delete");
        menuItem.setAccelerator(SWT.CTRL | SWT.DEL);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                removeColumnOrRowOfSelectedMasters();
            }
        });

        //flip, mirror, rotate etc selected elements
        new MenuItem(menu.editMenu, SWT.SEPARATOR);
        // Mirrors and 90 degree rotations of selected masters, through transformSelected.
        menuItem = new MenuItem(menu.editMenu, SWT.CASCADE);
        menuItem.setText("Transformations");
        final Menu transformMenu = new Menu(shell, SWT.DROP_DOWN);
        menuItem.setMenu(transformMenu);
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("X-Mirror\tAlt + LEFT");
        menuItem.setImage(Icons.getSWTImage(display, "horizontal_focus.png"));
        menuItem.setAccelerator(SWT.ALT | SWT.ARROW_LEFT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.X_MIRRORING);  //left-right
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Y-Mirror\tAlt + UP");
        menuItem.setImage(Icons.getSWTImage(display, "vertical_focus.png"));
        menuItem.setAccelerator(SWT.ALT | SWT.ARROW_UP);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.Y_MIRRORING); // top-bottom
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Z-Mirror\tAlt + PAGE_UP");
        menuItem.setImage(Icons.getSWTImage(display, "longitudinal_focus.png"));
        menuItem.setAccelerator(SWT.ALT | SWT.PAGE_UP);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.Z_MIRRORING); // front-back
            }
        });


        new MenuItem(transformMenu, SWT.SEPARATOR);

        // The rotation items have no accelerator and are reached only through this menu.
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the left (around y-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "etator_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_LEFT_Y);  //rotation left around y-aka resting- axis
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the right (around y-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "rotate_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_RIGHT_Y);  //rotation right around y-aka resting- axis
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the left (around z-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "etator_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_LEFT_Z);  //rotation left around z- axis
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the right (around z-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "rotate_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_RIGHT_Z);  //rotation right z-axis
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the front (around x-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "etator_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_FRONT_X);  //rotation front x-axis
            }
        });
        menuItem = new MenuItem(transformMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg to the back (around x-axis)");
        menuItem.setImage(Icons.getSWTImage(display, "rotate_focus.png"));
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                transformSelected(J3DMasterObject.Transformation.ROTATE_BACK_X);  //rotation  back x-axis
            }
        });


        new MenuItem(menu.editMenu, SWT.SEPARATOR);
        // Orientation changes of selected oriented objects, through orientateSelected.
        menuItem = new MenuItem(menu.editMenu, SWT.CASCADE);
        menuItem.setText("Orientation");
        final Menu orienteMenu = new Menu(shell, SWT.DROP_DOWN);
        menuItem.setMenu(orienteMenu);
        menuItem = new MenuItem(orienteMenu, SWT.PUSH);
        menuItem.setText("Mirror horizontally\tShift + LEFT");
        menuItem.setImage(Icons.getSWTImage(display, "horizontal_focus.png"));
        menuItem.setAccelerator(SWT.SHIFT | SWT.ARROW_LEFT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                orientateSelected(J3DOrientedObject.Orientation.HORIZONTAL_MIRRORING);
            }
        });
        menuItem = new MenuItem(orienteMenu, SWT.PUSH);
        menuItem.setText("Mirror vertically\tShift + UP");
        menuItem.setImage(Icons.getSWTImage(display, "vertical_focus.png"));
        menuItem.setAccelerator(SWT.SHIFT | SWT.ARROW_UP);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                orientateSelected(J3DOrientedObject.Orientation.VERTICAL_MIRRORING);
            }
        });

        new MenuItem(orienteMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(orienteMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg left\tCtrl + LEFT");
        menuItem.setImage(Icons.getSWTImage(display, "etator_focus.png"));
        menuItem.setAccelerator(SWT.CTRL | SWT.ARROW_LEFT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                orientateSelected(J3DOrientedObject.Orientation.ROTATE_LEFT);
            }
        });
        menuItem = new MenuItem(orienteMenu, SWT.PUSH);
        menuItem.setText("Rotate 90deg right\tCtrl + RIGHT");
        menuItem.setImage(Icons.getSWTImage(display, "rotate_focus.png"));
        menuItem.setAccelerator(SWT.CTRL | SWT.ARROW_RIGHT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                orientateSelected(J3DOrientedObject.Orientation.ROTATE_RIGHT);
            }
        });

        //Load dialogs (MERGE) ----------------------------------
        new MenuItem(menu.editMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(menu.editMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "load_focus.png"));
        menuItem.setText("Merge load\tCtrl + M");
        menuItem.setAccelerator(SWT.CTRL | 'M');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                // Merge load keeps the scene and selects the loaded objects.
                load(true);
            }
        });
    }

    protected void extendViewMenu() {
        // Adds zoom, the six preset views and the hide commands to the inherited View menu.
        MenuItem menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "zoom_focus.png"));
        menuItem.setText("Zoom in\t'+'");
        menuItem.setAccelerator('+');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                // Same step as the '+' key: the slider gets the truncated value, and the screen
                // scale gets the unrounded one.
                double v = zoomScale.getValue(0) * STANDARD_ZOOM_FACTOR;
                zoomScale.setValue(0, (int) v);
                canvas.getView().setScreenScale(v / 100.0);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "zoom_focus.png"));
        menuItem.setText("Zoom out\tCtrl + '+'");
        menuItem.setAccelerator(SWT.CTRL | '+');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                double v = zoomScale.getValue(0) / STANDARD_ZOOM_FACTOR;
                zoomScale.setValue(0, (int) v);
                canvas.getView().setScreenScale(v / 100.0);
            }
        });

        new MenuItem(menu.viewMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Front view\tHOME/POS1");
        menuItem.setAccelerator(SWT.HOME);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.FRONT);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Back view\tEND");
        menuItem.setAccelerator(SWT.END);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.BACK);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Left View\tLEFT");
        menuItem.setAccelerator(SWT.ARROW_LEFT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.LEFT);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Right View\tRIGHT");
        menuItem.setAccelerator(SWT.ARROW_RIGHT);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.RIGHT);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Top View\tUP");
        menuItem.setAccelerator(SWT.ARROW_UP);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.TOP);
            }
        });
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setText("Bottom View\tDOWN");
        menuItem.setAccelerator(SWT.ARROW_DOWN);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                setViewDirection(ViewDirection.BOTTOM);
            }
        });


        // hide selected points:
        menuItem = new MenuItem(menu.viewMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        // Hide selected, hide not selected and unhide all, matching the Ctrl+H key combinations.
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "hide_focus.png"));
        menuItem.setText("Hide selected\tCtrl + 'h'");
        menuItem.setAccelerator(SWT.CTRL | 'h');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                hideSelected();
            }
        });
        // hide UNselected points:
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "hide_focus.png"));
        menuItem.setText("Hide not selected\tCtrl + Alt + 'h'");
        menuItem.setAccelerator(SWT.CTRL | SWT.ALT | 'h');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                hideNormal();
            }
        });
        // clear hidden status:
        menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "unhide_focus.png"));
        menuItem.setText("Unhide all\tCtrl + Shift + 'h'");
        menuItem.setAccelerator(SWT.CTRL | SWT.SHIFT | 'h');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                clearHidden();
            }
        });
    }

    protected XYZScaleGroup createViewDirectionScales(Composite parent) { //camera view direction
        J3DSceneView sceneView = canvas.getSceneView();
        // Each axis runs from -10 to 10, starting at the current view direction.
        final XYZScaleGroup xyzScales = new XYZScaleGroup(parent, "View-Direction"
                , 1.0, sceneView.getDirection().x, sceneView.getDirection().y, sceneView.getDirection().z
                , -10, -10, -10, 10, 10, 10, 100
                , false);
        xyzScales.addListener(new WidgetGroupEditedListener() {
            @Override
            public void edited(WidgetGroup group, int index, int field) {
                // Editing any axis rebuilds the view from all three axes plus the current
                // rotation, converting degrees to radians (90 becomes PI / 2). It applies the view
                // with false, unlike setViewDirection, which passes true.
                J3DSceneView sceneView = canvas.getSceneView();
                sceneView.getDirection().setX(xyzScales.getX());
                sceneView.getDirection().setY(xyzScales.getY());
                sceneView.getDirection().setZ(xyzScales.getZ());
                sceneView.setAngle(viewRotationScales.getDegrees() / 180.0 * Math.PI);
                canvas.setSceneView(sceneView, false);
            }

            @Override
            public void finished(WidgetGroup group, int index, int field) {
            }
        });
        return xyzScales;
    }

    private void setViewDirection(ViewDirection vd) {
        // A preset puts one axis at plus or minus 10; FRONT looks along -z with (0, 0, -10). The
        // roll angle and its slider go back to 0 before the view is applied.
        switch (vd) {
            case FRONT:
                viewDirectionScales.setXYZ(0, 0, -10);
                break;
            case BACK:
                viewDirectionScales.setXYZ(0, 0, 10);
                break;
            case LEFT:
                viewDirectionScales.setXYZ(-10, 0, 0);
                break;
            case RIGHT:
                viewDirectionScales.setXYZ(10, 0, 0);
                break;
            case TOP:
                viewDirectionScales.setXYZ(0, -10, 0);
                break;
            case BOTTOM:
                viewDirectionScales.setXYZ(0, 10, 0);
                break;
        }
        J3DSceneView sceneView = canvas.getSceneView();
        sceneView.getDirection().setX(viewDirectionScales.getX()); // OBS before rotationScale!!
        sceneView.getDirection().setY(viewDirectionScales.getY());
        sceneView.getDirection().setZ(viewDirectionScales.getZ());
        sceneView.setAngle(0);
        viewRotationScales.setValue(0, 0.0);
        canvas.setSceneView(sceneView, true);
    }


    protected RotationScaleGroup createViewRotationScales(Composite parent) {
        J3DSceneView sceneView = canvas.getSceneView();
        // The initial value is the current angle in whole degrees.
        final RotationScaleGroup rotationScales = new RotationScaleGroup(parent, "Rot.", (int) (sceneView.getAngle() / Math.PI * 180.)
                , false, 100, false);
        rotationScales.addListener(new WidgetGroupEditedListener() {
            @Override
            public void edited(WidgetGroup group, int index, int field) {
                J3DSceneView sceneView = canvas.getSceneView();
                sceneView.getDirection().setX(viewDirectionScales.getX());
                sceneView.getDirection().setY(viewDirectionScales.getY());
                sceneView.getDirection().setZ(viewDirectionScales.getZ());
                // Rebuilds the direction from its sliders too, so the applied view always pairs
                // the angle with the shown direction.
                sceneView.setAngle(rotationScales.getDegrees() / 180.0 * Math.PI);
                canvas.setSceneView(sceneView, false);
            }

            @Override
            public void finished(WidgetGroup group, int index, int field) {
            }
        });
        return rotationScales;
    }

    protected XYZScaleGroup createViewTranslationScales(Composite parent) {
        J3DSceneView sceneView = canvas.getSceneView();
        // x and y range from -20 to 20 and z from -40 to 40, starting at the current translation.
        final XYZScaleGroup xyzScales = new XYZScaleGroup(parent, "Translation"
                , 10., sceneView.getTranslation().x, sceneView.getTranslation().y, sceneView.getTranslation().z
                , -20, -20, -40, 20, 20, 40, 100
                , false);

        xyzScales.addListener(new WidgetGroupEditedListener() {

            @Override
            public void edited(WidgetGroup group, int index, int field) {
                J3DSceneView sceneView = canvas.getSceneView();
                sceneView.getTranslation().setX(xyzScales.getX());
                sceneView.getTranslation().setY(xyzScales.getY());
                sceneView.getTranslation().setZ(xyzScales.getZ());
                canvas.setSceneView(sceneView, false);
            }

            @Override
            public void finished(WidgetGroup group, int index, int field) {
            }
        });
        return xyzScales;
    }

	protected XYZScaleGroup createLightPositionScales(final Composite parent, final J3DDirectLight light) {
		final Point3f lightPosition = light.getPosition();

		final XYZScaleGroup lightPosScales = new XYZScaleGroup(parent, "Leight-Position", 10.0, lightPosition.x,
				lightPosition.y, lightPosition.z, -10, -10, -10, 10, 10, 10, 100, false);

		lightPosScales.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				// Editing any axis moves the light to all three slider values at once.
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
		// Starts at 0, 0, 0. Each axis moves one box plane along its own normal: x moves
		// left/right, y moves top/bottom, and z moves front/back.
		final XYZScaleGroup rectPosScales = new XYZScaleGroup(parent, "World-Box Side-Positions", 10.0, 0, 0, 0, -10,
				-10, -10, 10, 10, 10, 100, false);
		rectPosScales.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				if (index == 0) {
					// The tangent is changed in place and handed back to setTangent so the
					// rectangle applies it.
					final Needle tangent = leftRightRectangle.getTangent();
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
		// The slider shows percent, starting at the canvas screen scale times 100.
		final ZoomScaleGroup zoomScale = new ZoomScaleGroup(parent, "Zoom", this.canvas.getView().getScreenScale() * 100.0, false, 100, true);
		zoomScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
				// A value of 150 sets a zoom of 1.5.
				canvas.setZoom(zoomScale.getZoom() / 100.0);
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
			}
		});
		return zoomScale;
	}

	protected SingleHorizontalScaleGroup createPointAndNeedleSizeScales(final Composite parent) {
		// The size is applied only when the slider is released.
		final SingleHorizontalScaleGroup focalScale = new SingleHorizontalScaleGroup(parent,
				"Needle and Point Size", "Set the size of needles and points", "minsize_focus.png", 10.0, 1, 0, 50, 100, false);

		focalScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
				synchronized (canvas) {
					final J3DCanvas.Lock lock = canvas.lock();
					try {

						final float s = (float) focalScale.getValue();

						// The new size goes into the point and needle parameter objects, then
						// every master in the three groups is recreated. Meshes are not recreated.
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
				// A value of 0 or below switches to parallel projection at view distance 10. A
				// positive value uses perspective with that distance.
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
		// The slider runs in percent from 0 to 500, starting at 100.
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
						// Scaling is relative to what was applied before. With
						// currentScalingFactor 1.0, moving to 200 scales by 2.0, and moving back
						// to 100 then scales by 1.0 / 2.0 = 0.5.
						final double newScalingFactor = scalingScale.getValue(0) / 100.0;

						scaleSelected(newScalingFactor / currentScalingFactor);

						currentScalingFactor = newScalingFactor;

						// The listener removes itself, so a deferred scaling runs once.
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
				// If an edit holds the canvas lock, scaling waits for the next unlock. Otherwise
				// it runs at once.
				if (J3DEditorGUI.this.canvas.isLocked()) {
					J3DEditorGUI.this.canvas.addLockListener(lockListener);
				} else {
					lockListener.unlocked();
				}
				J3DEditorGUI.this.history.next();
			}
		});

		return scalingScale;
	}

	protected WidgetGroup createPolygonAndShadingButtons(final Composite parent) {
		// Four buttons choose the polygon mode of point, needle and layer meshes: points, lines,
		// flat fill, and smooth fill with a crease angle of PI / 3 (60 degrees). Two more choose
		// the shade model. The initial states are read from the needle mesh parameters.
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

		points.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, true));
		lines.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, true));
		filled.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, true));
		fastest.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, true));
		nicest.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, true));

		final MouseListener polygonListener = new MouseAdapter() {
			@Override
			public void mouseUp(final org.eclipse.swt.events.MouseEvent event) {
				// Each click turns on only the clicked button of the four and turns off the
				// others, so one mode stays active.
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

				// Surfaces in all three groups are recreated so they pick up the changed
				// parameters.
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
				// Same one-of-two rule for the shading buttons.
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
		// Runs from 2 to 20, starting at the needle meshes' current maximum resolution.
		final SingleHorizontalScaleGroup scaleGroup = new SingleHorizontalScaleGroup(parent,
				"Bezier Resolution", "Bezier Resolution", "density_focus.png", 1.0, this.needleMeshParameters.maxResolution, 2, 20,
				50, false);

		scaleGroup.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(final WidgetGroup group, final int index, final int field) {
			}

			@Override
			public void finished(final WidgetGroup group, final int index, final int field) {
				// Values are clamped to at least 2 and applied only to needle meshes when the
				// slider is released.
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
		// Six rows in the order Front, Left, Top, Back, Right, Bottom, all enabled and initially
		// empty.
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

					// Rows 0 and 3 use the front/back plane, rows 1 and 4 left/right, and rows 2
					// and 5 top/bottom, through index % 3.
					final J3DRectangle rectangle = (index % 3 == 0 ? frontBackRectangle
							: (index % 3 == 1 ? leftRightRectangle : topBottomRectangle));

					if (field == FileGroup.FIELD_ENABLED) {
						enableTextures();
					} else if (field == FileGroup.FIELD_FILE) {
						// A cleared row loads a null file. The flags match the ones loadFile uses
						// for the same side.
						final File file = (fileGroup.getFiles(index) == null) ? null : fileGroup.getFiles(index)[0];
						final Texture2D texture = J3DTextureUtils.createTexture2D(file, file != null,
								(index == 3 || index == 4), (index != 2), true);
						// The plane face per side (2 for Front, Left, Bottom; 1 for Top, Back,
						// Right) matches the texture1 and texture2 pairs in enableTextures.
						switch (index) {
						case 0:
							setTexture(texture, rectangle, FRONT, "_FRONT", 2);
							break;
						case 1:
							setTexture(texture, rectangle, LEFT, "_LEFT", 2);
							break;
						case 2:
							setTexture(texture, rectangle, TOP, "_TOP", 1);
							break;
						case 3:
							setTexture(texture, rectangle, BACK, "_BACK", 1);
							break;
						case 4:
							setTexture(texture, rectangle, RIGHT, "_RIGHT", 1);
							break;
						case 5:
							setTexture(texture, rectangle, BOTTOM, "_BOTTOM", 2);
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

    private void setTexture( Texture2D texture, J3DRectangle rectangle, int side, String sideTag, int rectangleSide ) {
        // Stores the side texture. For each normal and selected object, it sets the texture in the
        // shared slot when the object carries sideTag, or clears that slot otherwise. Finally it
        // puts the texture on the chosen face of the plane. Hidden objects are not updated.
        textures[ side ] = texture;
        // opposite sides share one of three texture slots on normal objects
        for( J3DInstance o : getNormal() )
            switch( side ) {
                case FRONT :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.FRONT_BACK );
                    break;
                case TOP :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.TOP_BOTTOM );
                    break;
                case LEFT :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.LEFT_RIGHT );
                    break;
                case BACK :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.FRONT_BACK );
                    break;
                case BOTTOM :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.TOP_BOTTOM );
                    break;
                case RIGHT :
                    setTexture2Surface( texture, o, sideTag, J3DTexturedObject.LEFT_RIGHT );
                    break;
            }
        // Selected objects get the same shared slot as normal objects: side % 3 + 1.
        for( J3DInstance o : getSelected() )
            setTexture2Surface( texture, o, sideTag, side % 3 + 1 );
        switch( rectangleSide ) {
            case 2 :
                rectangle.setTexture2( texture );
                break;
            case 1 :
                rectangle.setTexture1( texture );
                break;
        }
    }

    private void setTexture2Surface( Texture2D texture, J3DInstance o, String sideTag, int side ) {
        // Objects without the tag get null in that slot, so an object that lost a side tag also
        // loses that side's texture.
        if( o instanceof J3DTexturedObject ) {
            if( tagger.getTags( o ).contains( sideTag ) )
                ( (J3DTexturedObject) o ).setTexture( texture, side );
            else
                ( (J3DTexturedObject) o ).setTexture( null, side );
        }
    }

    private void enableTextures() {
        // Pairs per plane as (texture1, texture2): BACK/FRONT, RIGHT/LEFT and TOP/BOTTOM. The
        // checkbox indices follow the file rows: 3/0, 4/1 and 2/5.
        enableTextures( textures[ BACK ], textures[ FRONT ], textureFiles.isChecked( 3 ), textureFiles.isChecked( 0 ), frontBackRectangle );
        enableTextures( textures[ RIGHT ], textures[ LEFT ], textureFiles.isChecked( 4 ), textureFiles.isChecked( 1 ), leftRightRectangle );
        enableTextures( textures[ TOP ], textures[ BOTTOM ], textureFiles.isChecked( 2 ), textureFiles.isChecked( 5 ), topBottomRectangle );
    }

    private void enableTextures( Texture2D texture1, Texture2D texture2, boolean enabled1, boolean enabled2, J3DRectangle rectangle ) {
        // Existing textures are switched on or off. A plane stays in the scene while at least one
        // of its two sides is enabled and is removed when neither is. When a plane is added, both
        // its textures are set, covering textures loaded while it was not shown.
        if( texture1 != null )
            texture1.setEnable( enabled1 );
        if( texture2 != null )
            texture2.setEnable( enabled2 );
        if( enabled1 || enabled2 ) {
            if( rectangle.getParent() == null ) {
                canvas.getScene().addObject( rectangle );
                rectangle.setTexture1( texture1 );
                rectangle.setTexture2( texture2 );
            }
        } else
        if( rectangle.getParent() != null )
            canvas.getScene().removeObject( rectangle );
    }

    protected ColorScaleGroup createColorScaleGroup( Composite parent ) {
        // Starts at white with full alpha. Colors are read as 0..1 and shown as 0..255, truncated:
        // 0.5 shows as 127.
        ColorScaleGroup g = new ColorScaleGroup( parent, "Color", 255, 255, 255, 255, 100, false );

        Composite p1 = new Composite( g.getGroup(), SWT.NONE );
        p1.setLayout( SWTUtils.gridLayout( 2, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p1.setLayoutData( SWTUtils.gridData( GridData.CENTER, GridData.BEGINNING, 0, 0, -1, -1, false, false ) );
        ( (GridData) p1.getLayoutData() ).horizontalSpan = 3;

        Composite p2 = new Composite( g.getGroup(), SWT.NONE );
        p2.setLayout( SWTUtils.gridLayout( 2, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p2.setLayoutData( SWTUtils.gridData( GridData.CENTER, GridData.BEGINNING, 0, 0, -1, -1, false, false ) );
        ( (GridData) p2.getLayoutData() ).horizontalSpan = 1;

        Label getColorButton = new IconButton(
            p1, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get color from (1st) selected shape"
        ).getButton();
        getColorButton.setLayoutData( SWTUtils.gridData( SWT.FILL, GridData.CENTER, 0, 0, -1, -1, true, false ) );
        getColorButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                // Only the first colored object in selection order is read; the loop stops after
                // it.
                for( J3DInstance o : getSelected() )
                    if( o instanceof J3DColoredObject ) {
                        Color3f color = ( (J3DColoredObject) o ).getColor();
                        g.setColor( (int) ( color.x * 255.0f ), (int) ( color.y * 255.0f ), (int) ( color.z * 255.0f ) );
                        break;
                    }
            }

        } );

        Label getAlphaButton = new IconButton(
            p2, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get alpha value from (1st) selected shape"
        ).getButton();
        getAlphaButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        getAlphaButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DColoredObject ) {
                                // Alpha is opacity on a 0..255 scale: a transparency of 0.2 shows
                                // as 204.
                                g.setValue( 3, 255.0f * ( 1.0f - o.getTransparency() ) );
                                break;
                            }
                    } finally { canvas.unlock( lock ); }
                }
            }

        } );

        Label setColorButton = new IconButton(
            p1, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Set color for all selected shapes"
        ).getButton();
        setColorButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setColorButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // Sets the slider color on every selected colored object and records each
                        // change.
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DColoredObject ) {
                                ( (J3DColoredObject) o ).setColor( new Color3f( g.getRed() / 255.0f, g.getGreen() / 255.0f, g.getBlue() / 255.0f ) );
                                history.changed( o, J3DHistory.Part.COLOR );
                            }
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        Label setAlphaButton = new IconButton(
            p2, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Set alpha value for all selected shapes"
        ).getButton();
        setAlphaButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setAlphaButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // Turns alpha back into transparency: 204 becomes (255 - 204) / 255 = 0.2.
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DColoredObject )
                                ( (J3DColoredObject) o ).setTransparency( (float) ( ( 255.0 - g.getValue( 3 ) ) / 255.0 ) );
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        return g;
    }

    protected RoundnessScaleGroup createRoundnessScaleGroup( Composite parent ) {
        RoundnessScaleGroup g = new RoundnessScaleGroup( parent, "Round.", 1.0, 100, false );

        Composite p = new Composite( g.getGroup(), SWT.NONE );
        p.setLayout( SWTUtils.gridLayout( 2, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p.setLayoutData( SWTUtils.gridData( GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false ) );
        ( (GridData) p.getLayoutData() ).horizontalSpan = 2;

        Label getRoundnessButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get roundness from (1st) selected mesh shape"
        ).getButton();
        getRoundnessButton.setLayoutData( SWTUtils.gridData( GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false ) );
        getRoundnessButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                // Only the first selected surface is read.
                for( J3DInstance o : getSelected() )
                    if( o instanceof J3DSurface ) {
                        double roundness = ( (J3DSurface) o ).getRoundness();
                        g.setRoundness( roundness );
                        break;
                    }
            }

        } );

        Label setRoundnessButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Set roundness for all selected mesh shapes"
        ).getButton();
        setRoundnessButton.setLayoutData( SWTUtils.gridData( SWT.CENTER, SWT.CENTER, 0, 0, -1, -1, false, false ) );
        setRoundnessButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // The roundness is read once and then applied to every selected surface,
                        // recording each change.
                        double roundness = g.getRoundness();
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DSurface ) {
                                ( (J3DSurface) o ).setRoundness( roundness );
                                history.changed( o, J3DHistory.Part.ROUNDNESS );
                            }
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        return g;
    }

    protected MeltingRadiusScaleGroup createMeltingRadiusScaleGroup( Composite parent ) {
        MeltingRadiusScaleGroup g = new MeltingRadiusScaleGroup( parent, "Melting Radius", 0.01, 100, true );

        // Its button runs the same melt as the Edit menu item, using this group's radius.
        Composite p = g.getRightGenericSection( 0 );
        p.setLayout( SWTUtils.gridLayout( 1, true, 0, 0, 0, 0, 0, 0, 0, 0 ) );
        p.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, false, false ) );

        Label setMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Unify selected needles/points within the \"melting radius\"."
        ).getButton();
        setMaterialButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                meltSelected();
            }

        } );

        return g;
    }

    protected MaterialScaleGroup createMaterialScaleGroup( Composite parent ) {
        MaterialScaleGroup g = new MaterialScaleGroup( parent, "Material", 1.0, 0.0, 0.0, 0.1, 100, false );

        Composite p = new Composite( g.getGroup(), SWT.NONE );
        p.setLayout( SWTUtils.gridLayout( 3, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p.setLayoutData( SWTUtils.gridData( SWT.FILL, GridData.CENTER, 0, 0, -1, -1, true, false ) );
        ( (GridData) p.getLayoutData() ).horizontalSpan = 2;

        Label getMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get material from (1st) selected shape"
        ).getButton();
        getMaterialButton.setLayoutData( SWTUtils.gridData( SWT.FILL, GridData.CENTER, 0, 0, -1, -1, true, false ) );
        getMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                // Takes the first selected material object that actually has a material. Objects
                // with a null material are passed over.
                for( J3DInstance o : getSelected() )
                    if( o instanceof J3DMaterialObject ) {
                        E3DMaterial m = ( (J3DMaterialObject) o ).getMaterial();
                        if( m != null ) {
                            g.setMaterial( m.getGlossiness(), m.getReflectivity(), m.getGlow(), m.getRefractivity() );
                            break;
                        }
                    }
            }

        } );

        Label setMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Set material for all selected shapes"
        ).getButton();
        setMaterialButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DMaterialObject ) {
                                // A new material for each object, so objects never share one
                                // instance.
                                E3DMaterial m = new E3DMaterial( g.getGloss(), g.getMirror(), g.getGlow(), null, g.getRefractivity() );
                                ( (J3DMaterialObject) o ).setMaterial( m );
                                history.changed( o, J3DHistory.Part.MATERIAL );
                            }
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        Label rmMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "stop.png" ),
            Icons.getSWTImage( display, "stop_focus.png" ),
            Icons.getSWTImage( display, "stop_pressed.png" ),
            "Remove material"
        ).getButton();
        rmMaterialButton.setLayoutData( SWTUtils.gridData( SWT.FILL, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        rmMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( org.eclipse.swt.events.MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // Setting null removes the material; each change is recorded.
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DMaterialObject ) {
                                ( (J3DMaterialObject) o ).setMaterial( null );
                                history.changed( o, J3DHistory.Part.MATERIAL );
                            }
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        return g;
    }

	/*
	 * File group for an individual texture file, with buttons to get, set, remove and save the texture of the selected objects.
	 */
	protected FileGroup createIndividualTextureFileGroup(Composite parent) {
		// One row with get, set, remove and save buttons for the individual texture of selected
		// objects.
		final FileGroup fileGroup = new FileGroup(parent, "Inidvidual Files", new String[]{"Texture:"}, new String[1], new File[1][],
				new String[][]{{"Supported Files", "All Files"}}, new String[][]{{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}}, new Boolean[]{true}, new Boolean[]{true}, new Boolean[1],
		75, 350, false, false);
		
		Composite leftButtons = fileGroup.getLeftGenericSection(0);
		leftButtons.setLayout(SWTUtils.gridLayout(1, true, 0, 0, 0, 0, 0, 0, 0, 0));
		leftButtons.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));
		
		Composite rightButtons = fileGroup.getRightGenericSection(0);
		rightButtons.setLayout(SWTUtils.gridLayout(3, true, 0, 0, 0, 0, 0, 0, 0, 0));
		rightButtons.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));
		
		Label getTextureButton = new IconButton(leftButtons, true, Icons.getSWTImage(display, "get.png"),
				Icons.getSWTImage(display, "get_focus.png"), Icons.getSWTImage(display, "get_pressed.png"), "Get texture file from (1st) selected shape").getButton();
		
		
		getTextureButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		getTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				// Takes the file of the first selected textured object.
				for (J3DInstance object : getSelected()) {
					if (object instanceof J3DTexturedObject) {
						File file = ((J3DTexturedObject) object).getIndividualTexture();
						fileGroup.setFiles(new File[] { file }, true, 0);
						break;
					}
				}
			}
		});
		

		
		Label setTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "start.png"),
				Icons.getSWTImage(display, "start_focus.png"), Icons.getSWTImage(display, "start_pressed.png"), "Set texture for all selected shapes").getButton();
		setTextureButton.setLayoutData(SWTUtils.gridData(SWT.CENTER, SWT.CENTER, 0, 0, -1, -1, false, false));
		setTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					J3DCanvas.Lock lock = canvas.lock();
					try {
						File[] files = fileGroup.getFiles(0);
						// A 2D texture is made only when exactly one non-null file is chosen. A 3D
						// texture for volumes is made from all chosen files whenever there is at
						// least one. Textured objects get the file and the 2D texture (or null),
						// and volumes get the 3D texture.
						E3DTextureFile file = files != null && files.length == 1 && files[0] != null ? new E3DTextureFile(files[0].getPath()) : null;
						Texture2D texture2D = file == null ? null : J3DTextureUtils.createTexture2D(file, true, false, false, true);
						Texture3D texture3D = files != null && files.length > 0 ? J3DTextureUtils
								.createTexture3D(files, true, false, false, false) : null;
						
						for (J3DInstance object : getSelected()) {
							if (object instanceof J3DTexturedObject) {
								((J3DTexturedObject) object).setIndividualTexture(file);
								((J3DTexturedObject) object).setTexture(texture2D, 0);
								history.changed(object, J3DHistory.Part.TEXTURE);
							}
							else if (object instanceof J3DVolume) {
								((J3DVolume) object).setTexture(texture3D);
							}
						}
					}
					catch (IOException exception) {
						showGeneralError(exception);
					}
					finally {
						history.next();
						canvas.unlock(lock);
					}
				}
			}
		});
		
		Label rmTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "stop.png"),
				Icons.getSWTImage(display, "stop_focus.png"), Icons.getSWTImage(display, "stop_pressed.png"), "Remove textures from all selected shapes").getButton();
		rmTextureButton.setLayoutData(SWTUtils.gridData(SWT.CENTER, SWT.CENTER, 0, 0, -1, -1, false, false));		
		rmTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					J3DCanvas.Lock lock = canvas.lock();
					try {
						// Clears the shown file, then removes the individual textures from the
						// selected objects.
						fileGroup.setFiles(new File[1], true, 0);
						
						for (J3DInstance object : getSelected()) {
							if (object instanceof J3DTexturedObject) {
								((J3DTexturedObject) object).setIndividualTexture(null);
								((J3DTexturedObject) object).setTexture(null, J3DTexturedObject.INDIVIDUAL);
								history.changed(object, J3DHistory.Part.TEXTURE);
							}
							else if (object instanceof J3DVolume) {
								((J3DVolume) object).setTexture(null);
							}
						}
					}
					finally {
						history.next();
						canvas.unlock(lock);
					}
				}
			}
		});
		
		Label saveTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "save.png"),
				Icons.getSWTImage(display, "save_focus.png"), Icons.getSWTImage(display, "save_pressed.png"), "Save textures of all selected objects").getButton();
		saveTextureButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		saveTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					J3DCanvas.Lock lock = canvas.lock();
					try {
						// Saving needs exactly one selected textured object with an individual
						// texture.
						J3DTexturedObject object = getOneAndOnlySelectedTexturedObject();
						if (object == null) {
							MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							msgBox.setText("Select exactly one textured object!");
							msgBox.setMessage("Exactly one object must be selected, which must be textured to do this.");
							msgBox.open();
						}
						else {
							E3DTextureFile file = object.getIndividualTexture();
							E3DFileDialog dialog = new E3DFileDialog(shell, "Save Texture", SWT.SAVE, new File[] { file }, new String[] { "Supported Files",
									"All Files" }, new String[] { "*.png;*.jpg;*.JPG;*.PNG", "*.*" });
							File[] files = dialog.open();
							if (files != null) {
								Texture2D texture = object.getTexture(J3DTexturedObject.INDIVIDUAL);  
								// The texture's user data holds the image it was made from. The
								// current image, painted or not, is scaled back to that size and
								// saved with JPEG quality 0.9.
								BufferedImage origImage = (BufferedImage)texture.getUserData();
								
								ImageComponent2D imageComponent = (ImageComponent2D)texture.getImage(0);
								E3DImageAWT currImage = new E3DImageAWT(imageComponent.getImage());
								//scale back to the size of the original image
								E3DImageAWT image = currImage.scale(origImage.getWidth(), origImage.getHeight());
								image.setJPGQuality(0.9f);
								image.save(files[0]);
								// The saved file then shows in the row.
								fileGroup.setFiles(files, true, 0);
							}
						}
					}
					catch (Exception exception) {
						showGeneralError(exception);
					}
					finally {
						canvas.unlock(lock);
					}
				}
			}
		});
				
		return fileGroup;
	}
	
	
	private J3DTexturedObject getOneAndOnlySelectedTexturedObject() {
		// Returns null when no textured object is selected, when two or more are, or when the
		// first one found has no individual texture; the loop stops right there.
		J3DTexturedObject object = null;
		for(J3DInstance sel : getSelected()) {
			if(sel instanceof J3DTexturedObject) {
				if(object != null) {
					object = null;
					break;
				}
				else object = (J3DTexturedObject)sel;//first entry
				
				if(object.getTexture(J3DTexturedObject.INDIVIDUAL) == null) {object = null;break;}//texture must be set
			}
		}
		return object;
	}
	
	protected ListGroup createTagListGroup(Composite parent) {
		// The array is sized from the full tag set and filled in sorted order.
		String[] tags = tagger.getSortedTags().toArray(new String[tagger.getTags().size()]);
		return new TagListGroup(parent, this, tags);
	}
	
	protected void updateTagLists() {
		// Both lists get the same sorted tags.
		String[] tagArray = tagger.getSortedTags().toArray(new String[tagger.getTags().size()]);
		tagLists.setContent(0, tagArray);
		tagLists.setContent(1, tagArray);
	}
	
	protected void createTemplateGroups(Composite parent) {
		// The four shape templates follow the bezier/mesh toggles. The volume and layer mesh
		// templates are not switched.
		final SphereTemplateGroup sphereTemplateGroup = new SphereTemplateGroup(this, parent);		
		final CylinderTemplateGroup cylinderTemplateGroup = new CylinderTemplateGroup(this, parent);
		final RectangleTemplateGroup rectangleTemplateGroup = new RectangleTemplateGroup(this, parent);
		final CircleTemplateGroup circleTemplateGroup = new CircleTemplateGroup(this, parent);

		SWTUtils.space(parent).setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.BEGINNING, 0, 0, -1, 50, false, false));
		
		new VolumeTemplateGroup(this, parent);
		
		SWTUtils.space(parent).setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.BEGINNING, 0, 0, -1, 50, false, false));
		
		new LayerMeshTemplateGroup(this, parent);

		Composite shapeTypeButtons = new Composite(parent, SWT.NONE);
		shapeTypeButtons.setLayout(SWTUtils.gridLayout(2, true, 0, 0, 0, 0, 0, 0, 5, 0));
		shapeTypeButtons.setLayoutData(SWTUtils.gridData(GridData.CENTER, SWT.FILL, 0, 0, -1, -1, false, true));

		final ToggleButton bezierButton;
		bezierButton = new ToggleButton(shapeTypeButtons, true, Icons.getSWTImage(parent.getDisplay(), "bezier.png"), Icons.getSWTImage(parent.getDisplay(), "bezier_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "bezier_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "bezier_pressed_focus.png"),
				"Use multiple bezier surfaces for each template object", false);
		bezierButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, true));

		final ToggleButton meshButton;
		// The mesh button starts on, so templates start in mesh mode.
		meshButton = new ToggleButton(shapeTypeButtons, true, Icons.getSWTImage(parent.getDisplay(), "mesh.png"), Icons.getSWTImage(parent.getDisplay(), "mesh_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "mesh_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "mesh_pressed_focus.png"), "Use one mesh for each template", true);
		meshButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, true));

		MouseListener shapeTypeListener = new MouseAdapter() {
			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				// keep the two toggle buttons mutually exclusive
				if (event.widget == bezierButton.getButton()) meshButton.set(!bezierButton.isOn());
				else if (event.widget == meshButton.getButton()) bezierButton.set(!meshButton.isOn());

				// The shape type follows the bezier button and is pushed to all four shape
				// templates.
				ShapeTemplateGroup.ShapeType shapeType = bezierButton.isOn() ? ShapeTemplateGroup.ShapeType.BEZIER : ShapeTemplateGroup.ShapeType.MESH;
				sphereTemplateGroup.setShapeType(shapeType);
				cylinderTemplateGroup.setShapeType(shapeType);
				rectangleTemplateGroup.setShapeType(shapeType);
				circleTemplateGroup.setShapeType(shapeType);
			}
		};
		bezierButton.getButton().addMouseListener(shapeTypeListener);
		meshButton.getButton().addMouseListener(shapeTypeListener);
	}
	
	
	public static void main(String[] args) {
		// An IOException from building the window is printed, and main then returns without
		// System.exit.
		try {
			new J3DEditorGUI();
			// The constructor returns when the window is closed. Java 3D's renderer thread does
			// not end with the window, so the program ends here.
			System.exit(0);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}	
}

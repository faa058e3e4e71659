package e3d.gui;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMeshes;
import e3d.bezier.Surfaces;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.ListGroup;
import e3d.gui.groups.WidgetGroup;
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
import e3d.io.xml.XMLMeshObjects;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DAmbientLight;
import e3d.j3d.objects.J3DDirectLight;
import e3d.j3d.objects.J3DInterpolationRadius;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.objects.J3DRuler;
import e3d.j3d.objects.J3DVolume;
import e3d.texture.TexturePlanes;
import e3d.utils.Getter;
import e3d.utils.Tagger;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.media.j3d.Texture2D;
import javax.vecmath.TexCoord3f;

/**
 * Editor window that holds the canvas, undo history, per-object parameter sets and the scale
 * groups bound to them.
 */
public class J3DEditorGUI extends E3DGUI {

	/**
	 * Face indices 0 to 5, used as indices into the six-slot textures array. Opposite faces differ
	 * by 3, as in FRONT 0 and BACK 3, or LEFT 2 and RIGHT 5.
	 */
	public static final int FRONT = 0;
	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int BACK = 3;
	public static final int BOTTOM = 4;
	public static final int RIGHT = 5;

	private static final String NAME = "3D Bezier Editor (V3.5)";
	private static final String HELP_URI = "help/bezier-editor/index";

	/**
	 * The default image is square, 600 by 600.
	 */
	private static final int IMAGE_DEFAULT_WIDTH = 600;
	private static final int IMAGE_DEFAULT_HEIGHT = 600;

	private static final double STANDARD_ZOOM_FACTOR = 1.5;

	/**
	 * Only the codes listed here have an entry, so a lookup for any other key returns null and
	 * must be checked before it is unboxed to an int.
	 */
	private static final Map<Integer, Integer> SWTKEYCODE2AWTKEYCODE = new HashMap<Integer, Integer>();
	// SWT key codes (keys) mapped to the matching AWT key codes (values)
	static {
		SWTKEYCODE2AWTKEYCODE.put(131072, 16);
		SWTKEYCODE2AWTKEYCODE.put(262144, 17);
		SWTKEYCODE2AWTKEYCODE.put(65536, 18);
		SWTKEYCODE2AWTKEYCODE.put(16777223, 65368);
		SWTKEYCODE2AWTKEYCODE.put(16777224, 35);
		SWTKEYCODE2AWTKEYCODE.put(16777221, 33);
		SWTKEYCODE2AWTKEYCODE.put(16777222, 34);
		SWTKEYCODE2AWTKEYCODE.put(16777225, 155);
		SWTKEYCODE2AWTKEYCODE.put(16777301, 19);
		SWTKEYCODE2AWTKEYCODE.put(16777219, 37);
		SWTKEYCODE2AWTKEYCODE.put(16777220, 39);
		SWTKEYCODE2AWTKEYCODE.put(16777217, 38);
		SWTKEYCODE2AWTKEYCODE.put(16777218, 40);
		SWTKEYCODE2AWTKEYCODE.put(9, 9);
		SWTKEYCODE2AWTKEYCODE.put(13, 10);
		SWTKEYCODE2AWTKEYCODE.put(127, 127);
		SWTKEYCODE2AWTKEYCODE.put(327680, 65406);
	}

	protected File sceneFile = null;

	protected final J3DCanvas canvas;
	protected final J3DHistory history;

	/**
	 * One slot per face constant, so the length must stay 6 and match FRONT through RIGHT.
	 */
	protected Texture2D[] textures = new Texture2D[6];
	protected final J3DRectangle frontBackRectangle;
	protected final J3DRectangle leftRightRectangle;
	protected final J3DRectangle topBottomRectangle;

	/**
	 * These references are final, so only the contents of each parameter object can change, never
	 * which object the GUI holds.
	 */
	private final J3DNeedle.Parameters needleParameters = J3DNeedle.getDefaultParameters();

	private final J3DPoint.Parameters pointParameters = J3DPoint.getDefaultParameters();

	private final J3DNeedleMesh.Parameters needleMeshParameters = J3DNeedleMesh.getDefaultParameters();

	private final J3DPointMesh.Parameters pointMeshParameters = J3DPointMesh.getDefaultParameters();

	public final J3DLayerMesh.Parameters layerMeshParameters = J3DLayerMesh.getDefaultParameters();

	private final J3DAmbientLight.Parameters ambientLightParameters = J3DAmbientLight.getDefaultParameters();
	private final J3DDirectLight.Parameters directLightParameters = J3DDirectLight.getDefaultParameters();

	private final J3DRuler.Parameters rulerParametes = J3DRuler.getDefaultParameters_2();

	public final J3DVolume.Parameters volumeParameters = J3DVolume.getDefaultParameters();

	public final J3DInterpolationRadius.Parameters interpolationSphereParameters = J3DInterpolationRadius
			.getDefaultParameters();

	private final J3DHistory.Parameters historyParameters = J3DHistory.getDefaultParameters();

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

	protected final Getter<J3DNeedle.Function> needleInterpolationFunctionGetter;
	protected final Getter<J3DPoint.Function> pointInterpolationFunctionGetter;

	protected final FileGroup individualTexture;

	protected final SingleHorizontalScaleGroup scalingScale;

	protected final WidgetGroup polygonAndShadingButtons;

	protected final SingleHorizontalScaleGroup resolutionScales;

	protected double currentScalingFactor = 1.0;

	protected final ListGroup tagLists;

	/**
	 * Built with new containers rather than null, so it can be read before anything has been
	 * copied.
	 */
	protected final XMLMeshObjects copied = new XMLMeshObjects(new NeedleMeshes(), new PointMeshes(), new Surfaces(),
			new TexturePlanes(), new Tagger<J3DInstance>());
	/**
	 * Null until interpolation objects are set, which is distinct from an empty set, so readers
	 * must check for null first.
	 */
	protected Set<J3DInstance> interpolationObjects = null;

	protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();

	protected final J3DRuler ruler;
	protected final J3DInterpolationRadius interpolationRadius;

	/**
	 * Both stay null until the first paint stroke, so readers must check for null before using
	 * them.
	 */
	private TexCoord3f lastPaintCoordinates = null;
	private J3DInstance lastPaintedObject = null;
	/**
	 * Never null; it is created here and the field is final.
	 */
	private final Set<J3DInstance> paintedObjects = new HashSet<J3DInstance>();

	/**
	 * All modes start off, so selection and painting begin in their plain behaviour.
	 */
	protected boolean selectionAddMode = false;
	protected boolean selectColumnMode = false;
	protected boolean selectRowMode = false;
	protected boolean paintMode = false;

}

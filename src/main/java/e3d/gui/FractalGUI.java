/*
 * Builds an SWT window for rendering 3D quaternion fractals (Mandelbrot or Julia types) and
 * connects its controls to the scan, render and filter pipeline of SpaceGUI. The constructor fills
 * six tabs with widget groups, then wires edited-listeners that enable or disable dependent
 * controls and, through prepare4AutomaticReStart, restart the pipeline from the step a control
 * affects. The base class reads the current control values through the overridden getters, while
 * scanning() turns them into a fractal subject wrapped in scale, translation, rotation, clipping
 * and wall subjects and attaches it to the selected scan. In movie mode start() and finish() loop:
 * each finished run saves the filtered image as a numbered JPEG, shrinks or grows the search box
 * around the point at the image centre, and restarts until imgCount frames exist. The fields x0 to
 * depth and origBounds mirror the search-box sliders and are shared by the bound listeners and the
 * movie-mode toggle.
 */
package e3d.gui;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DIdentity;
import e3d.euclidean.transformations.E3DRotation;
import e3d.euclidean.transformations.E3DScale;
import e3d.euclidean.transformations.E3DTransformation;
import e3d.euclidean.transformations.E3DTranslation;
import e3d.fractal.FractalColorizer;
import e3d.fractal.FractalColorizer.GlowColorizer.GlowShape;
import e3d.fractal.FractalEstimator;
import e3d.fractal.FractalType;
import e3d.fractal.Julia3D;
import e3d.fractal.Mandelbrot3D;
import e3d.fractal.MyQuaternion;
import e3d.fractal.MyQuaternion.QuaternionMultiplicator;
import e3d.fractal.MyQuaternion.QuaternionSummarizer;
import e3d.gui.groups.CheckButtonGroup;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.ImageGroup;
import e3d.gui.groups.PushButtonGroup;
import e3d.gui.groups.RadioButtonGroup;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.ColorShiftScaleGroup;
import e3d.gui.groups.scales.FocusScaleGroup;
import e3d.gui.groups.scales.HSBScaleGroup;
import e3d.gui.groups.scales.HorizontalScaleGroup;
import e3d.gui.groups.scales.ScaleGroup;
import e3d.gui.groups.scales.ScaleGroup.Function;
import e3d.gui.groups.scales.SimpleColorScaleGroup;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.SingleVerticalScaleGroup;
import e3d.gui.groups.scales.WHDScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.XYZTScaleGroup;
import e3d.gui.groups.scales.XYZWHDScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.IterationScaleGroup;
import e3d.gui.groups.scales.special.MaterialScaleGroup;
import e3d.gui.groups.special.FractalTypeComboGroup;
import e3d.gui.groups.special.ScanTypeComboGroup;
import e3d.gui.groups.special.ScanTypeComboGroup.ScanType;
import e3d.gui.icons.Icons;
import e3d.gui.images.ImageLocator;
import e3d.gui.images.ImageLocator.ZoomListener;
import e3d.gui.images.ImageProgress;
import e3d.gui.images.Perspective;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DHelp;
import e3d.gui.utils.SWTUtils;
import e3d.numbers.Quaternion;
import e3d.utils.ArrayUtils;
import e3d.utils.Getter;
import e3d.utils.ProgressListener;
import e3d.visualization.environment.E3DBoxEnvironment;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.object.E3DCubicSubject;
import e3d.visualization.object.E3DIntersectionSubject;
import e3d.visualization.object.E3DMultiSubject;
import e3d.visualization.object.E3DSubject;
import e3d.visualization.object.E3DTransformedSubject;
import e3d.visualization.scanner.E3DHybridSubjectScan;
import e3d.visualization.scanner.E3DObjectScan;
import e3d.visualization.scanner.E3DPhysicalObjectScan;
import e3d.visualization.scanner.E3DPhysicalSubjectScan;
import e3d.visualization.scanner.E3DVirtualSubjectScan;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Definiert die grafischen Oberflaechen zum Scannen, Rendern und Bearbeiten per Fractal erzeugter N-dim.
 * Mengen.
 */
public class FractalGUI extends SpaceGUI {
	/**
	 * Enthaelt den Namen der Applikation.
	 */
	private static final String NAME = "3D Fractal Renderer (V3.5)";
	/**
	 * Location handed to E3DHelp together with NAME when the help window is opened.
	 */
	private static final String HELP_URI = "help/fractal/index";
	/**
	 * Width and height hints for the image scroll area at startup; the shell size computed later
	 * depends on them.
	 */
	private static final int IMAGE_DEFAULT_WIDTH = 400;
	private static final int IMAGE_DEFAULT_HEIGHT = 400;

	/**
	 * Datei in die Bilder des Fractals geschrieben werden.
	 */
	protected File fractalImageFile = null;

	/**
	 * Panel in dem die gescannten Objekte dargestellt werden.
	 */
	protected final ScrollableImage scrollableImage;

	/**
	 * Prozess-Anzeige die den Fortschritt von Scan-, Render- und Filter-Vorgaengen anzeigt.
	 */
	protected final ProgressListener progressListener;
	/**
	 * Second progress display drawn on the image, attached to a scan only while setObject or
	 * setViews runs, so those sub-steps show separately from the main progress.
	 */
	protected final ProgressListener subProgressListener;

	/**
	 * Fortschrittsanzeige fuer die Generierung einer Bilderfolge fuer den Film.
	 */
	protected final ProgressListener movieProgressListener;

	// Boundaries
	double x0 = -1.25;
	/**
	 * With x0 these six fields mirror the six search-box sliders: the boundScales listener copies
	 * slider values in, the preset buttons and the movie restore write them back out. Because
	 * field initializers run before the constructor body, origBounds below is built from these
	 * defaults, a cube from -1.25 to 1.25.
	 */
	double y0 = -1.25;
	double z0 = -1.25;
	double width = 2.5;
	double height = 2.5;
	double depth = 2.5;

	/**
	 * Button um den Fraktal-Typ zu definieren.
	 */
	protected final FractalTypeComboGroup fractalType;
	
	/**
	 * Button um die Scan-Methode zu definieren.
	 */
	protected final ScanTypeComboGroup scanType;
	
	// C0/Z0 values
	protected final XYZTScaleGroup z0Scales;
	/**
	 * Only the x, y and z sliders (indices 0 to 2) are toggled by the fractal-type listener; the T
	 * slider stays active because scanning() reads t0 from the T of the group that is otherwise
	 * disabled (C0's T for Mandelbrot, Z0's T for Julia).
	 */
	protected final XYZTScaleGroup c0Scales;
	/**
	 * Order written into a BulbMultiplicator's n in scanning(); enabled only while the selected
	 * type uses that multiplicator.
	 */
	protected final SingleVerticalScaleGroup bulbScales;
	/**
	 * Scale written into a BoxMultiplicator's s in scanning(); enabled only while the selected
	 * type uses that multiplicator.
	 */
	protected final SingleVerticalScaleGroup boxScales;
	
	// Waende rund um den Suchraum
	protected final CheckButtonGroup sourroundingCheckButtons;

	// Iterations
	protected final IterationScaleGroup iterationScales;
	/**
	 * Glow radius, colour and shape feed a GlowColorizer only; the blur radius given to it is half
	 * the glow radius.
	 */
	protected final HorizontalScaleGroup glowRadiusScales;
	/**
	 * Besides the glow colorizer, this colour is also the glow colour of the default material
	 * built in getDefaultMaterial().
	 */
	protected final SimpleColorScaleGroup glowColorScales;
	/**
	 * Index 0 selects a spherical glow, any other index a cubic one.
	 */
	protected final RadioButtonGroup glowShapeRadioButtons;
	/**
	 * Rotation and translation wrap the fractal in transformed subjects in scanning(); all-zero
	 * vectors add no wrapper.
	 */
	protected final XYZScaleGroup rotationScales;
	protected final XYZScaleGroup translationScales;
	/**
	 * A value of exactly 1.0 adds no scale wrapper in scanning().
	 */
	protected final SingleVerticalScaleGroup scaleScales;
	/**
	 * Used both as the FixedColorizer colour and as the colour of every enabled wall.
	 */
	protected final ColorScaleGroup objectColorScales;
	/**
	 * Frequency passed to single-orbit-trap and estimated-distance colorizers; disabled for all
	 * other colorizers.
	 */
	protected final SingleVerticalScaleGroup objectColorFrequencyScales;

	/**
	 * Read-only; filled through showStatistics on the UI thread after scans report their
	 * statistics.
	 */
	protected final Text statisticsText;

	// Search-Box
	protected final XYZWHDScaleGroup boundScales;
	/**
	 * Twelve buttons in two columns: even indices set fixed cubes centred on the origin, odd
	 * indices rescale the current box.
	 */
	protected final PushButtonGroup boundControlButtons;
	
	// Perspectives
	protected final XYZScaleGroup viewScales;
	/**
	 * Focus offset, distance, light position and colours affect rendering only, so their listeners
	 * restart from Step.RENDERING.
	 */
	protected final XYZScaleGroup focusScales;
	protected final SingleVerticalScaleGroup distanceScales;
	protected final XYZScaleGroup lightScales;
	protected final ColorScaleGroup lightColorScales;
	protected final SingleHorizontalScaleGroup ambientShiftScales;
	protected final SingleVerticalScaleGroup ambientScales;

	// Resolution
	protected final WHDScaleGroup resolutionScales;
	/**
	 * Nesting levels and normal precision are used only by the physical-object scan; the
	 * compensation factor by the three subject scans.
	 */
	protected final SingleHorizontalScaleGroup scanLevelsScales;
	protected final SingleHorizontalScaleGroup normalPrecisionScales;
	protected final SingleHorizontalScaleGroup compensationScales;

	// Filter und Material
	protected final ColorScaleGroup bgScales;
	protected final HSBScaleGroup hsbScales;
	protected final MaterialScaleGroup materialScales;
	protected final ColorShiftScaleGroup colorShiftScales;
	protected final ColorScaleGroup shiftColorScales;

	// Kontrolle der Fokus abhaengigen Weichzeichnung.
	protected final FocusScaleGroup focusFilterScales;
	
	/**
	 * Element-Gruppe fuer permanent sichtbare Seiten-Bilder. 
	 */
	protected final ImageGroup envImageGroup;
	
	// Background image selection:
	protected final ImageGroup bgImageGroup;

	// The size of the image displayed.
	protected final ZoomScaleGroup zoomScale;
	
	// Quality for JPEG-Image
	protected final SingleHorizontalScaleGroup jpgScale;
	
	// Steuerelemente fuer die Generierung einer Bilderfolge fuer den Film.
	protected final FileGroup movieFolderGroup;
	/**
	 * The count and skip sliders, the zoom factor per frame and the two movie check buttons drive
	 * changeBounds4NextFrame and the frame loop in start() and finish().
	 */
	protected final HorizontalScaleGroup imgCountScale;
	protected final HorizontalScaleGroup movieTransScales;
	protected final CheckButtonGroup movieControlGroup;

	// Used by the movie-mode (could be skipped).
	protected int imgIndex = 0;
	/**
	 * Zero means movie mode is off; it is nonzero only while check button 1 of movieControlGroup
	 * is selected.
	 */
	protected int imgCount = 0;
	/**
	 * Number of frames to jump over at start(), read when the movie-mode button toggles.
	 */
	protected int imgSkip = 0;
	
	/**
	 * Snapshot of the search box taken when movie mode is enabled and restored when it is
	 * disabled, so a zoom sequence does not lose the starting box.
	 */
	E3DBoundingBox origBounds = new E3DBoundingBox(x0, y0, z0, width, height, depth);
	
	/**
	 * Erzeugt den Applikationsrahmen.
	 */
	public FractalGUI() {
		// Every control group is created here before run() starts the event loop; all final fields
		// must be assigned before any listener can fire.
		shell.setText(NAME);
		
		// Menu
		extendFileMenu();
		// Adds this application's entries to the menus set up by SpaceGUI.
		extendViewMenu();
		
		// Two-column grid: the scrollable image on the left, the tab folder with all controls on
		// the right.
		final Composite main = new Composite(shell, SWT.NONE);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		main.setLayout(new GridLayout(2, false));

		// Created first because the progress displays and the two perspective overlays draw onto
		// it.
		scrollableImage = new ScrollableImage(main);
		((GridData) scrollableImage.getScroll().getLayoutData()).widthHint = IMAGE_DEFAULT_WIDTH;
		((GridData) scrollableImage.getScroll().getLayoutData()).heightHint = IMAGE_DEFAULT_HEIGHT;

		// Three progress displays on the same image: one for the frame count in movie mode, one
		// for the main pipeline step, one for scan sub-steps.
		movieProgressListener = new ImageProgress(scrollableImage, -137, 1.33);
		progressListener = new ImageProgress(scrollableImage, -36, 1.0);
		subProgressListener = new ImageProgress(scrollableImage, 37, 0.67);

		// Composite fuer die WidgetGroups.
		final Composite controlFrame = new Composite(main, SWT.NONE);
		controlFrame.setLayout(new GridLayout(1, false));
		controlFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		// Reiter fuer die einzelnen Einstellungsseiten.
		final TabFolder tabFolder = new TabFolder(controlFrame, SWT.TOP);
		// Fills the right column so each tab gets the full height.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// NIX
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Forces pending paints of the newly selected tab to be processed at once.
				tabFolder.update();
			}
		});

		// Composite fuer den Fractal-Reiter.
		final Composite fractalFrame = new Composite(tabFolder, SWT.NONE);
		fractalFrame.setLayout(new GridLayout(1, false));
		fractalFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Composite fuer Fractal-Typ und Iterationen.
		final Composite typeFrame = new Composite(fractalFrame, SWT.NONE);
		typeFrame.setLayout(SWTUtils.gridLayout(2, false, 5, 5, 0, 0, 0, 0, 0, 0));
		typeFrame.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, SWT.DEFAULT, SWT.DEFAULT, false, false));

		// Erzeugt die Steuerungsmittel fuer Fractal-Typ.
		fractalType = new FractalTypeComboGroup(typeFrame, "Fractal-Type", SWT.DEFAULT);
		// This listener reads groups such as iterationScales that are assigned further down; that
		// is allowed because it only runs after construction, when the user changes the type.
		fractalType.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				// Iteration slider 1 only applies to solid types, slider 2 only to estimators that
				// are not naive.
				final boolean solid = fractalType.isSolid();
				iterationScales.setEnabled(solid, 1);
				final boolean naive = fractalType.getEstimator() instanceof FractalEstimator.NaiveFractalEstimator;
				iterationScales.setEnabled(!naive, 2);
				// Each optional parameter is enabled exactly when the selected colorizer or
				// multiplicator can use it, matching the instanceof checks in scanning().
				objectColorFrequencyScales.setEnabled(fractalType.getColorizer() instanceof FractalColorizer.SingleOrbitTrapColorizer
						|| fractalType.getColorizer() instanceof FractalColorizer.EstimatedDistanceColorizer);
				glowRadiusScales.setEnabled(fractalType.getColorizer() instanceof FractalColorizer.GlowColorizer);
				glowShapeRadioButtons.setEnabled(fractalType.getColorizer() instanceof FractalColorizer.GlowColorizer);
				boxScales.setEnabled(fractalType.getMultiplactor() instanceof QuaternionMultiplicator.BoxMultiplicator);
				bulbScales.setEnabled(fractalType.getMultiplactor() instanceof QuaternionMultiplicator.BulbMultiplicator);
				// Julia types take the constant C0, Mandelbrot types the start value Z0, so the
				// xyz sliders of the other group are disabled.
				final boolean julia = fractalType.getType() == FractalType.JULIA;
				c0Scales.setEnabled(julia, 0, 1, 2);
				z0Scales.setEnabled(!julia, 0, 1, 2);
			}
			
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// NIX
			}
		});

		// Erzeugt die Steuerungsmittel fuer Zeichentiefe.
		iterationScales = new IterationScaleGroup(typeFrame, "Iteration", 512, 2.0, 1.0, 87, false);
		// Matches the initial type here because the edited listener has not fired yet.
		iterationScales.setEnabled(fractalType.isSolid(), 1);

		// Composite fuer die Startwerte C0 und Z0.
		final Composite basicParamFrame = new Composite(fractalFrame, SWT.NONE);
		basicParamFrame.setLayout(SWTUtils.gridLayout(2, false, 5, 5, 0, 0, 0, 0, 0, 0));
		basicParamFrame.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, SWT.DEFAULT, SWT.DEFAULT, false, false));

		// Erzeugt die Steuerungsmittel fuer Default Iterationsanfang.
		c0Scales = new XYZTScaleGroup(basicParamFrame, "C0", 100.0, -0.5, 0.45, -0.35, 0.25, -200, -200, -200, -200, 200, 200, 200, 200, 100,
				false);
		// Z0 starts at the origin, C0 at a preset quaternion; each slider is scaled by 100, so the
		// -200 to 200 range maps to -2.0 to 2.0.
		z0Scales = new XYZTScaleGroup(basicParamFrame, "Z0", 100.0, 0.0, 0.0, 0.0, 0.0, -200, -200, -200, -200, 200, 200, 200, 200, 100, false);
		// Same states the fractal-type listener sets for a Julia type, applied before any edit has
		// fired it.
		c0Scales.setEnabled(true, 0, 1, 2);
		z0Scales.setEnabled(false, 0, 1, 2);
		
		// Composite fuer die optionalen Parameter.
		final Composite optParamFrame = new Composite(fractalFrame, SWT.NONE);
		optParamFrame.setLayout(SWTUtils.gridLayout(5, false, 5, 5, 0, 0, 0, 0, 0, 0));
		optParamFrame.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, SWT.DEFAULT, SWT.DEFAULT, false, false));

		// Erzeugt die Steuerungsmittel fuer die Objektfarbe.
		objectColorScales = new ColorScaleGroup(optParamFrame, "Wall / Fractal Color", 255, 255, 255, 255, 100, false);
		// The colour is used by fixed colorizers and walls, so it stays enabled for every type.
		objectColorScales.setEnabled(true);
		((GridData) objectColorScales.getGroup().getLayoutData()).verticalSpan = 3;

		// Skale fuer die Farbwiederholung bei Einfach-Faerbungen.
		objectColorFrequencyScales = new SingleVerticalScaleGroup(optParamFrame, "Freq.", "Frequency of color-changes for a single orbit trap colorizer", "hue_focus.png", 10.0, 1.0, 0, 100, 100, false);
		// Disabled until the fractal-type listener finds a colorizer that uses a frequency.
		objectColorFrequencyScales.setEnabled(false);
		((GridData) objectColorFrequencyScales.getGroup().getLayoutData()).verticalSpan = 3;

		// Skale fuer die Aenderung von Mandelbulb-Parametern.
		bulbScales = new SingleVerticalScaleGroup(optParamFrame, "Bulb", "Order for mandelbulb fractals", "quadratic_focus.png", 1.0, 8.0, 1, 20, 100, false);
		// Disabled until a type with a bulb multiplicator is selected.
		bulbScales.setEnabled(false);
		((GridData) bulbScales.getGroup().getLayoutData()).verticalSpan = 3;

		// Skale fuer die Aenderung von Mandelbox-Parametern.
		boxScales = new SingleVerticalScaleGroup(optParamFrame, "Box", "Scale-parameter for mandelbox fractals", "scale_focus.png", 10.0, 2.0, -40, 40, 100, false);
		// Disabled until a type with a box multiplicator is selected.
		boxScales.setEnabled(false);
		((GridData) boxScales.getGroup().getLayoutData()).verticalSpan = 3;

		// Erzeugt die Steuerungsmittel fuer den Leuchtradius.
		glowRadiusScales = new HorizontalScaleGroup(optParamFrame, "Glow Radius", new String[] { "Glowing Radius \nNotice: The center is always at (0,0,0)" },
				Icons.getSWTImages(display, "radius_focus.png"), new double[] { 2.0 }, new Function[] { ScaleGroup.linear(100.0, 0) }, new int[1],
				new int[] { 1000 }, new int[] { 256 }, new int[] { 60 }, false);
		// Disabled until a glow colorizer is selected.
		glowRadiusScales.setEnabled(false);
		
		// Erzeugt die Steuerungsmittel fuer die Leuchtfarbe.
		glowColorScales = new SimpleColorScaleGroup(optParamFrame, "Glow Color", -1, 1.0, 1.0, -65536, 256, 60, false);

		// Radio buttons.
		glowShapeRadioButtons = new RadioButtonGroup(optParamFrame, "Glow Shape", new String[] { "Sphere", "Cube" }, new String[2], 0, 100, true, false);
		// Disabled until a glow colorizer is selected; the glow colour slider stays enabled
		// because the default material also uses it.
		glowShapeRadioButtons.setEnabled(false);
		
		// The tab order of these TabItem creations is the order shown in the folder.
		final TabItem fractalTab = new TabItem(tabFolder, SWT.NONE);
		fractalTab.setText("Fractal");
		fractalTab.setControl(fractalFrame);

		// Composite fuer den Scan-Reiter.
		final Composite scanFrame = new Composite(tabFolder, SWT.NONE);
		scanFrame.setLayout(new GridLayout(3, false));
		scanFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Erzeugt die Steuerungsmittel fuer Scan-Methode.
		scanType = new ScanTypeComboGroup(scanFrame, "Scan-Method", SWT.DEFAULT);
		((GridData) scanType.getGroup().getLayoutData()).horizontalSpan = 3;
		// The physical-object scan is the only one that uses nesting levels and normal precision;
		// the other three scans use the compensation factor instead, as in scanning().
		scanType.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				final boolean enableNaiveParams = scanType.getType() == ScanType.PHYSICAL_OBJECT;
				scanLevelsScales.setEnabled(enableNaiveParams);
				normalPrecisionScales.setEnabled(enableNaiveParams);
				compensationScales.setEnabled(!enableNaiveParams);
			}
			
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// Noting todo
			}
		});
		
		// Erzeugt die Steuerungsmittel fuer die Rotation.
		rotationScales = new XYZScaleGroup(scanFrame, "Rotation", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);

		// Erzeugt die Steuerungsmittel fuer die Verschiebung.
		translationScales = new XYZScaleGroup(scanFrame, "Translation", 10.0, 0.0, 0.0, 0.0, -10, -10, -10, 10, 10, 10, 100, false);

		// Erzeugt die Steuerungsmittel fuer einen Skalenfaktor.
		scaleScales = new SingleVerticalScaleGroup(scanFrame, "Scale", "Scale", "scale_focus.png", 10.0, 1.0, 0, 100, 100, false);

		// Erzeugt die Steuerungsmittel fuer den Scan-Bereich.
		boundScales = new XYZWHDScaleGroup(scanFrame, "Search Space", 10.0, x0, y0, z0, width, height, depth, //
				-100, -100, -100, 100, 100, 100, 200, 200, 200, 100, false);
		((GridData) boundScales.getGroup().getLayoutData()).horizontalSpan = 2;
		boundScales.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
					// Copies the six slider values into the fields so the preset buttons and the
					// movie restore work from the current box.
					x0 = boundScales.getValue(0);
					y0 = boundScales.getValue(1);
					z0 = boundScales.getValue(2);
					width = boundScales.getValue(3);
					height = boundScales.getValue(4);
					depth = boundScales.getValue(5);
			}
			
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// Noting todo
			}
		});

		// Labels and tooltips are given pairwise per row: left column the fixed cubes, right
		// column the relative changes.
		boundControlButtons = new PushButtonGroup(scanFrame, "Ctrl.", new String[] { "+/-1.25", "x 0.5", "+/-2.5", "x 0.1", "+/-5", "x 2", "+/-10",
				"x 10", "+/-15", "d x 0.5", "+/-20", "d x 2" }, new String[] { "set range: (-1.25, -1.25, -1.25) - (1.25, 1.25, 1.25)",
				"shrink current range by factor 2", "set range: (-2.5, -2.5, -2.5) - (2.5, 2.5, 2.5)", "shrink current range by factor 10",
				"set range: (-5, -5, -5) - (5, 5, 5)", "extend current range by factor 2", "set range: (-10, -10, -10) - (10, 10, 10)",
				"extend current range by factor 10", "set range: (-15, -15, -15) - (15, 15, 15)", "shrink depth by factor 2",
				"set range: (-20, -20, -20) - (20, 20, 20)", "extend depth by factor 2" }, 2, new int[] { SWT.DEFAULT, SWT.DEFAULT }, true, false);
		boundControlButtons.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				// Even indices set a cube centred on the origin with half-width 1.25, 2.5, 5, 10,
				// 15 or 20, then push all six fields into the sliders.
				if (index % 2 == 0) {
					switch (index) {
						case 0:
							z0 = y0 = x0 = -1.25;
							depth = height = width = 2.5;
							break;
						case 2:
							z0 = y0 = x0 = -2.5;
							depth = height = width = 5.0;
							break;
						case 4:
							z0 = y0 = x0 = -5.0;
							depth = height = width = 10.0;
							break;
						case 6:
							z0 = y0 = x0 = -10.0;
							depth = height = width = 20.0;
							break;
						case 8:
							z0 = y0 = x0 = -15.0;
							depth = height = width = 30.0;
							break;
						case 10:
							z0 = y0 = x0 = -20.0;
							depth = height = width = 40.0;
							break;
					}
					
					// All three origin fields hold the same value after every preset, so x0 also
					// serves for the z origin slider.
					boundScales.setValue(0, x0);
					boundScales.setValue(1, y0);
					boundScales.setValue(2, x0);
					boundScales.setValue(3, width);
					boundScales.setValue(4, height);
					boundScales.setValue(5, depth);
				} else if (index == 1) {
					// Halves the box around its centre: each origin moves by a quarter of the old
					// size before the size is halved. Example: x0 -1.25, width 2.5 gives x0
					// -0.625, width 1.25, still centred on 0. The origins must change first
					// because they use the old size.
					boundScales.setValue(0, boundScales.getValue(0) + boundScales.getValue(3) / 4.0);
					boundScales.setValue(1, boundScales.getValue(1) + boundScales.getValue(4) / 4.0);
					boundScales.setValue(2, boundScales.getValue(2) + boundScales.getValue(5) / 4.0);
					boundScales.setValue(3, boundScales.getValue(3) / 2.0);
					boundScales.setValue(4, boundScales.getValue(4) / 2.0);
					boundScales.setValue(5, boundScales.getValue(5) / 2.0);
				} else if (index == 3) {
					// Shrinks by 10 around the centre: origin + 0.45 size plus half the new size
					// 0.05 equals the old centre. Example: -1.25 + 1.125 = -0.125, width 0.25,
					// centred on 0.
					boundScales.setValue(0, boundScales.getValue(0) + boundScales.getValue(3) * 0.45);
					boundScales.setValue(1, boundScales.getValue(1) + boundScales.getValue(4) * 0.45);
					boundScales.setValue(2, boundScales.getValue(2) + boundScales.getValue(5) * 0.45);
					boundScales.setValue(3, boundScales.getValue(3) / 10.0);
					boundScales.setValue(4, boundScales.getValue(4) / 10.0);
					boundScales.setValue(5, boundScales.getValue(5) / 10.0);
				} else if (index == 5) {
					// Doubles the box around its centre: origin moves back by half the old size.
					// Example: -1.25 - 1.25 = -2.5, width 5.0.
					boundScales.setValue(0, boundScales.getValue(0) - boundScales.getValue(3) / 2.0);
					boundScales.setValue(1, boundScales.getValue(1) - boundScales.getValue(4) / 2.0);
					boundScales.setValue(2, boundScales.getValue(2) - boundScales.getValue(5) / 2.0);
					boundScales.setValue(3, boundScales.getValue(3) * 2.0);
					boundScales.setValue(4, boundScales.getValue(4) * 2.0);
					boundScales.setValue(5, boundScales.getValue(5) * 2.0);
				} else if (index == 7) {
					// Grows by 10 around the centre: origin moves back by 4.5 old sizes. Example:
					// -1.25 - 11.25 = -12.5, width 25, centred on 0.
					boundScales.setValue(0, boundScales.getValue(0) - boundScales.getValue(3) * 4.5);
					boundScales.setValue(1, boundScales.getValue(1) - boundScales.getValue(4) * 4.5);
					boundScales.setValue(2, boundScales.getValue(2) - boundScales.getValue(5) * 4.5);
					boundScales.setValue(3, boundScales.getValue(3) * 10.0);
					boundScales.setValue(4, boundScales.getValue(4) * 10.0);
					boundScales.setValue(5, boundScales.getValue(5) * 10.0);
				} else if (index == 9) {
					// Depth-only variant of the halving step; x and y stay unchanged.
					boundScales.setValue(2, boundScales.getValue(2) + boundScales.getValue(5) / 4.0);
					boundScales.setValue(5, boundScales.getValue(5) / 2.0);
				} else if (index == 11) {
					// Depth-only variant of the doubling step.
					boundScales.setValue(2, boundScales.getValue(2) - boundScales.getValue(5) / 2.0);
					boundScales.setValue(5, boundScales.getValue(5) * 2.0);
				}
			}
			
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// Noting todo
			}
		});
		
		// Erzeugt die Steuerungsmittel fuer Volumen-Aufloesung.
		resolutionScales = new WHDScaleGroup(scanFrame, "Resolution", 0.01, 500.0, 500.0, 500.0, 20, 20, 20, true, false, 100, false);
		((GridData) resolutionScales.getGroup().getLayoutData()).verticalSpan = 3;
		// Double-clicking the width label keeps the width voxel count and derives the others from
		// the box aspect ratio. Example: 500 voxels over width 2.5 gives 200 per unit, so a box
		// height of 5 gets 1000 voxels; the int cast truncates.
		resolutionScales.getLabel(0).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				final double res = resolutionScales.getWidth() / boundScales.getWidth();
				resolutionScales.setValue(1, (int) (res * boundScales.getHeight()));
				resolutionScales.setValue(2, (int) (res * boundScales.getDepth()));
				if (auto) {
					restart(Step.SCANNING);
				}
			}
		});
		// Same as the width label, but the height voxel count is kept and width and depth follow.
		resolutionScales.getLabel(1).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				final double res = resolutionScales.getHeight() / boundScales.getHeight();
				resolutionScales.setValue(0, (int) (res * boundScales.getWidth()));
				resolutionScales.setValue(2, (int) (res * boundScales.getDepth()));
				if (auto) {
					restart(Step.SCANNING);
				}
			}
		});
		// Same as the width label, but the depth voxel count is kept and width and height follow.
		resolutionScales.getLabel(2).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				final double res = resolutionScales.getDepth() / boundScales.getDepth();
				resolutionScales.setValue(0, (int) (res * boundScales.getWidth()));
				resolutionScales.setValue(1, (int) (res * boundScales.getHeight()));
				if (auto) {
					restart(Step.SCANNING);
				}
			}
		});

		// Skale fuer die Approximation des oberen Grenzwertes der Surface-Level.
		scanLevelsScales = new SingleHorizontalScaleGroup(scanFrame, "Max. Nesting Levels", "Max. number of nested surfaces that could be scanned",
				"levels_focus.png", 1.0, 10.0, 1, 20, 100, true);
		((GridData) scanLevelsScales.getGroup().getLayoutData()).horizontalSpan = 2;
		// Starts disabled, matching the scan-type listener's state for every type except the
		// physical-object scan.
		scanLevelsScales.setEnabled(false);

		// Skale fuer die Approximation der Normalenprazision.
		normalPrecisionScales = new SingleHorizontalScaleGroup(scanFrame, "Normal Precision",
				"Number of sub-divisions to estimate the normal for each point", "bezier_pressed_focus.png", 1.0, 8.0, 0, 10, 100, true);
		((GridData) normalPrecisionScales.getGroup().getLayoutData()).horizontalSpan = 2;
		// Starts disabled for the same reason as the nesting levels.
		normalPrecisionScales.setEnabled(false);

		// Skale fuer den Kompensationsfaktor ungenauer Distanzschaetzungen.
		compensationScales = new SingleHorizontalScaleGroup(scanFrame, "Compensation Factor", "Compensation factor for bad distance estimations",
				"percent_focus.png", 10.0, 1.5, 0, 100, 100, true);
		((GridData) compensationScales.getGroup().getLayoutData()).horizontalSpan = 2;
		// Starts enabled because the subject scans are the ones that use it.
		compensationScales.setEnabled(true);

		// Second tab: scan method, transformations, search space and resolution.
		final TabItem scanTab = new TabItem(tabFolder, SWT.NONE);
		scanTab.setText("Scan");
		scanTab.setControl(scanFrame);
		
		// Composite fuer den Rendering-Reiter.
		final Composite renderingFrame = new Composite(tabFolder, SWT.NONE);
		renderingFrame.setLayout(new GridLayout(3, false));
		renderingFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The view position is a direction; getViewPosition rescales it to the chosen distance.
		viewScales = new XYZScaleGroup(renderingFrame, "View Position", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);
		// Draws the view direction as an overlay on the right side of the image.
		final Perspective viewPerspective = new Perspective(scrollableImage, viewScales, new Color(display, 192, 255, 129), Perspective.POSITION_RIGHT);
		viewPerspective.show();

		// A distance of 0 or less becomes 100000 in getViewPosition and getLightPositions, which
		// approximates a parallel perspective.
		distanceScales = new SingleVerticalScaleGroup(renderingFrame, "Dist.", "Distance of the viewer to the scene\n(where <= 0 means +Inifinity - i.e. a parallel perspective)", "distance_focus.png", 1.0, 0.0, 0, 100, 100, false);
		focusScales = new XYZScaleGroup(renderingFrame, "Focus Point Offset", 10.0, 0.0, 0.0, 0.0, -100, -100, -100, 100, 100, 100, 100, false);

		// Lichtposition
		lightScales = new XYZScaleGroup(renderingFrame, "Light-Point", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);
		// Draws the light direction as an overlay at the bottom of the image.
		final Perspective lightPerspective = new Perspective(scrollableImage, lightScales, new Color(display, 255, 255, 129), Perspective.POSITION_BOTTOM);
		lightPerspective.show();

		// Scaled by 10, so the slider range 0 to 20 gives ambient values from 0.0 to 2.0, default
		// 0.1.
		ambientScales = new SingleVerticalScaleGroup(renderingFrame, "Amb.", "Ambient light", "diffusion_focus.png", 10.0, 0.1, 0, 20, 100, false);
		
		// Die Steuerungsmittel fuer die Lichtfarbe.
		lightColorScales = new ColorScaleGroup(renderingFrame, "Light-Color", 255, 255, 255, 255, 100, false);
		((GridData) lightColorScales.getGroup().getLayoutData()).verticalSpan = 2;

		// Die Steuerungsmittel fuer die Farbverschiebung des Umgebungslichts.
		ambientShiftScales = new SingleHorizontalScaleGroup(renderingFrame, "Ambient Light Color Shift", "Hue-Shift", "hue_focus.png", 10.0, 0.0, -10, 10, 125, false);
		((GridData) ambientShiftScales.getGroup().getLayoutData()).horizontalSpan = 2;

		// Composite fuer Material, Umgebungsbilder und Waende.
		final Composite envMaterialFrame = new Composite(renderingFrame, SWT.NONE);
		envMaterialFrame.setLayout(SWTUtils.gridLayout(3, false, 5, 5, 0, 0, 0, 0, 0, 0));
		envMaterialFrame.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, SWT.DEFAULT, SWT.DEFAULT, false,
				false));
		((GridData) envMaterialFrame.getLayoutData()).horizontalSpan = 3;

		// Auswahl des Materials.
		materialScales = new MaterialScaleGroup(envMaterialFrame, "Material", 0.5, 0.0, 0.0, 0.0, 100, false);

		// Slot order front, left, upper, back, right, lower; getEnvironment reads the images by
		// these indices.
		envImageGroup = new ImageGroup(envMaterialFrame, "Environment Images (sourrounding box)", //
				new String[] { "Front:", "Left:", "Upper:", "Back:", "Right:", "Lower:" }, new String[6],
				new File[6][], new String[][] { { "Supported Files", "All Files" }, { "Supported Files", "All Files" }, { "Supported Files", "All Files" },
						{ "Supported Files", "All Files" }, { "Supported Files", "All Files" }, { "Supported Files", "All Files" } },
				new String[][] { { "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" },
						{ "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" }, { "*.png;*.jpg;*.JPG;*.PNG", "*.*" } },
				new Boolean[] { true, true, true, true, true, true }, new Boolean[] { false, false, false, false, false, false },
				new Boolean[] { false, false, false, false, false, false }, 50, 150);

		// Waende an/aus
		sourroundingCheckButtons = new CheckButtonGroup(envMaterialFrame, "Walls", //
				new String[] { "Left", "Right", "Ceiling", "Floor", "Front", "Back" }, new String[6], new boolean[6], 50, true, false);
		
		// Third tab: view, light, material, environment images and walls.
		final TabItem renderingTab = new TabItem(tabFolder, SWT.NONE);
		renderingTab.setText("Rendering");
		renderingTab.setControl(renderingFrame);

		// Composite fuer den Filter-Reiter.
		final Composite filterFrame = new Composite(tabFolder, SWT.NONE);
		filterFrame.setLayout(new GridLayout(3, false));
		filterFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Auswahl des Hintergrundbildes.
		bgImageGroup = new ImageGroup(filterFrame, "Background Image", new String[] { "Background" }, new String[1],
				new File[1][], new String[][] { { "Supported Files", "All Files" } },
				new String[][] { { "*.png;*.jpg;*.JPG;*.PNG", "*.*" } }, new Boolean[] { true }, new Boolean[] { false },
				new Boolean[] { false }, 75, 200);
		((GridData) bgImageGroup.getGroup().getLayoutData()).horizontalSpan = 3;

		// Auswahl des Hintergrundfarbe.
		bgScales = new ColorScaleGroup(filterFrame, "Background Color", 0, 0, 0, 0, 100, false);

		// Auswahl der Filtereinstellungen.
		focusFilterScales = new FocusScaleGroup(filterFrame, "Focus", 0.0, 0.0, 100, false);
		
		// HSB, background, colour shift and focus blur only affect filtering, so their listeners
		// restart from Step.FILTERING.
		hsbScales = new HSBScaleGroup(filterFrame, "HSB-Filter", 0.0, 1.0, 1.0, 100, false);
		shiftColorScales = new ColorScaleGroup(filterFrame, "Shift Color", 0, 0, 255, 255, 100, false);
		colorShiftScales = new ColorShiftScaleGroup(filterFrame, "Shift", 0.0, 0.0, 100, false);

		// Fourth tab: filters applied to the rendered image.
		final TabItem filterTab = new TabItem(tabFolder, SWT.NONE);
		filterTab.setText("Filter");
		filterTab.setControl(filterFrame);

		// Composite fuer den View-Reiter.
		final Composite imageFrame = new Composite(tabFolder, SWT.NONE);
		imageFrame.setLayout(new GridLayout(2, false));
		imageFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Selektion der Bildzoomstufe.
		zoomScale = new ZoomScaleGroup(imageFrame, "Zoom", 100.0, true, 100, false);
		zoomScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				// The zoom slider is in percent, so 100 maps to a scale factor of 1.0.
				scrollableImage.setZoom(zoomScale.getZoom() / 100.0);
			}
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// Noting todo
			}
		});
		
		// Die Statistik-Anzeige-Box.
		final Group statisticsFrame = new Group(imageFrame, SWT.NONE);
		statisticsFrame.setText("Scan Statistics");
		statisticsFrame.setLayout(new GridLayout(1, false));
		statisticsFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) statisticsFrame.getLayoutData()).horizontalSpan = 1;
		// Multi-line read-only text that only showStatistics writes.
		statisticsText = new Text(statisticsFrame, SWT.MULTI | SWT.READ_ONLY);
		statisticsText.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.BEGINNING, 0, 0, 100, 120, true, false));

		// Die Steuerungsmittel fuer JPEG-Image Qualitaet.
		jpgScale = new SingleHorizontalScaleGroup(imageFrame, "JPEG Parameters", "Quality", null, 20.0, 0.9, 10, 20, 100,
				true);
		((GridData) jpgScale.getGroup().getLayoutData()).horizontalSpan = 2;

		// Fifth tab: zoom, statistics and JPEG quality.
		final TabItem imageTab = new TabItem(tabFolder, SWT.NONE);
		imageTab.setText("View");
		imageTab.setControl(imageFrame);

		// Composite fuer den Film-Reiter.
		final Composite movieFrame = new Composite(tabFolder, SWT.NONE);
		movieFrame.setLayout(new GridLayout(1, false));
		movieFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Die Steuerungsmittel fuer die Bilderfolge.
		final String[] labels = new String[] { "Folder:", "Base-Name:" };
		// Slot 0 holds the output directory and slot 1 a file whose name is used as the image-name
		// prefix; finish() and the movie toggle read them by these indices.
		final String[] descriptions = new String[] {
				"The directory where all images should be stored",
				"Pre-fix for all image names e.g. \"img\" for \"img00001.jpg\", \"img00002.jpg\", ..." };
		final File[][] selectedFiles = new File[2][];
		final String[][] filterNames = new String[2][];
		filterNames[0] = new String[0];
		final String[][] filterExtensions = new String[2][];
		filterExtensions[0] = new String[0];
		final Boolean[] flags = new Boolean[2];
		flags[1] = false;
		movieFolderGroup = new FileGroup(movieFrame, "Output Files", labels, descriptions,
				 selectedFiles, filterNames, filterExtensions, flags,
				new Boolean[] { false, false }, new Boolean[2], 100, 200, true, false);

		// Value 0 is the frame count, value 1 the number of leading frames to skip; both are
		// rounded to int by adding 0.5 before the cast.
		imgCountScale = new HorizontalScaleGroup(movieFrame, "Number of Images", //
				new String[] { "Number of Images", "Skip first Images (could be used to complete a prevously stopped calculation)" }, //
				Icons.getSWTImages(display, "size_focus.png", "levels_focus.png"), //
				new double[] { 10.0, 0.0 }, //
				new Function[] { ScaleGroup.linear(0.1, 0), ScaleGroup.linear(0.1, 0) }, //
				new int[] { 0, 0 }, new int[] { 100, 100 }, //
				new int[] { 256, 256 }, new int[] { 100, 100 }, true);

		// Die Steuerungsmittel fuer die Bilderfolge.
		movieTransScales = new HorizontalScaleGroup(movieFrame, "Transformations", //
				new String[] { "Change size of search area by this factor:\n< 0: zoom in\n > 0: zoom out" }, //
				Icons.getSWTImages(display, "zoom_focus.png"), //
				new double[] { 0.9 }, //
				new Function[] { ScaleGroup.linear(100.0, 0) }, //
				new int[] { 50 }, new int[] { 200 }, //
				new int[] { 256 }, new int[] { 100 }, //
				true);

		// Steuerung des Film-Modus
		final String[] controlLabels = new String[] { "Shrink/extend depth", "ENABLE/DISABLE MOVIE MODE" };
		final String[] controlDescriptions = new String[2];
		controlDescriptions[1] = "Notice: Use view position = (0,0,-1), change rotation instead";
		// Button 0 lets each frame change the depth too; button 1 switches movie mode on and off.
		movieControlGroup  = new CheckButtonGroup(movieFrame, "Movie mode", controlLabels, controlDescriptions, //
				new boolean[2], 450, true, false);

		// The frame count is recomputed when an edit of the count scale finishes, but stays 0
		// while movie mode is off.
		imgCountScale.addListener(new WidgetGroupEditedListener() {
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				imgCount = movieControlGroup.isSelected(1) ? (int) (imgCountScale.getValue(0) + 0.5) : 0;
			}
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				// nothing
			}
		});
		// Toggling movie mode sets imgCount; enabling it warns about missing output files and
		// snapshots the box, disabling restores the snapshot.
		movieControlGroup.getCheckButton(1).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				imgCount = movieControlGroup.isSelected(1) ? (int) (imgCountScale.getValue(0) + 0.5) : 0;
				if (movieControlGroup.isSelected(1)) {
					// The directory must exist and the base name must be non-empty; otherwise
					// finish() writes no images, though the warning does not block the start.
					if ((movieFolderGroup.getFiles(0) == null)
							|| (movieFolderGroup.getFiles(0)[0] == null)
							|| !movieFolderGroup.getFiles(0)[0].isDirectory()
							|| (movieFolderGroup.getFiles(1) == null)
							|| (movieFolderGroup.getFiles(1)[0] == null)
							|| movieFolderGroup.getFiles(1)[0].getName().isEmpty()) {
						showWarning("Don't forget to set a folder and a base name for the images to be stored before starting the image creation process. Otherwise no images will be stored.");
					}
					// Snapshot of the current box so frames that zoom around can be undone when
					// movie mode is turned off.
					origBounds = boundScales.getBounds();
				} else {
					// Restores both the fields and the sliders from the snapshot on the UI thread.
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							x0 = origBounds.x0;
							boundScales.setValue(0, x0);
							y0 = origBounds.y0;
							boundScales.setValue(1, y0);
							z0 = origBounds.z0;
							boundScales.setValue(2, z0);
							width = origBounds.width();
							boundScales.setValue(3, width);
							height = origBounds.height();
							boundScales.setValue(4, height);
							depth = origBounds.depth();
							boundScales.setValue(5, depth);
						}
					});
				}
			}
		});
		// A second listener on the same button: the skip count is read only when movie mode
		// toggles, not when the skip slider itself changes.
		movieControlGroup.getCheckButton(1).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				imgSkip = (int) (imgCountScale.getValue(1) + 0.5);
			}
		});
		
		final TabItem movieTab = new TabItem(tabFolder, SWT.NONE);
		movieTab.setText("Anim.");
		movieTab.setControl(movieFrame);
		
		// Den Rahmen anzeigen.
		final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The computed preferred size is capped at 1800 by 1200 pixels.
		shell.setSize(Math.min(1800, size.x),Math.min(1200, size.y));
				
		// Set happy Image
		try {
			// Shows a placeholder image until the first render; a failure to load it only leaves
			// the image empty.
			scrollableImage.setE3DImage(Icons.getE3DImageSWT("e3d_persp.png"));
		} catch (final Exception e) {
			// Not tragic
		}

		// These getters read base-class state when the locator uses them rather than capturing
		// values now, so they see the data of the latest scan and render.
		final Getter<E3DVector> voxelSizeGetter = new Getter<E3DVector>() {			
			@Override
			public E3DVector get() {
				return voxelSize;
			}
		};
		final Getter<E3DVector> viewPosGetter = new Getter<E3DVector>() {			
			@Override
			public E3DVector get() {
				return viewPos;
			}
		};
		final Getter<float[][][]> xyzBufferGetter = new Getter<float[][][]>() {			
			@Override
			public float[][][] get() {
				return xyzBuffer;
			}
		};
		final Getter<double[]> dMinMaxGetter = new Getter<double[]>() {			
			@Override
			public double[] get() {
				return dMinMax;
			}
		};
		// Maps clicks on the image back to 3D points using the voxel size, view position, xyz
		// buffer and depth range.
		final ImageLocator imageLocator = new ImageLocator(scrollableImage, voxelSizeGetter, viewPosGetter, xyzBufferGetter, dMinMaxGetter);
		// Builds a box centred at (x, y, z) with half-sizes dx, dy, dz, clipped to the current
		// box. Example: box -1.25 to 1.25, x = 1.0, dx = 0.5 gives x0 0.5 and width min(1.25, 1.5)
		// - 0.5 = 0.75.
		imageLocator.addZoomListener(new ZoomListener() {
			@SuppressWarnings("hiding")
			@Override
			public void zoom(double x, double y, double z, double dx, double dy, double dz) {
				final double x0 = boundScales.getValue(0);
				final double y0 = boundScales.getValue(1);
				final double z0 = boundScales.getValue(2);
				final double x1 = boundScales.getValue(3) + x0;
				final double y1 = boundScales.getValue(4) + y0;
				final double z1 = boundScales.getValue(5) + z0;
				boundScales.setValue(0, Math.max(x0, x - dx));
				boundScales.setValue(1, Math.max(y0, y - dy));
				boundScales.setValue(2, Math.max(z0, z - dz));
				boundScales.setValue(3, Math.min(x1, x + dx) - Math.max(x0, x - dx));
				boundScales.setValue(4, Math.min(y1, y + dy) - Math.max(y0, y - dy));
				boundScales.setValue(5, Math.min(z1, z + dz) - Math.max(z0, z - dz));
				if (auto) {
					restart(Step.SCANNING);
				}
			}
		});
		
		// Runs after every group exists, because it registers listeners on all of them.
		prepare4AutomaticReStart();
		// Enables the start control on the cool bar of the base class.
		coolBar.setStartable(true);
		
		// Die Anwendung starten.
		run();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getScrollableImage()
	 */
	@Override
	protected ScrollableImage getScrollableImage() {
		// Same image the constructor created; the base class draws results into it.
		return scrollableImage;
	}

	/**
	 * @see e3d.gui.SpaceGUI#getDefaultMaterial()
	 */
	@Override
	protected E3DMaterial getDefaultMaterial() {
		// Gloss, mirror, glow and refractivity come from the material sliders, the glow colour
		// from the glow colour scale.
		return new E3DMaterial(materialScales.getGloss(), materialScales.getMirror(), materialScales.getGlow(), 
				glowColorScales.getColor(), materialScales.getRefractivity());
	}

	/**
	 * @see e3d.gui.SpaceGUI#getViewPosition()
	 */
	@Override
	protected E3DVector getViewPosition() {
		// Rescales the view direction to the distance slider. Example: direction (0, 0, -10) with
		// distance 5 gives (0, 0, -5); distance 0 gives length 100000.
		final E3DVector pos = viewScales.getXYZ();
		final double dist = distanceScales.getValue();
		pos.norm(dist <= 0 ? 100000 : dist);
		return pos;
	}

	/**
	 * @see e3d.gui.SpaceGUI#getFocusPoint()
	 */
	@Override
	protected E3DVector getFocusPoint() {
		return focusScales.getXYZ();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getLightPositions()
	 */
	@Override
	protected List<E3DVector> getLightPositions() {
		// A single light, placed in the light direction at the same distance as the viewer.
		final List<E3DVector> lightPositions = new ArrayList<E3DVector>(1);
		final E3DVector pos = lightScales.getXYZ();
		final double dist = distanceScales.getValue();
		pos.norm(dist <= 0 ? 100000 : dist);
		lightPositions.add(pos);
		return lightPositions;
	}

	/**
	 * @see e3d.gui.SpaceGUI#getLightColor()
	 */
	@Override
	protected int getLightColor() {
		return lightColorScales.getColor();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getAmbientLightColor()
	 */
	@Override
	protected int getAmbientLightColor() {
		final double shift = ambientShiftScales.getValue();
		// Ambient light is the light colour with its hue shifted by the slider, saturation and
		// brightness factors kept at 1.0.
		return E3DColor.changeHSB(lightColorScales.getColor(), shift, 1.0, 1.0);
	}

	/**
	 * @see e3d.gui.SpaceGUI#getAmbient()
	 */
	@Override
	protected double getAmbient() {
		// Value from the ambient slider, 0.0 to 2.0.
		return ambientScales.getValue();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getHue()
	 */
	@Override
	protected double getHue() {
		return hsbScales.getHue();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getSaturation()
	 */
	@Override
	protected double getSaturation() {
		return hsbScales.getSaturation();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getBrightness()
	 */
	@Override
	protected double getBrightness() {
		return hsbScales.getBrightness();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getBGColor()
	 */
	@Override
	protected int getBGColor() {
		return bgScales.getColor();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getShiftColor()
	 */
	@Override
	protected int getShiftColor() {
		return shiftColorScales.getColor();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getBlueShift()
	 */
	@Override
	protected double getBlueShift() {
		return colorShiftScales.getBlueShift();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getWhiteShift()
	 */
	@Override
	protected double getWhiteShift() {
		return colorShiftScales.getWhiteShift();
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#getMaxBlurRadius()
	 */
	@Override
	public double getMaxBlurRadius() {
		return focusFilterScales.getMaxBlurRadius();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getFocalDistance()
	 */
	@Override
	public double getFocalDistance() {
		return focusFilterScales.getFocalDistance();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getBGImage()
	 */
	@Override
	protected E3DImage getBGImage() {
		final E3DImage[] images = bgImageGroup.getImages(0);
		// Null when no background image is selected, so the filter step falls back to the
		// background colour.
		return ((images == null) || (images.length <= 0)) ? null : images[0];
	}

	/**
	 * @see e3d.gui.SpaceGUI#getBounds()
	 */
	@Override
	protected E3DBoundingBox getBounds() {
		// Built from the six search-box sliders, not from the x0 to depth fields.
		return boundScales.getBounds();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getImageWidth()
	 */
	@Override
	protected int getImageWidth() {
		// The int cast truncates any fractional slider value.
		return (int) resolutionScales.getWidth();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getImageHeight()
	 */
	@Override
	protected int getImageHeight() {
		return (int) resolutionScales.getHeight();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getZBufferDepth()
	 */
	@Override
	protected int getZBufferDepth() {
		return (int) resolutionScales.getDepth();
	}

	/**
	 * @see e3d.gui.SpaceGUI#getEnvironment()
	 */
	@Override
	protected E3DEnvironment getEnvironment() {
		// Slot indices follow the label order of envImageGroup: 0 front, 1 left, 2 upper, 3 back,
		// 4 right, 5 lower.
		final E3DImage leftImg = ArrayUtils.get(envImageGroup.getImages(1), 0, null);
		final E3DImage upperImg = ArrayUtils.get(envImageGroup.getImages(2), 0, null);
		final E3DImage frontImg = ArrayUtils.get(envImageGroup.getImages(0), 0, null);
		final E3DImage rightImg = ArrayUtils.get(envImageGroup.getImages(4), 0, null);
		final E3DImage lowerImg = ArrayUtils.get(envImageGroup.getImages(5), 0, null);
		final E3DImage backImg = ArrayUtils.get(envImageGroup.getImages(3), 0, null);
		if ((leftImg == null) && (upperImg == null) 
				&& (frontImg == null) && (rightImg == null)
				&& (lowerImg == null)
				&& (backImg == null)) {
			// With no images at all there is no environment box.
			return null;
		}
		final E3DBoundingBox bounds = getBounds();
		// The environment box has the search-space bounds, so its images sit on the box faces.
		return new E3DBoxEnvironment(envDirectlyVisible, bounds, leftImg, rightImg, upperImg, 
				lowerImg, frontImg, backImg);
	}

	/**
	 * @see e3d.gui.SpaceGUI#getProgressListener()
	 */
	@Override
	protected ProgressListener getProgressListener() {
		// Main progress display for scan, render and filter steps.
		return progressListener;
	}

	/**
	 * @see e3d.gui.SpaceGUI#getSubProgressListener()
	 */
	@Override
	protected ProgressListener getSubProgressListener() {
		// Same display scanning() attaches to a scan while setObject runs.
		return subProgressListener;
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#setViews(e3d.euclidean.E3DVector, e3d.euclidean.E3DVector, java.util.Collection)
	 */
	@Override
	protected void setViews(final E3DVector viewPos, final E3DVector focusPoint, final Collection<E3DLight> lights) throws InterruptedException {
		// Only hybrid scans compute views here; the finally block removes the progress listener
		// even when setViews is interrupted.
		if (scan instanceof E3DHybridSubjectScan) {
			((E3DHybridSubjectScan) scan).addProgressListener(subProgressListener);
			try {
				((E3DHybridSubjectScan) scan).setViews(viewPos, focusPoint, lights);
			} finally {
				((E3DHybridSubjectScan) scan).removeProgressListener(subProgressListener);
			}
		}
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#getJPGQuality()
	 */
	@Override
	public float getJPGQuality() {
		// Slider value between 0.5 and 1.0, default 0.9, cast to float for the JPEG writer.
		return (float) jpgScale.getValue();
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#hasLoadItem()
	 */
	@Override
	public boolean hasLoadItem() {
		// No load menu item for this application.
		return false;
	}

	/**
	 * @see e3d.gui.SpaceGUI#isStartable()
	 */
	@Override
	public boolean isStartable() {
		// Start is always allowed here.
		return true;
	}

	/**
	 * @see e3d.gui.SpaceGUI#hasEditMenu()
	 */
	@Override
	public boolean hasEditMenu() {
		// No edit menu.
		return false;
	}

	/**
	 * @see e3d.gui.SpaceGUI#hasViewMenu()
	 */
	@Override
	public boolean hasViewMenu() {
		// No view menu from the base class; the constructor extends the view menu itself.
		return false;
	}

	/**
	 * @see e3d.gui.SpaceGUI#load()
	 */
	@Override
	public void load() {
		// No  loading implemented so far
	}

	/**
	 * Speichert das gefilterte Bild ueber den File-Dialog.
	 */
	@Override
	public void save() {
		// Stores the returned file so the next save dialog starts from it.
		fractalImageFile = saveImage("Save Fractal Image", filteredImage, fractalImageFile);
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#start()
	 */
	@Override
	public void start() {
		// A non-null future means a run is in progress, so only a busy message is shown.
		if (future != null) {
			showBusyMessage();
		} else {
			// In movie mode the first imgSkip frames are jumped over by applying only the box
			// change, without rendering. Every jump reads the centre of the same xyz buffer, so
			// all skipped steps zoom around the point hit in the last rendered image.
			if (imgCount > 0) {
				// Image-Count auswerten	
				imgIndex = 0;
				while (imgIndex < imgSkip) {
					changeBounds4NextFrame();
					imgIndex++;
				}
				// The movie progress starts at imgIndex frames done out of imgCount.
				movieProgressListener.init(imgCount, "MOVIE");
				movieProgressListener.done(imgIndex, "Created " + imgIndex + " / " + imgCount + " images");
			} else {
				// Outside movie mode the movie progress display is cleared.
				movieProgressListener.finish();
			}
			// Runs every step, so finish() is reached after filtering.
			restart(Step.COMPLETE);
		}
	}

	/**
	 * @see e3d.gui.SpaceGUI#stop()
	 */
	@Override
	public void stop() {
		// Setting imgIndex to imgCount makes finish() stop saving and restarting frames.
		if (imgCount > 0) {
			imgIndex = imgCount;
			movieProgressListener.finish();
		}
		super.stop();
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#scanning()
	 */
	@Override
	protected E3DObjectScan scanning() throws Exception {
		// Collects fresh statistics for this scan only.
		statistics.clear();
		// These locals shadow the box fields; they hold voxel counts, not coordinates.
		final int width = (int) resolutionScales.getWidth();
		final int height = (int) resolutionScales.getHeight();
		final int depth = (int) resolutionScales.getDepth();
		final E3DBoundingBox bounds = boundScales.getBounds();
		E3DObjectScan scan;
		// Three subject scans take the compensation factor, the physical-object scan takes nesting
		// levels and normal subdivisions.
		switch (scanType.getType()) {
			case VIRTUAL_SUBJECT: {
				final double compensation = compensationScales.getValue();
				scan = new E3DVirtualSubjectScan(bounds, width, height, depth, compensation);
				break;
			} case HYBRID_SUBJECT: {
				final double compensation = compensationScales.getValue();
				scan = new E3DHybridSubjectScan(bounds, width, height, depth, compensation);
				break;
			} case PHYSICAL_SUBJECT: {
				final double compensation = compensationScales.getValue();
				scan = new E3DPhysicalSubjectScan(bounds, width, height, depth, compensation, false);
				break;
			} case PHYSICAL_OBJECT: {
				final int scanLevels = (int) scanLevelsScales.getValue();
				final int subDivisions = (int) normalPrecisionScales.getValue();
				scan = new E3DPhysicalObjectScan(bounds, width, height, depth, scanLevels, subDivisions);
				break;
			} default: 
				throw new RuntimeException("Unkown scan method");
		}				

		// Voxel size of the chosen scan, used below to derive the distance thresholds.
		final E3DVector voxelSize = scan.getElementSize();
		final boolean solid = fractalType.isSolid();
		final int maxIter = iterationScales.getMaxIter();
		// Non-solid types get a bail-out of 0.
		final double bailOut = solid ? iterationScales.getBailOut() : 0;
		// maxDist is the iteration distance in mean voxel sizes; minDist is half the smallest
		// voxel less, never negative. Example: voxels of 0.005 on each axis and distance 1.0 give
		// maxDist 0.005 and minDist 0.0025.
		final double maxDist = iterationScales.getDistance() * voxelSize.mean();
		final double minDist = Math.max(0, maxDist - voxelSize.min() / 2.0);
		final FractalType type = fractalType.getType();
		final FractalEstimator estimator = fractalType.getEstimator();
		final QuaternionSummarizer summarizer = fractalType.getSummarizer();
		final QuaternionMultiplicator multiplicator = fractalType.getMultiplactor();
		final Integer objectColor = objectColorScales.getColor();
		// Writes the slider value into the multiplicator that the type group returns, so each scan
		// uses the current bulb order or box scale.
		if (multiplicator instanceof QuaternionMultiplicator.BulbMultiplicator) {
			((QuaternionMultiplicator.BulbMultiplicator) multiplicator).n = bulbScales.getValue();
		} else if (multiplicator instanceof QuaternionMultiplicator.BoxMultiplicator) {
			((QuaternionMultiplicator.BoxMultiplicator) multiplicator).s = boxScales.getValue();
		}
		final FractalColorizer colorizer = fractalType.getColorizer();
		// Each colorizer kind gets its parameters from the sliders here; a colorizer matching none
		// of these checks is used unchanged.
		if (colorizer instanceof FractalColorizer.FixedColorizer) {
			((FractalColorizer.FixedColorizer) colorizer).setColor(objectColor);
		}
		if (colorizer instanceof FractalColorizer.GlowColorizer) {
			((FractalColorizer.GlowColorizer) colorizer).setGlowColor(glowColorScales.getColor());
			((FractalColorizer.GlowColorizer) colorizer).setGlowRadius(glowRadiusScales.getValue(0));
			((FractalColorizer.GlowColorizer) colorizer).setBlurRadius(glowRadiusScales.getValue(0) / 2.0);
			((FractalColorizer.GlowColorizer) colorizer).setGlowShape(glowShapeRadioButtons.getSelected() == 0 ? GlowShape.SPHERE : GlowShape.CUBE);
			((FractalColorizer.GlowColorizer) colorizer).setJulia(type == FractalType.JULIA);
		}
		if (colorizer instanceof FractalColorizer.SingleOrbitTrapColorizer) {
			((FractalColorizer.SingleOrbitTrapColorizer) colorizer).setFrequency(objectColorFrequencyScales.getValue());
		}
		if (colorizer instanceof FractalColorizer.EstimatedDistanceColorizer) {
			((FractalColorizer.EstimatedDistanceColorizer) colorizer).setFrequency(objectColorFrequencyScales.getValue());
		}
		// Starts as the bare fractal, then each step below may wrap it in another subject.
		E3DSubject object = null;
		switch (type) {
			case MANDELBROT: {
				// Mandelbrot iterates from the Z0 quaternion and takes t0 from the C0 group's T
				// slider, which stays enabled.
				final double t0 = c0Scales.getT();
				Quaternion z0 = z0Scales.getXYZT();
				MyQuaternion myZ0 = new MyQuaternion(z0);
				myZ0.setMultiplicator(multiplicator);
				myZ0.setSummarizer(summarizer);
				object = new Mandelbrot3D(bailOut, maxIter, maxDist, minDist, estimator, colorizer, myZ0, t0);
				break;
			}
			case JULIA: {
				// Julia uses the C0 quaternion as constant and takes t0 from the Z0 group's T
				// slider.
				final double t0 = z0Scales.getT();
				final Quaternion c0 = c0Scales.getXYZT();
				MyQuaternion myC0 = new MyQuaternion(c0);
				myC0.setMultiplicator(multiplicator);
				myC0.setSummarizer(summarizer);
				object = new Julia3D(bailOut, maxIter, maxDist, minDist, estimator, colorizer, myC0, t0);
				break;
			}
			default:
				// Reached for any fractal type other than Mandelbrot or Julia.
				throw new RuntimeException("Unkown fractal type: " + type);
		}
		
		// Die Skalierung des Fractals
		double scaleFactor = scaleScales.getValue();
		// A factor of 1.0 adds no wrapper; otherwise the transformation uses 1/f and the factor
		// itself is also passed on. Example: factor 2.0 gives E3DScale(0.5).
		if (scaleFactor != 1.0) {
			E3DTransformation scale = new E3DScale(1.0 / scaleFactor);
			object = new E3DTransformedSubject(object, scale, E3DIdentity.IDENTITY, scaleFactor);
		}
		
		// Die Verschiebung
		E3DVector translation = translationScales.getXYZ();
		// Translation is added only when at least one component is nonzero.
		if ((translation.x != 0) || (translation.y != 0) || (translation.z != 0)) {
			E3DTransformation shift = new E3DTranslation(translation);
			object = new E3DTransformedSubject(object, shift, E3DIdentity.IDENTITY, 1.0);
		}

		// Die Rotation
		E3DVector rotation = rotationScales.getXYZ();
		if ((rotation.x != 0) || (rotation.y != 0) || rotation.z > 0) {
			// Two rotations from the same angles with different flags are passed as the forward
			// and inverse transformation of one wrapper.
			E3DTransformation unspin = new E3DRotation(rotation, false, false, false);
			E3DTransformation spin = new E3DRotation(rotation, true, true, true);
			object = new E3DTransformedSubject(object, spin, unspin, 1.0);
		}
		
		// Solid types are intersected with the search-box cube, so the filled set ends at the box
		// faces.
		if (solid) {
			object = new E3DIntersectionSubject(object, new E3DCubicSubject(bounds, -1));
		}
		
		// Anteile des Suchraums fuer die Waende
		final double p = 0.1;
		final double q = 0.9;
		final double f = 0.0;
		final double g = 1.0;
		final double w = bounds.width();
		final double h = bounds.height();
		final double d = bounds.depth();
				
		// Walls 0 and 1 are thin slabs at the low and high x sides, each covering the full y and z
		// range of the box.
		if (sourroundingCheckButtons.isSelected(0)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0, bounds.y0 - f * h, bounds.z0 - f * d, 
					bounds.x0 + p * w, bounds.y0 + g * h, bounds.z0 + g * d, objectColor));				
		}
		
		if (sourroundingCheckButtons.isSelected(1)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0 + q * w, bounds.y0 - f * h, bounds.z0 - f * d, 
					bounds.x0 + w, bounds.y0 + g * h, bounds.z0 + g * d, objectColor));				
		}
		// Walls 2 and 3 are the slabs at the low and high y sides.
		if (sourroundingCheckButtons.isSelected(2)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0 - f * w, bounds.y0, bounds.z0 - f * d, 
					bounds.x0 + g * w, bounds.y0 + p * h, bounds.z0 + g * d, objectColor));
		}
		if (sourroundingCheckButtons.isSelected(3)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0 - f * w, bounds.y0 + q * h, bounds.z0 - f * d, 
					bounds.x0 + g * w, bounds.y0 + h, bounds.z0 + g * d, objectColor));
		}
		// Walls 4 and 5 are the slabs at the low and high z sides.
		if (sourroundingCheckButtons.isSelected(4)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0 - f * w, bounds.y0 - f * h, bounds.z0, 
					bounds.x0 + g * w, bounds.y0 + g * h, bounds.z0 +p * d, objectColor));
		}
		if (sourroundingCheckButtons.isSelected(5)) {
			object = new E3DMultiSubject(object, new E3DCubicSubject(bounds.x0 - f * w, bounds.y0 - f * h, bounds.z0 + q * d, 
					bounds.x0 + g * w, bounds.y0 + g * h, bounds.z0 + d, objectColor));				
		}

		// The sub-progress listener is attached only while setObject runs, so the object-setting
		// work shows on the sub bar.
		scan.addProgressListener(subProgressListener);
		scan.setStatistics(statistics);
		scan.setObject(object);
		scan.removeProgressListener(subProgressListener);
		return scan;
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#showStatistics(java.lang.String)
	 */
	@Override
	protected void showStatistics(final String text) {
		// Called from the pipeline, so the text is set later on the UI thread rather than from the
		// calling thread.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				statisticsText.setText(text);
			}
		});
	}
	
	/**
	 * @see e3d.gui.SpaceGUI#help()
	 */
	@Override
	public void help() {
		// Opens the help window with the application name and the help location.
		new E3DHelp(display, NAME, HELP_URI, this);
	}

	/**
	 * @see e3d.gui.SpaceGUI#about()
	 */
	@Override
	public void about() {
		// Shows the about box with the application name.
		about(NAME, "V3.5");
	}

	/**
	 * @see e3d.gui.SpaceGUI#finish()
	 */
	@Override
	protected void finish() {
		// Called after each run; it saves only while movie mode is on, frames remain and both
		// output file slots are set.
		if ((imgCount > 0) && (imgIndex < imgCount) && (movieFolderGroup.getFiles(0) != null) && (movieFolderGroup.getFiles(0)[0] != null) && (movieFolderGroup.getFiles(1) != null) && (movieFolderGroup.getFiles(1)[0] != null)) {
			imgIndex++;
			// Name is the base name plus a zero-padded four-digit frame number starting at 1.
			// Example: base name img and imgIndex 1 give img0001.jpg.
			final File file = new File(movieFolderGroup.getFiles(0)[0], String.format("%s%04d.jpg", movieFolderGroup.getFiles(1)[0].getName(), imgIndex));
			// The filtered image is copied into an AWT image so it can be written as JPEG with the
			// chosen quality.
			final E3DImage awtImg = new E3DImageAWT(filteredImage, 1);
			awtImg.setJPGQuality(getJPGQuality());
			try {
				awtImg.save(file, E3DImage.Format.JPG);
			} catch (final IOException exception) {
				// A failed write is only printed; the frame counter still advances and the
				// sequence continues.
				exception.printStackTrace();
			}
			movieProgressListener.done(imgIndex, "Created " + imgIndex + " / " + imgCount + " images");
			// While frames remain, the box moves for the next frame and the whole pipeline
			// restarts.
			if (imgIndex < imgCount) {
				changeBounds4NextFrame();
				restart(Step.COMPLETE);
			} else {
				movieProgressListener.finish();
			}
		}
	}
	
	/**
	 * Ermittelt die 3D-Koordinate, die in der Mitte des Bildschirms liegt, um den Scanraum um diese 3D-Koordinate
	 * herum zu verkleinern bzw. zu vergroessern.
	 */
	private void changeBounds4NextFrame() {
		// Runs on the UI thread because it reads and writes sliders.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// Feststellen, auf welches 3D-Objekt die Mitte zeigt
				final int i = xyzBuffer.length / 2;
				final int j = xyzBuffer[i].length / 2;
				final float xm = xyzBuffer[i][j][0];
				final float ym = xyzBuffer[i][j][1];
				final float zm = xyzBuffer[i][j][2];
				// NUN wird der Bildraum zoombar veraendert
				final double f = movieTransScales.getValue(0);
				final double w = boundScales.getWidth() * f;
				final double h = boundScales.getHeight() * f;
				final double d = boundScales.getDepth() * f;
				
				// X,Y ist immer zu aendern
				boundScales.setValue(0, xm - w / 2.0);
				boundScales.setValue(3, w);
				boundScales.setValue(1, ym - h / 2.0);
				boundScales.setValue(4, h);
				
				// Z nur bei gewaehlter Tiefenaenderung anpassen, sonst die Tiefenaufloesung
				if (movieControlGroup.isSelected(0)) {
					boundScales.setValue(2, zm - d / 2.0);
					boundScales.setValue(5, d);
				} else {
					// When depth is not changed the z voxel count is divided by f instead.
					// Example: 500 voxels and f 0.9 give 555; the minimum of 1 keeps the count
					// from reaching 0.
					final int zr = Math.max(1, (int) (resolutionScales.getDepth() / f));
					resolutionScales.setValue(2, zr);
				}
			}
		});
	}
	
	/**
	 * Verknuepft die Steuerungselemente mit einer automatischen Aktualisierung der Darstellung.
	 */
	protected void prepare4AutomaticReStart() {
		// Controls that change the fractal, the scan or the search box restart from scanning.
		final WidgetGroupEditedListener scanningListener = getAutoListener(Step.SCANNING);
		c0Scales.addListener(scanningListener);
		z0Scales.addListener(scanningListener);
		iterationScales.addListener(scanningListener);
		boundScales.addListener(scanningListener);
		boundControlButtons.addListener(scanningListener);
		resolutionScales.addListener(scanningListener);
		fractalType.addListener(scanningListener);
		scanLevelsScales.addListener(scanningListener);
		normalPrecisionScales.addListener(scanningListener);
		compensationScales.addListener(scanningListener);
		rotationScales.addListener(scanningListener);
		translationScales.addListener(scanningListener);
		scaleScales.addListener(scanningListener);
		objectColorScales.addListener(scanningListener);
		objectColorFrequencyScales.addListener(scanningListener);
		scanType.addListener(scanningListener);
		bulbScales.addListener(scanningListener);
		boxScales.addListener(scanningListener);
		sourroundingCheckButtons.addListener(scanningListener);
		glowColorScales.addListener(scanningListener);
		glowRadiusScales.addListener(scanningListener);
		glowShapeRadioButtons.addListener(scanningListener);

		// View, light, material and environment controls restart from rendering, keeping the last
		// scan.
		final WidgetGroupEditedListener renderingListener = getAutoListener(Step.RENDERING);
		focusScales.addListener(renderingListener);
		viewScales.addListener(renderingListener);
		distanceScales.addListener(renderingListener);
		lightScales.addListener(renderingListener);
		lightColorScales.addListener(renderingListener);
		materialScales.addListener(renderingListener);
		ambientScales.addListener(renderingListener);
		ambientShiftScales.addListener(renderingListener);
		envImageGroup.addListener(renderingListener);

		// Filter controls restart from filtering, keeping the rendered image.
		final WidgetGroupEditedListener filteringListener = getAutoListener(Step.FILTERING);
		hsbScales.addListener(filteringListener);
		bgScales.addListener(filteringListener);
		shiftColorScales.addListener(filteringListener);
		colorShiftScales.addListener(filteringListener);
		focusFilterScales.addListener(filteringListener);
		bgImageGroup.addListener(filteringListener);
		
	}

	/**
	 * Liest die Argumente von der Kommandozeile und startet die Applikation.
	 * 
	 * @param args Die Kommandozeilen-Argumente.
	 */
	public static void main(final String[] args) {
		// The constructor runs the event loop itself, so nothing more is needed here; args are not
		// read.
		new FractalGUI();
	}

}

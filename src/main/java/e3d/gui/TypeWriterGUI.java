/*
 * Builds an SWT window that turns typed text in a zipped font into 3D Bezier mesh surfaces and
 * shows the rendered and filtered image, with controls spread over five tabs. The constructor lays
 * out the image area and the tabs, ties each control group to a restart step, then calls run().
 * Text, font, texture and mesh controls restart from scanning, viewer, light, material and
 * environment controls from rendering, and filter controls from filtering. scanning() loads the
 * font, applies translation, rotation and scale, pads the bounds and fills a SurfaceScan. The
 * protected getters hand the current control values and the inherited scan's sizes to the SpaceGUI
 * pipeline.
 */
package e3d.gui;

import e3d.bezier.SurfaceScan;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DMultiTransformation;
import e3d.euclidean.transformations.E3DRotation;
import e3d.euclidean.transformations.E3DScale;
import e3d.euclidean.transformations.E3DTransformation;
import e3d.euclidean.transformations.E3DTranslation;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.ImageGroup;
import e3d.gui.groups.RadioButtonGroup;
import e3d.gui.groups.TextGroup;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.ColorShiftScaleGroup;
import e3d.gui.groups.scales.FocusScaleGroup;
import e3d.gui.groups.scales.FontScaleGroup;
import e3d.gui.groups.scales.HSBScaleGroup;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.SingleVerticalScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.BezierScaleGroup;
import e3d.gui.groups.scales.special.MaterialScaleGroup;
import e3d.gui.groups.special.FontTypeComboGroup;
import e3d.gui.icons.Icons;
import e3d.gui.images.ImageLocator;
import e3d.gui.images.ImageProgress;
import e3d.gui.images.Perspective;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DHelp;
import e3d.gui.utils.SWTUtils;
import e3d.typewriter.E3DFont;
import e3d.utils.ArrayUtils;
import e3d.utils.Getter;
import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.visualization.environment.E3DBoxEnvironment;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A GUI (Graphical User Interface) for the 3D Type Writer using SWT.
 */
public class TypeWriterGUI extends SpaceGUI
{
	/**
	 * Used as window title, help title and about title; the version also appears as a separate
	 * literal in about(), so both must change together.
	 */
	private static final String NAME = "3D Bezier Type Writer (V3.5)";
	private static final String HELP_URI = "help/typewriter/index";
	/**
	 * Pixel size hints for the scrolled image area, applied before the shell computes its
	 * preferred size.
	 */
	private static final int IMAGE_DEFAULT_WIDTH = 400;
	private static final int IMAGE_DEFAULT_HEIGHT = 400;
	
	/** The bezier mesh file. */
	protected File bezierMeshFile = null;
	
	/** The bezier image file. */
	protected File bezierImageFile = null;
	
	/** The image component that displays rendering/filtering effects. */
	protected final ScrollableImage scrollableImage;
	
	/** The progress listener for image scanning. */
	protected final ImageProgress progressListener;
	
	/** The sub progress listener for image scanning. */
	protected final ImageProgress subProgressListener;
	
	/** The 3D bezier mesh surfaces. */
	protected Surfaces surfaces = null;

	protected final XYZScaleGroup rotationScales;
	protected final XYZScaleGroup translationScales;
	protected final TextGroup textGroup;
	protected final FileGroup fontDataGroup;
	protected final FontTypeComboGroup fontTypeComboGroup;
	protected final FontScaleGroup fontScales;
	protected final ColorScaleGroup objectColorScales;
	protected final BezierScaleGroup bezierScales;
	protected final XYZScaleGroup viewScales;
	protected final XYZScaleGroup focusScales;
	protected final SingleVerticalScaleGroup distanceScales;
	protected final XYZScaleGroup lightScales;
	protected final ColorScaleGroup lightColorScales;
	protected final SingleHorizontalScaleGroup ambientShiftScales;
	protected final SingleVerticalScaleGroup ambientScales;
	protected final ColorScaleGroup bgScales;
	protected final HSBScaleGroup hsbScales;
	protected final MaterialScaleGroup materialScales;
	protected final ColorShiftScaleGroup colorShiftScales;
	protected final ColorScaleGroup shiftColorScales;
	protected final FocusScaleGroup focusFilterScales;
	protected final ImageGroup envImageGroup;
	protected final ImageGroup texImageGroup;
	protected final ImageGroup bgImageGroup;
	protected final RadioButtonGroup texPolicyRadioButtons;
	final ZoomScaleGroup zoomScale;
	protected final SingleHorizontalScaleGroup jpgScale;
	
	/**
	 * Constructs the GUI for the 3D Bezier Type Writer.
	 */
	public TypeWriterGUI()
	{
		shell.setText(NAME);
		extendFileMenu();
		extendViewMenu();

		Composite main = new Composite(shell, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		main.setLayout(new GridLayout(2, false));
		
		scrollableImage = new ScrollableImage(main);
		((GridData)scrollableImage.getScroll().getLayoutData()).widthHint = IMAGE_DEFAULT_WIDTH;
		((GridData)scrollableImage.getScroll().getLayoutData()).heightHint = IMAGE_DEFAULT_HEIGHT;
		// getProgressListener returns the main listener, while the sub listener is attached to the
		// SurfaceScan only while setSurfaces runs in scanning().
		progressListener = new ImageProgress(scrollableImage, -36, 1.0);
		subProgressListener = new ImageProgress(scrollableImage, 37, 0.67);
		
		Composite controlFrame = new Composite(main, SWT.NONE);
		controlFrame.setLayout(new GridLayout(1, false));
		controlFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		TabFolder tabFolder = new TabFolder(controlFrame, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Calling update() on selection makes the newly shown tab repaint at once rather than
		// waiting for pending paint events.
		tabFolder.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e) { }
			public void widgetSelected(SelectionEvent e)
			{
				tabFolder.update();
			}
		});

		// text
		Composite textFrame = new Composite(tabFolder, SWT.NONE);
		textFrame.setLayout(new GridLayout(2, false));
		textFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Entry 0 of this group becomes the font text in scanning().
		textGroup = new TextGroup(textFrame, "Type-Writer", new String[] {"Text:"}, new String[] {""}, 100, 200);
		((GridData)textGroup.getGroup().getLayoutData()).horizontalSpan = 2;
		// A single zip-file entry; start() refuses to run while getFiles(0) is null, and
		// scanning() opens only the first file of that entry.
		fontDataGroup = new FileGroup(textFrame, "Font", new String[] {"Zip-Archive:"}, new String[1], new File[1][], new String[][] {new String[] {"Zip Files", "All Files"}}, new String[][]{new String[]{"*.zip;*.ZIP", "*.*"}}, new Boolean[] {true}, new Boolean[] {false}, new Boolean[1], 100, 200, true, false);
		((GridData)fontDataGroup.getGroup().getLayoutData()).horizontalSpan = 2;
		fontTypeComboGroup = new FontTypeComboGroup(textFrame, "Font-Type", 100);
		((GridData)fontTypeComboGroup.getGroup().getLayoutData()).horizontalSpan = 2;
		// When this group holds images, scanning() passes them to the scan as textures, split into
		// tiles if the split policy is chosen.
		texImageGroup = new ImageGroup(textFrame, "Texture Images", new String[]{"Images:"}, new String[1], new File[1][], new String[][]{new String[]{"Supported Files", "All Files"}}, new String[][]{new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}}, new Boolean[]{true}, new Boolean[]{true}, new Boolean[]{false}, 75, 200);
		((GridData)texImageGroup.getGroup().getLayoutData()).horizontalSpan = 2;
		// Button order matters: scanning() maps indices 0 to 3 onto policies in a switch and tests
		// index 3 for splitting, so reordering the labels changes behaviour; index 0 is the
		// initial choice.
		texPolicyRadioButtons = new RadioButtonGroup(textFrame, "Texture Choosing Policy",
			new String[] {"forward", "backward", "random", "split"}, new String[] {"forward", "backward", "random", "split"}, 0, 100, true, false);
		((GridData)texPolicyRadioButtons.getGroup().getLayoutData()).horizontalSpan = 2;
		// Indent, boldness, radial points and horizontal spacing are read from this group in
		// scanning() and set on the font.
		fontScales = new FontScaleGroup(textFrame, "Parameters", 10.0, 2.0, 0.0, 1.0, 5.0, 40, 20, 100, 10, 100, false);
		// Its color is wrapped in an E3DColor and given to the font, so changing it restarts from
		// scanning.
		objectColorScales = new ColorScaleGroup(textFrame, "Text-Color", 255, 255, 255, 255, 100, false);
		
		TabItem textTab = new TabItem(tabFolder, SWT.NONE);
		textTab.setText("Text");
		textTab.setControl(textFrame);

		// bezier
		Composite bezierFrame = new Composite(tabFolder, SWT.NONE);
		bezierFrame.setLayout(new GridLayout(2, false));
		bezierFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// scanning() reads the scale factor and point density from this group; a factor of exactly
		// 1.0 adds no scale transformation.
		bezierScales = new BezierScaleGroup(bezierFrame, "Meshes", 10.0, 2.0, 1.0, 1, 0, 0, 50, 5000, 10, 5, 5, 100, false);
		SWTUtils.space(bezierFrame);
		// Read as a vector in scanning(); an all-zero rotation adds no transformation.
		rotationScales = new XYZScaleGroup(bezierFrame, "Rotation", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);
		// Read as a vector in scanning(); an all-zero translation adds no transformation.
		translationScales = new XYZScaleGroup(bezierFrame, "Translation", 10.0, 0.0, 0.0, 0.0, -10, -10, -10, 10, 10, 10, 100, false);

		TabItem bezierTab = new TabItem(tabFolder, SWT.NONE);
		bezierTab.setText("Bezier");
		bezierTab.setControl(bezierFrame);
		
		// rendering
		Composite renderingFrame = new Composite(tabFolder, SWT.NONE);
		renderingFrame.setLayout(new GridLayout(3, false));
		renderingFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// getViewPosition() takes its direction from these scales and its length from
		// distanceScales.
		viewScales = new XYZScaleGroup(renderingFrame, "Viewer Position", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);
		Perspective viewPerspective = new Perspective(scrollableImage, viewScales, new Color(display, 0xC0, 0xFF, 0x81), Perspective.POSITION_RIGHT);
		viewPerspective.show();
		// getViewPosition() treats a value of zero or less as 100000.0.
		distanceScales = new SingleVerticalScaleGroup(renderingFrame, "Dist.", "viewer distance", "distance_focus.png", 0.1, 0.0, 0, 100, 100, false);
		focusScales = new XYZScaleGroup(renderingFrame, "Focus-Point (offset)", 1.0, 0.0, 0.0, 0.0, -100, -100, -100, 100, 100, 100, 100, false);
		// getLightPositions() multiplies this vector by 10000.0.
		lightScales = new XYZScaleGroup(renderingFrame, "Light-Point", 1.0, 0.0, 0.0, -10.0, -10, -10, -10, 10, 10, 10, 100, false);
		Perspective lightPerspective = new Perspective(scrollableImage, lightScales, new Color(display, 0xFF, 0xFF, 0x81), Perspective.POSITION_BOTTOM);
		lightPerspective.show();
		ambientScales = new SingleVerticalScaleGroup(renderingFrame, "Amb.", "Ambient light", "diffusion_focus.png", 10.0, 0.1, 0, 20, 100, false);
		// Besides the direct light color, this group is the base that getAmbientLightColor()
		// shifts in hue.
		lightColorScales = new ColorScaleGroup(renderingFrame, "Light-Color", 255, 255, 255, 255, 100, false);
		((GridData)lightColorScales.getGroup().getLayoutData()).verticalSpan = 2;
		ambientShiftScales = new SingleHorizontalScaleGroup(renderingFrame, "Ambient Light Color Shift", "Hue-Shift", "hue_focus.png", 10.0, 0.0, -10, 10, 100, true);
		((GridData)ambientShiftScales.getGroup().getLayoutData()).horizontalSpan = 2;
		// Nested composite spanning all three columns so the material and environment groups sit
		// in their own two-column row.
		Composite envMaterialFrame = new Composite(renderingFrame, SWT.NONE);
		envMaterialFrame.setLayout(SWTUtils.gridLayout(2, false, 5, 5, 0, 0, 0, 0, 0, 0));
		envMaterialFrame.setLayoutData(SWTUtils.gridData(SWT.FILL, SWT.FILL, 0, 0, -1, -1, false, false));
		((GridData)envMaterialFrame.getLayoutData()).horizontalSpan = 3;
		materialScales = new MaterialScaleGroup(envMaterialFrame, "Material", 0.5, 0.0, 0.0, 0.0, 100, false);
		// Entries are Front, Left, Upper, Back, Right, Lower at indices 0 to 5; getEnvironment()
		// reads them by these indices, so the label order and that method must change together.
		envImageGroup = new ImageGroup(envMaterialFrame, "Environment Images (sourrounding box)", new String[]{"Front:", "Left:", "Upper:", "Back:", "Right:", "Lower:"}, new String[6], new File[6][], new String[][]{new String[]{"Supported Files", "All Files"}, new String[]{"Supported Files", "All Files"}, new String[]{"Supported Files", "All Files"}, new String[]{"Supported Files", "All Files"}, new String[]{"Supported Files", "All Files"}, new String[]{"Supported Files", "All Files"}}, new String[][]{new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}, new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}, new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}, new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}, new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}, new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}}, new Boolean[]{true, true, true, true, true, true}, new Boolean[]{false, false, false, false, false, false}, new Boolean[]{false, false, false, false, false, false}, 50, 150);

		TabItem renderingTab = new TabItem(tabFolder, SWT.NONE);
		renderingTab.setText("Rendering");
		renderingTab.setControl(renderingFrame);
		
		// filter
		Composite filterFrame = new Composite(tabFolder, SWT.NONE);
		filterFrame.setLayout(new GridLayout(3, false));
		filterFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// getBGImage() reads only the first image of this single entry.
		bgImageGroup = new ImageGroup(filterFrame, "Background Image", new String[]{"Background"}, new String[1], new File[1][], new String[][]{new String[]{"Supported Files", "All Files"}}, new String[][]{new String[]{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}}, new Boolean[]{true}, new Boolean[]{false}, new Boolean[]{false}, 75, 200);
		((GridData)bgImageGroup.getGroup().getLayoutData()).horizontalSpan = 3;
		bgScales = new ColorScaleGroup(filterFrame, "Background Color", 0, 0, 0, 0, 100, false);
		focusFilterScales = new FocusScaleGroup(filterFrame, "Focus", 0.0, 0.0, 100, false);
		hsbScales = new HSBScaleGroup(filterFrame, "HSB-Filter", 0.0, 1.0, 1.0, 100, false);
		shiftColorScales = new ColorScaleGroup(filterFrame, "Shift Color", 0, 0, 255, 255, 100, false);
		colorShiftScales = new ColorShiftScaleGroup(filterFrame, "Shift", 0.0, 0.0, 100, false);

		TabItem filterTab = new TabItem(tabFolder, SWT.NONE);
		filterTab.setText("Filter");
		filterTab.setControl(filterFrame);

		// image
		Composite imageFrame = new Composite(tabFolder, SWT.NONE);
		imageFrame.setLayout(new GridLayout(2, false));
		imageFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The zoom is a percentage; the listener divides by 100, so 150 becomes a factor of 1.5.
		// It only rescales the view and is not part of the automatic restart wiring.
		zoomScale = new ZoomScaleGroup(imageFrame, "Zoom", 100.0, true, 100, false);
		zoomScale.addListener(new WidgetGroupEditedListener()
		{
			public void edited(WidgetGroup source, int index, int value)
			{
				scrollableImage.setZoom(zoomScale.getZoom() / 100.0);
			}
			public void finished(WidgetGroup source, int index, int value) { }
		});
		// getJPGQuality() returns this value cast to float.
		jpgScale = new SingleHorizontalScaleGroup(imageFrame, "JPEG Parameters", "Quality", null, 20.0, 0.9, 10, 20, 100, true);
		TabItem imageTab = new TabItem(tabFolder, SWT.NONE);
		imageTab.setText("View");
		imageTab.setControl(imageFrame);
		
		// The shell takes its preferred size but is capped at 1800 by 1200 pixels.
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(Math.min(1800, size.x), Math.min(1200, size.y));
		
		// A placeholder image is shown until the first result; if the icon cannot be loaded the
		// exception is ignored and the area stays empty.
		try { scrollableImage.setE3DImage(Icons.getE3DImageSWT("e3d_persp.png")); } catch (Exception ex) { }
		
		// Each getter reads an inherited field at call time, so ImageLocator sees the values of
		// the latest run rather than those present during construction.
		Getter<E3DVector> voxelSizeGetter = new Getter<E3DVector>()
		{
			public E3DVector get()
			{
				return voxelSize;
			}
		};

		Getter<E3DVector> viewPosGetter = new Getter<E3DVector>()
		{
			public E3DVector get()
			{
				return viewPos;
			}
		};
		
		Getter<float[][][]> xyzBufferGetter = new Getter<float[][][]>()
		{
			public float[][][] get()
			{
				return xyzBuffer;
			}
		};
		
		Getter<double[]> dMinMaxGetter = new Getter<double[]>()
		{
			public double[] get()
			{
				return dMinMax;
			}
		};

		// The locator is created for its effect on scrollableImage and is not kept in a field.
		new ImageLocator(scrollableImage, voxelSizeGetter, viewPosGetter, xyzBufferGetter, dMinMaxGetter);
		
		// Listeners are attached only here, after every control group exists, and run() comes last
		// once the window is complete.
		prepare4AutomaticRestart();

		coolBar.setStartable(true);

		run();
	}

	protected ScrollableImage getScrollableImage()
	{
		return scrollableImage;
	}

	/**
	 * Builds a fresh material from the current gloss, mirror, glow and refractivity, with null in
	 * the fourth argument.
	 */
	protected E3DMaterial getDefaultMaterial() { return new E3DMaterial(materialScales.getGloss(), materialScales.getMirror(), materialScales.getGlow(), null, materialScales.getRefractivity()); }
	/**
	 * Returns the viewer direction from viewScales passed to norm with the distance scale value,
	 * where zero or a negative distance is replaced by 100000.0.
	 */
	protected E3DVector getViewPosition()
	{
		E3DVector pos = viewScales.getXYZ();
		double dist = distanceScales.getValue();
		pos.norm(dist <= 0.0 ? 100000.0: dist);
		return pos;
	}
	protected E3DVector getFocusPoint() { return focusScales.getXYZ(); }
	
	/**
	 * Always returns a list of exactly one light; the scale vector is multiplied by 10000.0, so
	 * (0, 0, -10) becomes (0, 0, -100000).
	 */
	protected List<E3DVector> getLightPositions()
	{
		List<E3DVector> lightPositions = new ArrayList<E3DVector>(1);
		E3DVector lightPos = lightScales.getXYZ();
		lightPos.multiplicate(10000.0);
		lightPositions.add(lightPos);
		return lightPositions;
	}
	
	protected int getLightColor() { return lightColorScales.getColor(); }
	/**
	 * Changes the light color's hue by the shift value while passing 1.0 for the saturation and
	 * brightness arguments.
	 */
	protected int getAmbientLightColor()
	{
		double shift = ambientShiftScales.getValue();
		return E3DColor.changeHSB(lightColorScales.getColor(), shift, 1.0, 1.0);
	}
	protected double getAmbient() { return ambientScales.getValue(); }
	protected double getHue() { return hsbScales.getHue(); }
	protected double getSaturation() { return hsbScales.getSaturation(); }
	protected double getBrightness() { return hsbScales.getBrightness(); }
	protected int getBGColor() { return bgScales.getColor(); }
	protected int getShiftColor() { return shiftColorScales.getColor(); }
	protected double getBlueShift() { return colorShiftScales.getBlueShift(); }
	protected double getWhiteShift() { return colorShiftScales.getWhiteShift(); }
	public double getMaxBlurRadius() { return focusFilterScales.getMaxBlurRadius(); }
	public double getFocalDistance() { return focusFilterScales.getFocalDistance(); }
	/**
	 * Returns null when the group has no images for its single entry.
	 */
	protected E3DImage getBGImage()
	{
		E3DImage[] images = bgImageGroup.getImages(0);
		return images != null && images.length > 0? images[0]: null;
	}
	
	/**
	 * These read the inherited scan, so they give meaningful values only after a scanning step has
	 * produced one.
	 */
	protected E3DBoundingBox getBounds() { return scan.getTightBounds(); }
	protected int getImageWidth() { return scan.getWidth(); }
	protected int getImageHeight() { return scan.getHeight(); }
	protected int getZBufferDepth() { return scan.getDepth(); }
	
	/**
	 * Returns null when all six faces are empty; otherwise each face is the first image of its
	 * entry or null, and the box uses the tight bounds of the current scan.
	 */
	protected E3DEnvironment getEnvironment()
	{
		E3DImage leftImg = ArrayUtils.get(envImageGroup.getImages(1), 0, null);
		E3DImage upperImg = ArrayUtils.get(envImageGroup.getImages(2), 0, null);
		E3DImage frontImg = ArrayUtils.get(envImageGroup.getImages(0), 0, null);
		E3DImage rightImg = ArrayUtils.get(envImageGroup.getImages(4), 0, null);
		E3DImage lowerImg = ArrayUtils.get(envImageGroup.getImages(5), 0, null);
		E3DImage backImg = ArrayUtils.get(envImageGroup.getImages(3), 0, null);

		if(leftImg == null && upperImg == null && frontImg == null && rightImg == null && lowerImg == null && backImg == null)
			return null;
		E3DBoundingBox bounds = getBounds();
		return new E3DBoxEnvironment(envDirectlyVisible, bounds, leftImg, rightImg, upperImg, lowerImg, frontImg, backImg);
	}

	protected ProgressListener getProgressListener() { return progressListener; }
	protected ProgressListener getSubProgressListener() { return subProgressListener; }

	public float getJPGQuality() { return (float)jpgScale.getValue(); }

	/**
	 * These flags leave out the load item and the edit and view menus, and mark the GUI as
	 * startable.
	 */
	public boolean hasLoadItem() { return false; }
	public boolean isStartable() { return true; }
	public boolean hasEditMenu() { return false; }
	public boolean hasViewMenu() { return false; }

	/**
	 * Does nothing, matching hasLoadItem() returning false.
	 */
	public void load() { }

	/**
	 * Saves the filtered image and keeps the chosen file so the next save starts from it.
	 */
	public void save()
	{
		bezierImageFile = saveImage("Save Bezier Image", filteredImage, bezierImageFile);
	}

	/**
	 * Shows a busy message while a run is pending, asks for a font when none is chosen, and
	 * otherwise restarts the whole pipeline.
	 */
	public void start()
	{
		if(future != null)
			showBusyMessage();
		else if(fontDataGroup.getFiles(0) == null)
		{
			MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			msgBox.setText("No Font");
			msgBox.setMessage("Define a font zip archive first...");
			msgBox.open();
		}
		else
			restart(Step.COMPLETE);
	}
	
	/**
	 * Returns null when no font archive is set; otherwise returns a scan filled with the
	 * transformed text surfaces.
	 */
	protected SurfaceScan scanning() throws Exception
	{
		statistics.clear();
		if(fontDataGroup.getFiles(0) == null)
			return null;
		else
		{
			E3DFont font = fontTypeComboGroup.getFont();
			// try-with-resources closes the archive once the font data is loaded, even when
			// loading throws; only the first file of the entry is opened.
			try (ZipFile fontArchive = new ZipFile(ArrayUtils.get(fontDataGroup.getFiles(0), 0, null)))
			{
				font.loadFontData(fontArchive);
			}
			// Color, indent, boldness, radial points, spacing and text are set after the data is
			// loaded and before the meshes are generated.
			font.setColor(new E3DColor(objectColorScales.getColor()));
			font.setIndent(fontScales.getIndent());
			font.setBoldness(fontScales.getBoldness());
			font.setRadialPoints(fontScales.getRadialPoints());
			font.setHorizontalSpacing(fontScales.getHorizontalSpacing());
			font.setText(textGroup.getContent(0));
			Surfaces surfaces = font.asBezierMeshs();
			// Transformations are added in the order translation, rotation, scale, and each only
			// when it differs from identity, so default settings leave the list empty.
			E3DMultiTransformation pointTransformations = new E3DMultiTransformation();
			E3DVector translation = translationScales.getXYZ();
			E3DTransformation shift;
			if(translation.x != 0.0 || translation.y != 0.0 || translation.z != 0.0)
				pointTransformations.add(shift = new E3DTranslation(translation));
			else
				shift = null;

			E3DVector rotation = rotationScales.getXYZ();
			E3DTransformation spin;
			if(rotation.x != 0.0 || rotation.y != 0.0 || rotation.z != 0.0)
				pointTransformations.add(spin = new E3DRotation(rotation, false, false, true));
			else
				spin = null;

			E3DScale scale;
			double scaleFactor = bezierScales.getScaleFactor();
			if(scaleFactor != 1.0)
				pointTransformations.add(scale = new E3DScale(scaleFactor));
			else
				scale = null;
			
			// The bounds come from the transformed surfaces, so the scan grid follows the text
			// after moving, turning and scaling.
			Surfaces transformed = surfaces.transformed(pointTransformations);
			E3DBoundingBox bounds = transformed.getBounds();
			// The margin is a tenth of the largest extent on every side; bounds of 200 by 50 by 20
			// get a margin of 20 and become 240 by 90 by 60, giving a grid of 240 by 90 by 60
			// after truncation.
			double margin = MathUtils.max(bounds.width(), bounds.height(), bounds.depth()) / 10.0;
			bounds.x0 -= margin;
			bounds.x1 += margin;
			bounds.y0 -= margin;
			bounds.y1 += margin;
			bounds.z0 -= margin;
			bounds.z1 += margin;
			int width = (int)bounds.width();
			int height = (int)bounds.height();
			int depth = (int)bounds.depth();
			SurfaceScan scan = new SurfaceScan(bounds, width, height, depth);
			scan.setDensity(bezierScales.getDensity());
			scan.setRandomizeColors(false);
			// With the split policy each image is cut into as many tiles as the font has radial by
			// longitudinal surfaces per segment; otherwise the split is 1 by 1, keeping the images
			// whole.
			if(texImageGroup.getImages(0) != null)
			{
				boolean splitTextures = texPolicyRadioButtons.getSelected() == 3;
				E3DImageSWT[] textures = texImageGroup.getImages(0);
				int splitX = splitTextures? font.getRadialSurfacesPerSegment(): 1;
				int splitY = splitTextures? font.getLongitudinalSurfacesPerSegment(): 1;
				scan.setTextures(splitTextures(textures, splitX, splitY));
			}
			// Split mode (index 3) hands out the tiles with the forward policy.
			switch(texPolicyRadioButtons.getSelected())
			{
				case 0: scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.FORWARD); break;
				case 1: scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.BACKWARD); break;
				case 2: scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.RANDOM); break;
				case 3: scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.FORWARD); break;
			}
			// The sub listener reports progress only while setSurfaces runs and is detached right
			// after.
			scan.addProgressListener(subProgressListener);
			scan.setSurfaces(transformed);
			scan.removeProgressListener(subProgressListener);
			return scan;
		}
	}

	protected void showStatistics(String string) { }
	
	public void help() { new E3DHelp(display, NAME, HELP_URI, this); }
	public void about() { about(NAME, "V3.5"); }
	
	/**
	 * Splits each of the given 2D images into splitX by splitY
	 * portions. A missing image yields missing portions.
	 *
	 * @param  textures the 2D images.
	 * @param  splitX the number of portions in x direction.
	 * @param  splitY the number of portions in y direction.
	 * @return the portions of all images.
	 */
	private final E3DImage[] splitTextures(E3DImage[] textures, int splitX, int splitY) throws Exception
	{
		// The result holds splitX times splitY entries per image, ordered by image, then column,
		// then row. Each tile takes the remaining size divided by the remaining tiles, so the last
		// tile absorbs the rest: a width of 10 in 3 columns gives widths 3, 3 and 4.
		int n = splitX * splitY * textures.length;
		E3DImage[] splittedTextures = new E3DImage[n];
		int j = 0;
		for(int i=0; i<textures.length; i++)
		{
			E3DImage texture = textures[i];
			if(texture == null)
			{
				// A null image still takes its splitX times splitY slots, filled with null, so
				// later tiles keep their positions.
				for(int k=0; k<splitX * splitY; k++)
					splittedTextures[j++] = null;
			}
			else
			{
				int w = texture.getWidth() / splitX;
				int x0 = 0;
				for(int x=0; x<splitX; x++)
				{
					// The height restarts from the full image height for each column.
					int h = texture.getHeight() / splitY;
					int y0 = 0;
					for(int y=0; y<splitY; y++)
					{
						splittedTextures[j++] = texture.crop(x0, y0, w, h);
						y0 += h;
						// After the last row both the remaining height and the remaining count are
						// 0, which div maps to 0 instead of dividing by zero.
						h = div(texture.getHeight() - y0, splitY - y - 1);
					}
					x0 += w;
					// After the last column both arguments are 0 as well, so div again yields 0
					// rather than throwing.
					w = div(texture.getWidth() - x0, splitX - x - 1);
				}
			}
		}
		return splittedTextures;
	}
	
	/**
	 * Only the case where both values are 0 is guarded; any other division by zero still throws.
	 */
	private int div(int a, int b) { return a == 0 && b == 0? 0: a / b; }

	/**
	 * Each control group gets the listener for the earliest step its values feed: text, font,
	 * texture and mesh groups restart from scanning, viewer, light, material and environment
	 * groups from rendering, and filter groups from filtering.
	 */
	protected void prepare4AutomaticRestart()
	{
		WidgetGroupEditedListener scanningListener = getAutoListener(Step.SCANNING);
		bezierScales.addListener(scanningListener);
		rotationScales.addListener(scanningListener);
		translationScales.addListener(scanningListener);
		texImageGroup.addListener(scanningListener);
		texPolicyRadioButtons.addListener(scanningListener);
		textGroup.addListener(scanningListener);
		fontScales.addListener(scanningListener);
		objectColorScales.addListener(scanningListener);
		fontDataGroup.addListener(scanningListener);
		fontTypeComboGroup.addListener(scanningListener);
		
		WidgetGroupEditedListener renderingListener = getAutoListener(Step.RENDERING);
		focusScales.addListener(renderingListener);
		viewScales.addListener(renderingListener);
		distanceScales.addListener(renderingListener);
		lightScales.addListener(renderingListener);
		lightColorScales.addListener(renderingListener);
		materialScales.addListener(renderingListener);
		ambientScales.addListener(renderingListener);
		ambientShiftScales.addListener(renderingListener);
		envImageGroup.addListener(renderingListener);
		
		WidgetGroupEditedListener filteringListener = getAutoListener(Step.FILTERING);
		hsbScales.addListener(filteringListener);
		bgScales.addListener(filteringListener);
		shiftColorScales.addListener(filteringListener);
		colorShiftScales.addListener(filteringListener);
		focusFilterScales.addListener(filteringListener);
		bgImageGroup.addListener(filteringListener);
	}
	
	/**
	 * Creating the GUI builds the window and enters run() from the constructor.
	 */
	public static void main(String[] args) { new TypeWriterGUI(); }
}

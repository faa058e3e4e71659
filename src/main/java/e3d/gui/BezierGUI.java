/*
 * A desktop window that turns Bezier mesh definitions loaded from XML into rendered voxel images,
 * with the picture on the left and five tabs of sliders and image pickers on the right. load()
 * parses the chosen file into surfaces. scanning() splits those surfaces, moves, rotates and
 * scales them, and fits a bounding box with a margin. It then fills a SurfaceScan with texture and
 * projection settings. The many protected getters hand the current widget values to the inherited
 * rendering and filtering steps. prepare4AutomaticRestart ties each widget group to the earliest
 * step its value affects, so an edit reruns only the steps from that point on.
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
import e3d.gui.groups.ImageGroup;
import e3d.gui.groups.RadioButtonGroup;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.ColorShiftScaleGroup;
import e3d.gui.groups.scales.FocusScaleGroup;
import e3d.gui.groups.scales.HSBScaleGroup;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.SingleVerticalScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.BezierScaleGroup;
import e3d.gui.groups.scales.special.MaterialScaleGroup;
import e3d.gui.icons.Icons;
import e3d.gui.images.ImageLocator;
import e3d.gui.images.ImageProgress;
import e3d.gui.images.Perspective;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.E3DHelp;
import e3d.gui.utils.SWTUtils;
import e3d.io.xml.XMLMeshObjects;
import e3d.io.xml.XMLMeshParser;
import e3d.utils.ArrayUtils;
import e3d.utils.Getter;
import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.utils.Tagger;
import e3d.visualization.colorizer.E3DProjectionBox;
import e3d.visualization.environment.E3DBoxEnvironment;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * 3D Bezier Renderer: Creates 3D voxel-images, based on approximated
 * mesh-models of bezier surfaces
 * 
 */

public class BezierGUI extends SpaceGUI
{
	/**
	 * Shown as the window title and passed to the help dialog; the about box gets its version text
	 * separately.
	 */
	private static final String NAME="3D Bezier Renderer (V3.5)";
	private static final String HELP_URI="help/bezier/index";
	/**
	 * Only size hints for the scrolled canvas; the shell's final size is computed later from its
	 * preferred size.
	 */
	private static final int IMAGE_DEFAULT_WIDTH=400;
	private static final int IMAGE_DEFAULT_HEIGHT=400;
	
	/**
	 * The last chosen mesh file, preselected in the next load dialog; it stays null until the
	 * first selection.
	 */
	protected File bezierMeshFile=null;
	/**
	 * Passed to saveImage as the default target and replaced by whatever saveImage returns.
	 */
	protected File bezierImageFile=null;
	
    protected final ScrollableImage scrollableImage;
    protected final ImageProgress progressListener;
    /**
     * A second progress display on the same canvas; scanning() attaches it only while the surfaces
     * are being scanned.
     */
    protected final ImageProgress subProgressListener;
    
	/**
	 * Stays null until a file parses without error; while it is null, start() only shows a hint
	 * and scanning() returns null.
	 */
	protected Surfaces surfaces=null;
	
	/**
	 * Rotation, translation, Bezier, projection, texture and policy widgets feed the scanning
	 * step; view, distance, focus, light, material and environment widgets feed rendering; the
	 * remaining colour and focus filters feed filtering.
	 */
	protected final XYZScaleGroup rotationScales;
    protected final XYZScaleGroup translationScales;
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
    protected final ImageGroup prjImageGroup;
    protected final ImageGroup texImageGroup;
    protected final ImageGroup bgImageGroup;
    
    protected final RadioButtonGroup texPolicyRadioButtons;
    
    /**
     * The slider value is a percentage; the listener below divides it by 100 before passing it to
     * the canvas.
     */
    final ZoomScaleGroup zoomScale;
    
    /**
     * Read as a double and narrowed to float in getJPGQuality.
     */
    protected final SingleHorizontalScaleGroup jpgScale;

    public BezierGUI() 
    {
    	// Basic initialization
    	super();
   
		// Set the title of the application
        shell.setText(NAME);
        
        // Initialize menu items
        extendFileMenu();
		// The menus are extended before any widget exists, so the menu bar is in place before
		// layout sizes are computed.
		extendViewMenu();
		
		// Two main parts: a canvas for showing the generated image
		// and a control panel beside it
		
		// Show the current image: a composite canvas, with scrollbars
		Composite main = new Composite(shell,SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns: the scrolled image on the left and the control frame on the right.
		main.setLayout(new GridLayout(2,false));
  		scrollableImage=new ScrollableImage(main);
  		
  		// Set default image size
  		((GridData)(scrollableImage.getScroll().getLayoutData())).widthHint=IMAGE_DEFAULT_WIDTH;
  		((GridData)(scrollableImage.getScroll().getLayoutData())).heightHint=IMAGE_DEFAULT_HEIGHT;

  		// Relay progress events to the image
  		progressListener=new ImageProgress(scrollableImage,-36,1);
  		// A separate progress display for the nested scan, so it can be shown apart from the
  		// overall progress.
  		subProgressListener=new ImageProgress(scrollableImage,37,0.67);
  		
		// Control panel frame
		Composite controlFrame=new Composite(main,SWT.NONE);
		controlFrame.setLayout(new GridLayout(1,false));
		controlFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true)); 		

		// Tabs for different types of elements
		final TabFolder tabFolder=new TabFolder(controlFrame,SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		tabFolder.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{	
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Forces pending paint requests of the newly shown tab to be handled right away
				// instead of waiting for the next idle cycle.
				tabFolder.update();
			}
		});

		// Surface definitions: Several bezier-surfaces, plus
		// scaling, rotation and position of the whole model
		Composite bezierFrame=new Composite(tabFolder,SWT.NONE);
		bezierFrame.setLayout(new GridLayout(2,false));
		bezierFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		bezierScales=new BezierScaleGroup(bezierFrame,"Meshes",
				10,2,1,
				1,0,0,
        		50,5000,10,
        		5,5,100,false);
		
		SWTUtils.space(bezierFrame);
		
		rotationScales=new XYZScaleGroup(bezierFrame,"Rotation",
				1,0,0,
				-10,
				-10,-10,-10,
				10,10,10,
				100,false);
		
		translationScales=new XYZScaleGroup(bezierFrame,"Translation",
				10,0,0,
				0,
				-10,-10,-10,
				10,10,10,
				100,false);
		
		// SWT appends tabs in creation order, so the order here fixes the tab order Bezier,
		// Texture, Rendering, Filter, View.
		TabItem bezierTab=new TabItem(tabFolder,SWT.NONE);
		bezierTab.setText("Bezier");
		bezierTab.setControl(bezierFrame);

		// Texture settings: Projectable textures of the 6 sides of the image
		Composite textureFrame=new Composite(tabFolder,SWT.NONE);
		textureFrame.setLayout(new GridLayout(1,false));
		textureFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		// Six slots with indices 0 to 5 for Front, Left, Upper, Back, Right and Lower;
		// getProjectionBox reads the slots by these same indices, so reordering the labels would
		// put images on the wrong faces.
		prjImageGroup=new ImageGroup(textureFrame,"Projection Images",
				new String[] {"Front:","Left:","Upper:","Back:","Right:","Lower:"},
				new String[6],
				new File[6][],
				new String[][] {
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"}},
				new String[][] {
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"}},
				new Boolean[] {true,true,true,true,true,true},
				new Boolean[] {false,false,false,false,false,false},
				new Boolean[] {false,false,false,false,false,false},
				50,200);
				
		// One slot; scanning() passes the whole image array of this slot to the scan as textures.
		texImageGroup=new ImageGroup(textureFrame,"Texture Images",
				new String[] {"Images:"},
				new String[1],
				new File[1][],
				new String[][] {
						{"Supported Files","All Files"}},
						new String[][] {
								{"*.png;*.jpg;*.JPG;*.PNG","*.*"}},
								new Boolean[] {true},
									new Boolean[] {true},
									new Boolean[] {false},
				75,200);

		// Selection index 0, 1 or 2 is mapped in scanning() to FORWARD, BACKWARD or RANDOM; index
		// 0 is preselected.
		texPolicyRadioButtons=new RadioButtonGroup(textureFrame,"Texture Choosing Policy",
				new String[] {"forward","backward","random"},
				new String[] {"forward","backward","random"},0,100,true,false);	
		
		TabItem textureTab=new TabItem(tabFolder,SWT.NONE);
		textureTab.setText("Texture");
		textureTab.setControl(textureFrame);
		
		
		// Rendering settings: Light, Environment, Viewpoint, distance,	...
		Composite renderingFrame=new Composite(tabFolder,SWT.NONE);
		renderingFrame.setLayout(new GridLayout(3,false));
		renderingFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		viewScales=new XYZScaleGroup(renderingFrame,"Viewer Position",
				1,0,0,
				-10,
				-10,-10,-10,
				10,10,10,
				100,false);		
		
		// An overlay on the canvas tied to the viewer-position sliders.
		Perspective viewPerspective=new Perspective(scrollableImage,viewScales,new Color(display,192,255,129),Perspective.POSITION_RIGHT);
		viewPerspective.show();

		distanceScales=new SingleVerticalScaleGroup(renderingFrame,"Dist.","viewer distance","distance_focus.png",
				0.1,0,0,100,100,false);

		focusScales=new XYZScaleGroup(renderingFrame,"Focus-Point (offset)",
				1,0,0,
				0,
				-100,-100,-100,
				100,100,100,
				100,false);
		
		lightScales=new XYZScaleGroup(renderingFrame,"Light-Point",
				1,0,0,
				-10,
				-10,-10,-10,
				10,10,10,
				100,false);
		
		Perspective lightPerspective=new Perspective(scrollableImage,lightScales,new Color(display,255,255,129),Perspective.POSITION_BOTTOM);
		lightPerspective.show();
		
		ambientScales=new SingleVerticalScaleGroup(renderingFrame,"Amb.","Ambient light","diffusion_focus.png",
				10,0.1,0,20,100,false);
		
		lightColorScales=new ColorScaleGroup(renderingFrame,"Light-Color",255,255,255,255,100,false);
		((GridData)(lightColorScales.getGroup().getLayoutData())).verticalSpan=2;
		
		ambientShiftScales=new SingleHorizontalScaleGroup(renderingFrame,"Ambient Light Color Shift",
				"Hue-Shift","hue_focus.png",
				10,0,-10,10,100,true);
		((GridData)(ambientShiftScales.getGroup().getLayoutData())).horizontalSpan=2;
		
	    Composite envMaterialFrame=new Composite(renderingFrame,SWT.NONE);
	    envMaterialFrame.setLayout(SWTUtils.gridLayout(2,false,5,5,0,0,0,0,0,0));
	    envMaterialFrame.setLayoutData(SWTUtils.gridData(SWT.FILL,SWT.FILL,0,0,-1,-1,false,false));
	    ((GridData)(envMaterialFrame.getLayoutData())).horizontalSpan=3;	    

	    materialScales=new MaterialScaleGroup(envMaterialFrame,"Material",0.5,0,0,0,100,false);
	    
		// Uses the same slot order as the projection images; getEnvironment picks each side by
		// index.
		envImageGroup=new ImageGroup(envMaterialFrame,"Environment Images (sourrounding box)",
				new String[] {"Front:","Left:","Upper:","Back:","Right:","Lower:"},
				new String[6],
				new File[6][],
				new String[][] {
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"},
					{"Supported Files","All Files"}},
				new String[][] {
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"},
					{"*.png;*.jpg;*.JPG;*.PNG","*.*"}},
				new Boolean[] {true,true,true,true,true,true},
				new Boolean[] {false,false,false,false,false,false},
				new Boolean[] {false,false,false,false,false,false},
				50,150);
				
		TabItem renderingTab=new TabItem(tabFolder,SWT.NONE);
		renderingTab.setText("Rendering");
		renderingTab.setControl(renderingFrame);
		
		// Filter options
		Composite filterFrame=new Composite(tabFolder,SWT.NONE);
		filterFrame.setLayout(new GridLayout(3,false));
		filterFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		bgImageGroup=new ImageGroup(filterFrame,"Background Image",
				new String[] {"Background"},
				new String[1],
				new File[1][],
				new String[][] {
						{"Supported Files","All Files"}},
						new String[][] {
								{"*.png;*.jpg;*.JPG;*.PNG","*.*"}},
								new Boolean[] {true},
									new Boolean[] {false},
									new Boolean[] {false},
				75,200);
		((GridData)(bgImageGroup.getGroup().getLayoutData())).horizontalSpan=3;

		bgScales=new ColorScaleGroup(filterFrame,"Background Color",0,0,0,0,100,false);
		
		focusFilterScales=new FocusScaleGroup(filterFrame,"Focus",0,0,100,false);
		
		hsbScales=new HSBScaleGroup(filterFrame,"HSB-Filter",0,1,1,100,false);
		
		shiftColorScales=new ColorScaleGroup(filterFrame,"Shift Color",0,0,255,255,100,false);
		
		colorShiftScales=new ColorShiftScaleGroup(filterFrame,"Shift",0,0,100,false);

		TabItem filterTab=new TabItem(tabFolder,SWT.NONE);
		filterTab.setText("Filter");
		filterTab.setControl(filterFrame);
		
		// Settings for the image-view and quality of saved JPEGs
		Composite imageFrame=new Composite(tabFolder,SWT.NONE);
		imageFrame.setLayout(new GridLayout(2,false));
		imageFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		
		zoomScale=new ZoomScaleGroup(imageFrame,"Zoom",100,true,100,false);
		// Zoom is applied to the canvas on every edit and is not wired to any restart, so zooming
		// never recomputes the image; for example, a value of 150 gives a zoom factor of 1.5.
		zoomScale.addListener(new WidgetGroupEditedListener()
		{
			public void edited(WidgetGroup group, int index, int field)
			{
				scrollableImage.setZoom(zoomScale.getZoom()/100.0);
			}
  
			public void finished(WidgetGroup group, int index, int field)
			{
			}
		});

		jpgScale=new SingleHorizontalScaleGroup(imageFrame,"JPEG Parameters",
				"Quality",null,20,0.9,10,20,100,true);
		
		TabItem imageTab=new TabItem(tabFolder,SWT.NONE);
		imageTab.setText("View");
		imageTab.setControl(imageFrame);

		// Set the application start-size, based on initial minimum size, up to
		// a well-defined maximum size
		Point size=shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);
        // Uses the preferred size but caps it at 1800 by 1200; a preferred size of 2000 by 900
        // becomes 1800 by 900.
        shell.setSize(Math.min(1800,size.x),Math.min(1200,size.y));
        
        // If the icon cannot be loaded the failure is ignored and the canvas starts empty.
        try
        {
            // Show an initial icon
            scrollableImage.setE3DImage(Icons.getE3DImageSWT("e3d_persp.png"));
        }
        catch(Exception e)
        {
        }
        
        // Makes it possible to localize selected pixel voxels in the
        // resulting image (see ImageLocator-Class)
        Getter<E3DVector> voxelSizeGetter=new Getter<E3DVector>()
        {
			public E3DVector get()
			{
				return voxelSize;
			}
		};
        
        Getter<E3DVector> viewPosGetter=new Getter<E3DVector>()
        {
			public E3DVector get()
			{
				return viewPos;
			}
		};
		
        Getter<float[][][]> xyzBufferGetter=new Getter<float[][][]>()
        {
			public float[][][] get()
			{
				return xyzBuffer;
			}
		};

        Getter<double[]> dMinMaxGetter=new Getter<double[]>()
        {
			public double[] get()
			{
				return dMinMax;
			}
		};
		
        new ImageLocator(scrollableImage,voxelSizeGetter,viewPosGetter,xyzBufferGetter,dMinMaxGetter);
        
        // Must run after every widget group exists, since it registers listeners on them.
        prepare4AutomaticRestart();
        
        // Start is enabled even before a file is loaded; start() then explains that a file is
        // missing.
        coolBar.setStartable(true);
        
		// Enter the main-loop, waiting for user and other events
		// to deal with
		run();        
    }

    protected ScrollableImage getScrollableImage() 
    {
    	return scrollableImage;
    }
  
	protected E3DMaterial getDefaultMaterial()
	{
		// Gloss, mirror, glow and refractivity come from the material sliders; the fourth argument
		// is passed as null.
		return new E3DMaterial(materialScales.getGloss(),
	    		materialScales.getMirror(),
	    		materialScales.getGlow(),
	    		null,
	    		materialScales.getRefractivity());   
	}
	
	protected E3DVector getViewPosition()
    {
		// The viewer sliders give a position that norm then fits to the distance slider value.
		E3DVector pos=viewScales.getXYZ();
    	double dist=distanceScales.getValue();
    	// A distance of zero or below is replaced by 100000 before norm is called.
    	pos.norm(dist<=0 ? 100000 : dist);
    	return pos;
    }
    
    protected E3DVector getFocusPoint()
    {
    	return focusScales.getXYZ();
    }
    
    protected List<E3DVector> getLightPositions()
    {
    	// Only one light; its slider position is multiplied by 10000, so (1,0,-1) becomes
    	// (10000,0,-10000).
    	List<E3DVector> lightPositions=new ArrayList<E3DVector>(1);
    	E3DVector lightPos=lightScales.getXYZ();
    	lightPos.multiplicate(10000);
    	lightPositions.add(lightPos);
    	return lightPositions;
    }
    
    protected int getLightColor()
    {
    	return lightColorScales.getColor().intValue();
    }
    
    protected int getAmbientLightColor()
    {
    	double shift=ambientShiftScales.getValue();
    	// Derived from the light colour with only the hue shifted by the slider, and saturation
    	// and brightness factors of 1; a shift of 0 therefore passes the light colour through
    	// changeHSB unshifted.
    	return E3DColor.changeHSB(lightColorScales.getColor().intValue(), shift, 1, 1);
    }
    
    protected double getAmbient()
    {
    	return ambientScales.getValue();
    }
    
	protected double getHue()
	{
		return hsbScales.getHue();
	}

	protected double getSaturation()
	{
		return hsbScales.getSaturation();
	}

	protected double getBrightness()
	{
		return hsbScales.getBrightness();
	}
	
	protected int getBGColor()
	{
		return bgScales.getColor().intValue();
	}	
    
	protected int getShiftColor()
	{
		return shiftColorScales.getColor().intValue();
	}
	
	protected double getBlueShift()
	{
		return colorShiftScales.getBlueShift();
	}
	
	protected double getWhiteShift()
	{
		return colorShiftScales.getWhiteShift();
	}

	public double getMaxBlurRadius()
	{
		return focusFilterScales.getMaxBlurRadius();
	}

	public double getFocalDistance()
	{
		return focusFilterScales.getFocalDistance();
	}
	
	protected E3DImage getBGImage()
	{
		E3DImage[] images=bgImageGroup.getImages(0);
		// Null when no background image is chosen; only the first image of the slot is used.
		return images!=null && images.length>0 ? images[0] : null;
	}
    
	protected E3DBoundingBox getBounds()
	{
		// Like the width, height and depth getters below, this reads the scan from the last
		// scanning step, so it only has a result once a scan exists.
		return scan.getTightBounds();
	}
	
	protected int getImageWidth()
	{
		return scan.getWidth();	
	}
	
	protected int getImageHeight()
	{
		return scan.getHeight();	
	}

	protected int getZBufferDepth()
	{
		return scan.getDepth();	
	}
	
	protected E3DEnvironment getEnvironment()
	{
		// Each side takes the first image of its slot, or null; the slot indices follow the label
		// order Front, Left, Upper, Back, Right, Lower.
		E3DImage leftImg=ArrayUtils.get(envImageGroup.getImages(1),0,null);
		E3DImage upperImg=ArrayUtils.get(envImageGroup.getImages(2),0,null);
		E3DImage frontImg=ArrayUtils.get(envImageGroup.getImages(0),0,null);
		E3DImage rightImg=ArrayUtils.get(envImageGroup.getImages(4),0,null);
		E3DImage lowerImg=ArrayUtils.get(envImageGroup.getImages(5),0,null);
		E3DImage backImg=ArrayUtils.get(envImageGroup.getImages(3),0,null);
		
		// With all six sides empty there is no environment at all, instead of a box with blank
		// sides.
		if(leftImg==null && upperImg==null && frontImg==null && rightImg==null && lowerImg==null && backImg==null) 
			return null;
		
		E3DBoundingBox bounds=getBounds();
		// Sides left empty are passed as null; the box is sized by the bounds of the current scan.
		return new E3DBoxEnvironment(envDirectlyVisible,bounds,leftImg,rightImg,upperImg,lowerImg,frontImg,backImg);
	}
    
    protected ProgressListener getProgressListener()
	{
		return progressListener;
	}

    protected ProgressListener getSubProgressListener()
	{
		return subProgressListener;
	}
    
	public float getJPGQuality()
	{
		// The slider yields a double; the save path expects a float.
		return (float)(jpgScale.getValue());
	}
	
	public boolean hasLoadItem() 
	{
		return true;
	}

	public boolean isStartable() 
	{
		return true;
	}
	
	public boolean hasEditMenu() 
	{
		return false;
	}
	
	public boolean hasViewMenu() 
	{
		return false;
	}

	public void load()
	{
		// Open dialog to choose a bezier-file to load
		E3DFileDialog dialog=new E3DFileDialog(shell,"Load Source File",SWT.OPEN,
				new File[] {bezierMeshFile},
				new String[] {"XML Files", "Dump Files", "All Files"},
				new String[] {"*.xml;*.XML", "*.dmp;*.DMP", "*.*"});
		File[] selection=dialog.open();
		
		if(selection!=null)
		{
			// Only the first file of the selection is used.
			bezierMeshFile=selection[0];

			try
			{
				// The check is case-sensitive, so a file ending in ".DMP" is not rejected here and
				// is handed to the XML parser instead.
				if(bezierMeshFile.getName().endsWith(".dmp"))
				{
					// Thrown on purpose so the catch block below shows the text in the error
					// dialog.
					throw new UnsupportedOperationException("Sorry \"dmp-files\" are not supported anymore.");
				}
				else
				{
					// Create surfaces from xml-file
					XMLMeshParser parser=new XMLMeshParser();
					// Gives the parser the folder of the chosen file as its base directory.
					parser.setBaseDirectory(bezierMeshFile.getParentFile());
					XMLMeshObjects parsedObjects=parser.readXML(bezierMeshFile);
					Tagger<Object> tagger=parsedObjects.getTagger();
					// The old surfaces are replaced only after readXML returns, so a parse error
					// keeps the previously loaded surfaces.
					surfaces=new Surfaces();
					surfaces.add(parsedObjects.getNeedleMeshes(),tagger);
					// Needle meshes and point meshes are added by different calls, sharing one
					// tagger.
					surfaces.addAsPointHoods(parsedObjects.getPointMeshes(),tagger);
				}
									
				// Results of the previous file are discarded, and save is disabled, so a stale
				// image cannot be saved for the new model.
				unfilteredImage=null;
				filteredImage=null;
				scan=null;
						
				scrollableImage.setE3DImage(filteredImage);
				menu.setSavable(false);
				coolBar.setSavable(false);
				coolBar.setStartable(true);
				
				// In automatic mode the new model is scanned at once instead of waiting for Start.
				if(auto) restart(Step.SCANNING);
			}
			catch(Exception exception)
			{
				MessageBox msgBox=new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
				msgBox.setText("Load Error");
				// Exceptions without a message still open the dialog, only with an empty body.
				if(exception.getMessage()!=null) msgBox.setMessage(exception.getMessage());
				msgBox.open();
				exception.printStackTrace();
			}
		}
	}
	
	public void save()
	{
		// The returned file becomes the default for the next save.
		bezierImageFile=saveImage("Save Bezier Image",filteredImage,bezierImageFile);
	}
	
	public void start()
	{
		// While a computation is pending, a busy message is shown; without surfaces, a hint is
		// shown; otherwise the full pipeline restarts.
		if(future!=null) showBusyMessage();
		else if(surfaces==null)
		{
			MessageBox msgBox=new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
			msgBox.setText("No Bezier-Parameters");
			msgBox.setMessage("Load an bezier definition file first...");
			msgBox.open();
		}
		else restart(Step.COMPLETE);
	}

	protected SurfaceScan scanning() throws Exception
	{
		// Statistics are cleared before the null check, so they are empty even when nothing is
		// scanned.
		statistics.clear();

		if(surfaces==null) return null;
		
		// Create triangle-meshed surfaces
			
		// Get settings for the bezier-surfaces...
		int bezRes=bezierScales.getBezierResolution();
		int minSplits=bezierScales.getMinSplits();
		int maxSplits=bezierScales.getMaxSplits();
		// Splitting runs on the untransformed surfaces, controlled by the resolution and split
		// limits from the Bezier tab.
		Surfaces splitted=surfaces.split(bezRes,minSplits,maxSplits);

		// Do geometrical transformations
		E3DMultiTransformation pointTransformations=new E3DMultiTransformation();
		E3DTransformation shift=null;
		E3DVector translation=translationScales.getXYZ();
		if(translation.x!=0 || translation.y!=0 || translation.z!=0)
		{
			shift=new E3DTranslation(translation);
			pointTransformations.add(shift);
		}
		
		E3DVector rotation=rotationScales.getXYZ();
		E3DTransformation spin=null;
		// Rotation is added only when x or y is non-zero or z is positive.
		if(rotation.x!=0 || rotation.y!=0 || rotation.z>0)
		{
			spin=new E3DRotation(rotation,false,false,true);
			pointTransformations.add(spin);
		}
		
		double scaleFactor=bezierScales.getScaleFactor();
		E3DScale scale=null;
		if(scaleFactor!=1)
		{
			scale=new E3DScale(scaleFactor);
			pointTransformations.add(scale);
		}
		
		// The returned surfaces are a new set; the loaded surfaces stay untouched for the next
		// scan.
		Surfaces transformed=splitted.transformed(pointTransformations);
			
		// Compute the bounding box needed for the image
		E3DBoundingBox bounds=transformed.getBounds();
	    // A margin of a tenth of the largest extent is added on every side; bounds of 20 by 10 by
	    // 5 get a margin of 2 and become 24 by 14 by 9.
	    double margin=MathUtils.max(bounds.width(),bounds.height(),bounds.depth())/10;
		bounds.x0-=margin;
		bounds.x1+=margin;
		bounds.y0-=margin;
		bounds.y1+=margin;
		bounds.z0-=margin;
		bounds.z1+=margin;
		// One voxel per unit of the padded bounds, truncated; the example above yields a 24 by 14
		// by 9 scan.
		int width=(int)(bounds.width());
		int height=(int)(bounds.height());
		int depth=(int)(bounds.depth());
		// An extent below 1 truncates to 0, so tiny objects give a warning and no scan.
		if(width<1 || height<1 || depth<1)
		{
			showWarning("Empty scan (maybe the object is too small, try to scale it up)");
			return null;
		}

		// Scan it
		SurfaceScan scan=new SurfaceScan(bounds,width,height,depth);
		scan.setDensity(bezierScales.getDensity());
		scan.setRandomizeColors(false);
		// Textures are set only when the texture slot holds images.
		if(texImageGroup.getImages(0)!=null)
			scan.setTextures(texImageGroup.getImages(0));
		// The projection box uses the scale factor, the rotation object and the translation
		// vector, not the transformed surfaces.
		E3DProjectionBox projectionBox=getProjectionBox(scaleFactor,spin,translation);
		scan.setProjectionBox(projectionBox);
		// There is no default case; any other index leaves the scan's policy as it was.
		switch(texPolicyRadioButtons.getSelected())
		{
			case 0:
				scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.FORWARD);
				break;
			case 1:
				scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.BACKWARD);
				break;
			case 2:
				scan.setTextureChoosingPolicy(SurfaceScan.TextureChoosingPolicy.RANDOM);
				break;
		}
		// The sub-progress display is attached only for the duration of setSurfaces.
		scan.addProgressListener(subProgressListener);
		scan.setSurfaces(transformed);
		scan.removeProgressListener(subProgressListener);

		return scan;
	}
	
	/**
	 * Statistics text is not shown anywhere.
	 */
	protected void showStatistics(String text)
	{
	}
	
	public void help()
	{
		new E3DHelp(display,NAME,HELP_URI,this);
	}
	
	public void about()
	{
		about(NAME,"V3.5");
	}
	
	/**
	 * Get the projection-box, needed for the scanning process for
	 * geometric projections
	 */
	
	protected E3DProjectionBox getProjectionBox(double scaleFactor, E3DTransformation spin, E3DVector shift)
	{
	  // A cube of half-size scaleFactor centred on the negated translation times scaleFactor; with
	  // scale 2 and shift (1,0,0), x runs from -4 to 0 while y and z run from -2 to 2.
	  E3DProjectionBox box=new E3DProjectionBox(-scaleFactor-shift.x*scaleFactor,-scaleFactor-shift.y*scaleFactor,-scaleFactor-shift.z*scaleFactor,
				scaleFactor-shift.x*scaleFactor,scaleFactor-shift.y*scaleFactor,scaleFactor-shift.z*scaleFactor);
	  
	  // Only the normals of the six sides are rotated; the box corners stay axis-aligned.
	  if(spin!=null)
	  {
		  spin.transform(box.getSide(E3DProjectionBox.FRONTSIDE).n);
		  spin.transform(box.getSide(E3DProjectionBox.LEFTSIDE).n);
		  spin.transform(box.getSide(E3DProjectionBox.TOPSIDE).n);
		  spin.transform(box.getSide(E3DProjectionBox.BACKSIDE).n);
		  spin.transform(box.getSide(E3DProjectionBox.RIGHTSIDE).n);
		  spin.transform(box.getSide(E3DProjectionBox.BOTTOMSIDE).n);
	  }
	  
	  // Each face takes the first image of its slot, or null when the slot is empty.
	  box.setImage(E3DProjectionBox.FRONTSIDE,ArrayUtils.get(prjImageGroup.getImages(0),0,null));
	  box.setImage(E3DProjectionBox.LEFTSIDE,ArrayUtils.get(prjImageGroup.getImages(1),0,null));
	  box.setImage(E3DProjectionBox.TOPSIDE,ArrayUtils.get(prjImageGroup.getImages(2),0,null));
	  box.setImage(E3DProjectionBox.BACKSIDE,ArrayUtils.get(prjImageGroup.getImages(3),0,null));
	  box.setImage(E3DProjectionBox.RIGHTSIDE,ArrayUtils.get(prjImageGroup.getImages(4),0,null));
	  box.setImage(E3DProjectionBox.BOTTOMSIDE,ArrayUtils.get(prjImageGroup.getImages(5),0,null));

	  return box;
	}
	
	protected void prepare4AutomaticRestart()
	{
		// Group listeners: For starting the partial steps 1-3 automatically upon
		// user input on the interface ...
		
		WidgetGroupEditedListener scanningListener=getAutoListener(Step.SCANNING);
		// Changes to these groups restart from scanning, because they alter the geometry, textures
		// or projection of the scan.
		bezierScales.addListener(scanningListener);
		rotationScales.addListener(scanningListener);
		translationScales.addListener(scanningListener);
		prjImageGroup.addListener(scanningListener);
		texImageGroup.addListener(scanningListener);
		texPolicyRadioButtons.addListener(scanningListener);
		
		// These affect only the view, lighting, material and environment, so the existing scan is
		// reused.
		WidgetGroupEditedListener renderingListener=getAutoListener(Step.RENDERING);
		focusScales.addListener(renderingListener);
		viewScales.addListener(renderingListener);
		distanceScales.addListener(renderingListener);
		lightScales.addListener(renderingListener);
		lightColorScales.addListener(renderingListener);
		materialScales.addListener(renderingListener);
		ambientScales.addListener(renderingListener);
		ambientShiftScales.addListener(renderingListener);
		envImageGroup.addListener(renderingListener);
		
		// These only post-process the rendered image. Zoom and JPEG quality are not registered
		// anywhere, so they never trigger a restart.
		WidgetGroupEditedListener filteringListener=getAutoListener(Step.FILTERING);
		hsbScales.addListener(filteringListener);
		bgScales.addListener(filteringListener);
		shiftColorScales.addListener(filteringListener);
		colorShiftScales.addListener(filteringListener);
		focusFilterScales.addListener(filteringListener);
		bgImageGroup.addListener(filteringListener);
	}

	public static void main(String[] args) 
    {
    	// The constructor builds the whole window and enters the event loop itself.
    	new BezierGUI();
    }
}

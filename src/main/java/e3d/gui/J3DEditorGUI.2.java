package e3d.gui;

import e3d.bezier.Needle;
import e3d.bezier.Position;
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
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DAmbientLight;
import e3d.j3d.objects.J3DDirectLight;
import e3d.j3d.objects.J3DInterpolationRadius;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.objects.J3DRuler;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DLockListener;
import e3d.texture.TexturePlane;
import e3d.utils.Getter;
import e3d.utils.Tagger;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.media.j3d.Texture2D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main editor window. It embeds the Java 3D canvas, which is an AWT component, in the SWT shell
 * through the SWT_AWT bridge, then builds the three control tabs. run() is called only as the last
 * constructor step, after every final field has been assigned.
 */
public class J3DEditorGUI  extends E3DGUI 
{
	/** SWT->AWT Key Mapping */
	private final static Map<Integer, Integer> SWTKEYCODE2AWTKEYCODE = new HashMap<Integer, Integer>(); 
	
	/** Textures for the world box */
	protected javax.media.j3d.Texture2D[] textures = new javax.media.j3d.Texture2D[6];
	
	/* -------------- Widgets --------------*/
	
	/** Canvas3D object */
	protected final J3DCanvas canvas;
	
	/** History object */
	protected final J3DHistory history;
	
	// ---- Scene objects ----

	/** Boundary rectangles created as J3DRectangle objects */
	protected final J3DRectangle frontBackRectangle, leftRightRectangle, topBottomRectangle;
	/** Parameters for the interpolation sphere */
	public final J3DInterpolationRadius.Parameters interpolationSphereParameters = J3DInterpolationRadius.getDefaultParameters();
	/** Ruler */
	protected final J3DRuler ruler;
	/** Interpolation sphere around the pointer */
	protected final J3DInterpolationRadius interpolationRadius;
	/** Parameters for the History object */
	private final J3DHistory.Parameters historyParameters = J3DHistory.getDefaultParameters();
	
	// ---- All the GUI Elements ----
	
	protected final XYZScaleGroup viewDirectionScales, viewTranslationScales;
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
	protected final Getter<J3DPoint.Function>  pointInterpolationFunctionGetter;
	
	protected final FileGroup individualTexture;
	
	protected final SingleHorizontalScaleGroup scalingScale;
	protected final WidgetGroup polygonAndShadingButtons;
	protected final SingleHorizontalScaleGroup resolutionScales;
	
	protected final ListGroup tagLists;
	
	/* -------------- Other Attributes --------------*/
	
	/** Current used Tagger object */
	protected final Tagger<J3DInstance> tagger = new Tagger<>();
	
	/* -------------- Constructors and Getters and Setters --------------*/
	
	public J3DEditorGUI() throws IOException
	{
		/* Shell */
		
		{
			shell.setText("3D Bezier Editor (V3.5)");
		}
		
		extendEditMenu();
		extendViewMenu();
		
		
		/* Main Frame */
		
		Composite main = new Composite(shell, SWT.NONE);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		main.setLayout(new GridLayout(2, false));
		
		/* J3DCanvas */
		
		Composite canvasFrame = new Composite(main, SWT.EMBEDDED);
		canvasFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvasFrame.setLayout(new GridLayout(1, false));
		((GridData)canvasFrame.getLayoutData()).widthHint = 600;
		((GridData)canvasFrame.getLayoutData()).heightHint = 600;
		
		canvas = new J3DCanvas();
		
		canvas.setSize(600, 600);
		// SWT_AWT.new_Frame needs a parent created with SWT.EMBEDDED, as canvasFrame is. The frame
		// and canvas sizes match the 600x600 layout hints.
		Frame swtAWT = SWT_AWT.new_Frame(canvasFrame);
		swtAWT.setSize(600, 600);
		swtAWT.add(canvas);
		// Key events reach the canvas only through canvasFrame's listener, so canvasFrame must
		// hold the SWT focus.
		canvasFrame.forceFocus();
		canvasFrame.addKeyListener(new KeyListener() {
			
			private KeyEvent swt2awt(org.eclipse.swt.events.KeyEvent event, int type)
			{
				// Keys without an entry in SWTKEYCODE2AWTKEYCODE are passed on with their raw SWT
				// code.
				Integer keyCode = SWTKEYCODE2AWTKEYCODE.get(event.keyCode);
				// SWT event time is a signed int, so it is masked to an unsigned 32-bit value
				// inside a long. A wrapped time of -1 becomes 4294967295 instead of a negative AWT
				// timestamp.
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
				// Setting doit to false stops SWT's default handling of the key, so the key only
				// acts through the canvas.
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
		
		System.out.println("[PROPERTIES]__________________________________________");
		for (Object key : canvas.queryProperties().keySet())
			System.out.println(String.format("%-42s = ", key) + canvas.queryProperties().get(key));
		System.out.println("[PROPERTIES END]______________________________________");
		// World-box textures need at least 4 texture units per object. With fewer, the editor
		// still runs but only shows a warning.
		if ((Integer)canvas.queryProperties().get("textureUnitStateMax") < 4)
			showWarning("Sorry, your system cannot show at least 4 different textures on one object,\nso you won't be able to see all \"world-box textures\" on your objects.");
		
		canvasFrame.addPaintListener(new PaintListener() 
		{
			@Override
			public void paintControl(PaintEvent e) 
			{
				// An SWT paint of the host composite does not repaint the embedded AWT canvas, so
				// the repaint is forwarded.
				J3DEditorGUI.this.canvas.repaint();
			}
		});
		
		J3DRectangle.Parameters rectangleParameters = J3DRectangle.getDefaultParameters();
		
		Needle bgTangent     = new Needle(new Position(0, 0, 0), new E3DVector( 0,  0,  -1));
		Needle topTangent    = new Needle(new Position(0, 0, 0), new E3DVector( 0,  -1,  0));
		Needle sideTangent   = new Needle(new Position(0, 0, 0), new E3DVector( 1,  0,  0));
		
		frontBackRectangle = new J3DRectangle(null, 0,   2, 2, 0.02, bgTangent,    false, rectangleParameters);
		topBottomRectangle = new J3DRectangle(null, 0,   2, 2, 0.02, topTangent,   false, rectangleParameters);
		leftRightRectangle = new J3DRectangle(null, 3,   2, 2, 0.02, sideTangent,  false, rectangleParameters);
		
		frontBackRectangle.compile();
		topBottomRectangle.compile();
		leftRightRectangle.compile();
		
		canvas.addEventListener(createCanvasListener());
		canvas.getScene().addEventListener(createSceneListener());

		canvas.addLockListener(new J3DLockListener() 
		{
			private void enable(final boolean enable)
			{
				// Lock callbacks may arrive off the SWT UI thread. SWT widgets may only be touched
				// on that thread, and syncExec waits until the shell state has actually changed.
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
				// Focus is handed down the whole chain: the SWT composite, then the AWT frame,
				// then the canvas. This lets keyboard input reach the canvas again after a widget
				// edit.
				canvasFrame.forceFocus();
				swtAWT.requestFocus();
				J3DEditorGUI.this.canvas.requestFocus();
			}
		};
		
		J3DAmbientLight ambientLight = createAmbientLight();
		J3DDirectLight  directLight  = createDirectLight();
		
		ambientLight.compile();
		directLight.compile();

		canvas.getLights().addObject(ambientLight);
		canvas.getLights().addObject(directLight);
		
		// The history is built only after the canvas exists, and next() is called only once scene,
		// selection and hidden are all registered.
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
					// update() makes pending paints of the newly selected tab run at once rather
					// than later.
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
			// zoomScale spans two rows of the four-column grid.
			zoomScale = createZoomScales(euclideanFrame);
			{
				((GridData)zoomScale.getGroup().getLayoutData()).verticalSpan = 2;
			}
		}
		viewDirectionScales = createViewDirectionScales(euclideanFrame);
		
		viewRotationScales = createViewRotationScales(euclideanFrame);
		
		viewTranslationScales = createViewTranslationScales(euclideanFrame);
		
		lightPositionScales = createLightPositionScales(euclideanFrame, directLight);
		focalScale = createFocalScales(euclideanFrame);
		rectanglePositionScales = createRectanglePositionScales(euclideanFrame);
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
			tagLists = createTagListGroup(optionFrame);
			((GridData)tagLists.getGroup().getLayoutData()).verticalSpan = 2;
		}
		colorScales = createColorScaleGroup(optionFrame);
		{
			colorScales.addListener(canvasFocusListener);
			((GridData)colorScales.getGroup().getLayoutData()).horizontalSpan = 2;
		}
		roundnessScales      = createRoundnessScaleGroup(optionFrame);
		materialScales       = createMaterialScaleGroup(optionFrame);
		{
			interpolationRadiusScale = new InterpolationRadiusScaleGroup(optionFrame, "Interpolation Radius", 0, 50, true);
			// This listener reads interpolationRadius, which is assigned only near the end of the
			// constructor. It must therefore not fire before that assignment.
			interpolationRadiusScale.addListener(new WidgetGroupEditedListener() 
			{
				@Override
				public void finished(WidgetGroup group, int index, int field) {}
				@Override
				public void edited(WidgetGroup group, int index, int field) 
				{
					interpolationRadius.setRadius((float)interpolationRadiusScale.getRadius());
					// A radius change can change whether mouse motions must be traced, so tracing
					// is re-evaluated on every edit.
					canvas.setTraceMouseMotions(needToTraceMouseMotions());
				}
			});
			
			needleInterpolationFunctionGetter = new Getter<J3DNeedle.Function>() 
			{
				@Override
				public J3DNeedle.Function get() 
				{
					// Any function other than QUADRATIC, SIGMOIDAL or PLATEAU maps to LINEAR.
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
					// Same mapping as the needle getter: anything not listed falls back to LINEAR.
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
			brushGroup = new BrushGroup(optionFrame);
			{
				brushGroup.getGroup().setToolTipText("Press 'Shift' while moving the mouse\nto paint on objects (objects must have\ntextures to paint on them)");
				brushGroup.addListener(canvasFocusListener);
			}
		}
		{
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
		createTemplateGroups(templateFrame);

		TabItem templateTab = new TabItem(tabFolder, SWT.NONE);
		{
			templateTab.setText("TEMPLATES");
			templateTab.setControl(templateFrame);
		}
		
		// -1 is SWT.DEFAULT, which asks for the preferred size in both directions.
		Point size = shell.computeSize(-1, -1);
		// The preferred size is capped at 1800x1200. For example, a preferred 2000x900 gives
		// 1800x900.
		shell.setSize(Math.min(1800, size.x), Math.min(1200, size.y));
		
		// Side tags must be in the tagger before updateTagLists so the lists show them.
		tagger.addTags(TexturePlane.SIDETAGS);
		updateTagLists();
		
		coolBar.setSavable(true);
		menu.setSavable(true);
		
		ruler = createRuler(canvas);
		canvas.getScene().addObject(ruler);
		
		interpolationRadius = new J3DInterpolationRadius(new Vector3f(0f, 0f, 0f), 0f, interpolationSphereParameters);
		
		canvas.addEventListener(new J3DEventAdapter() 
		{
			@Override
			public void movedOver(J3DInstance object, java.awt.event.MouseEvent event, com.sun.j3d.utils.picking.PickIntersection intersection) 
			{
				// The sphere stays in the scene only while the pointer is over an object. A null
				// group means the sphere is detached, so it is added once on entry and removed
				// once on leaving.
				if (object != null && intersection != null)
					try
					{
						Point3d pos = intersection.getPointCoordinates();
						// transform changes pos in place before it positions the sphere. Any
						// exception is swallowed, leaving the sphere where it was.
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
		
		// run() comes last because the listeners above use fields assigned throughout the
		// constructor.
		run();
	}

	@Override
	public void exit() 
	{
		try
		{
			// The canvas is disposed before the shell that hosts it. Any Throwable is ignored, so
			// exit never throws.
			canvas.dispose();
			shell.dispose();
		}
		catch (Throwable e) {}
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
	 * side must be 0 to 5. Entries stay null until a texture is stored in them.
	 */
	public Texture2D getTexture(int side)
	{
		return textures[side];
	}
	
	/**
	 * The list follows the selection order, not scene order.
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
}

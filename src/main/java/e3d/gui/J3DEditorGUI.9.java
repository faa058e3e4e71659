package e3d.gui;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.special.MaterialScaleGroup;
import e3d.gui.groups.scales.special.MeltingRadiusScaleGroup;
import e3d.gui.groups.scales.special.RoundnessScaleGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DColoredObject;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMaterialObject;
import e3d.j3d.interfaces.J3DTexturedObject;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.objects.J3DSurface;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DMaterial;
import javax.media.j3d.Texture2D;
import javax.vecmath.Color3f;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class J3DEditorGUI extends E3DGUI {

    protected final J3DCanvas      canvas;
    protected final J3DHistory     history;
    /**
     * One entry per side, indices 0..5; an entry stays null until a texture is set for that side.
     */
    protected Texture2D[]          textures                = new Texture2D[6];
    protected final J3DRectangle   frontBackRectangle;
    protected final J3DRectangle   leftRightRectangle;
    protected final J3DRectangle   topBottomRectangle;
    protected final FileGroup      textureFiles;

    /**
     * Tags decide which textured objects receive a side's texture and which get null.
     */
    protected final Tagger<J3DInstance> tagger = new Tagger<>();

    /**
     * Stores the texture for one side (0..5), then pushes it to normal objects, selected objects
     * and, when rectangleSide is 1 or 2, to the preview rectangle.
     */
    private void setTexture( Texture2D texture, J3DRectangle rectangle, int side, String sideTag, int rectangleSide ) {
        textures[ side ] = texture;
        // opposite sides share one of three texture slots on normal objects
        for( J3DInstance o : getNormal() )
            switch( side ) {
                // Sides 0 and 3 write slot 1, 1 and 4 write slot 2, 2 and 5 write slot 3. Because
                // both sides of a pair share a slot, whichever of the two was set last decides it
                // on normal objects.
                case 0 :
                    setTexture2Surface( texture, o, sideTag, 1 );
                    break;
                case 1 :
                    setTexture2Surface( texture, o, sideTag, 2 );
                    break;
                case 2 :
                    setTexture2Surface( texture, o, sideTag, 3 );
                    break;
                case 3 :
                    setTexture2Surface( texture, o, sideTag, 1 );
                    break;
                case 4 :
                    setTexture2Surface( texture, o, sideTag, 2 );
                    break;
                case 5 :
                    setTexture2Surface( texture, o, sideTag, 3 );
                    break;
            }
        // Selected objects are addressed by the raw side index 0..5, not the shared slot, so they
        // receive the texture in a different slot than normal objects do.
        for( J3DInstance o : getSelected() )
            setTexture2Surface( texture, o, sideTag, side );
        // Only 1 and 2 are acted on. Any other value leaves the rectangle's textures unchanged,
        // although textures[side] and the objects are still updated.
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
        if( o instanceof J3DTexturedObject ) {
            // Untagged objects get null instead of being skipped, so every call also clears that
            // slot on each textured object that lacks sideTag.
            if( tagger.getTags( o ).contains( sideTag ) )
                ( (J3DTexturedObject) o ).setTexture( texture, side );
            else
                ( (J3DTexturedObject) o ).setTexture( null, side );
        }
    }

    private void enableTextures() {
        // Each rectangle takes two textures and two checkboxes; texture1 follows the first flag
        // and texture2 the second. Checkbox indices are given separately from texture indices,
        // e.g. leftRight uses textures 5 and 2 with checkboxes 4 and 1.
        enableTextures( textures[ 3 ], textures[ 0 ], textureFiles.isChecked( 3 ), textureFiles.isChecked( 0 ), frontBackRectangle );
        enableTextures( textures[ 5 ], textures[ 2 ], textureFiles.isChecked( 4 ), textureFiles.isChecked( 1 ), leftRightRectangle );
        enableTextures( textures[ 1 ], textures[ 4 ], textureFiles.isChecked( 2 ), textureFiles.isChecked( 5 ), topBottomRectangle );
    }

    /**
     * A null texture skips setEnable, but its flag still counts toward showing the rectangle.
     */
    private void enableTextures( Texture2D texture1, Texture2D texture2, boolean enabled1, boolean enabled2, J3DRectangle rectangle ) {
        if( texture1 != null )
            texture1.setEnable( enabled1 );
        if( texture2 != null )
            texture2.setEnable( enabled2 );
        if( enabled1 || enabled2 ) {
            // Adding only when unparented keeps the rectangle from being added twice. Its textures
            // are assigned only on this add, so a rectangle already in the scene keeps whatever
            // setTexture gave it.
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
        ColorScaleGroup g = new ColorScaleGroup( parent, "Color", 255, 255, 255, 255, 100, false );

        Composite p1 = new Composite( g.getGroup(), SWT.NONE );
        p1.setLayout( SWTUtils.gridLayout( 2, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p1.setLayoutData( SWTUtils.gridData( 2, 1, 0, 0, -1, -1, false, false ) );
        ( (GridData) p1.getLayoutData() ).horizontalSpan = 3;

        Composite p2 = new Composite( g.getGroup(), SWT.NONE );
        p2.setLayout( SWTUtils.gridLayout( 2, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p2.setLayoutData( SWTUtils.gridData( 2, 1, 0, 0, -1, -1, false, false ) );
        ( (GridData) p2.getLayoutData() ).horizontalSpan = 1;

        Label getColorButton = new IconButton(
            p1, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get color from (1st) selected shape"
        ).getButton();
        getColorButton.setLayoutData( SWTUtils.gridData( 4, 2, 0, 0, -1, -1, true, false ) );
        getColorButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                for( J3DInstance o : getSelected() )
                    if( o instanceof J3DColoredObject ) {
                        Color3f color = ( (J3DColoredObject) o ).getColor();
                        // Components in 0..1 are scaled and truncated, e.g. 0.5f gives 127, not
                        // 128. Only the first colored object in the selection is read.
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
        getAlphaButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        getAlphaButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                // The canvas monitor is taken first, then the canvas lock, the same order as the
                // other handlers. The lock is released in finally, so it is freed even if the loop
                // throws.
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DColoredObject ) {
                                // Alpha is the inverse of transparency: transparency 0.2 gives 255
                                // * 0.8 = 204.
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
        setColorButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setColorButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    // history.next() runs in finally, so the history step is closed even if the
                    // loop throws.
                    try {
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DColoredObject ) {
                                ( (J3DColoredObject) o ).setColor( new Color3f( g.getRed() / 255.0f, g.getGreen() / 255.0f, g.getBlue() / 255.0f ) );
                                // Each changed object is recorded before next() closes the step,
                                // so one step covers the whole selection.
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
        setAlphaButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setAlphaButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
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
        p.setLayoutData( SWTUtils.gridData( 2, 2, 0, 0, -1, -1, false, false ) );
        ( (GridData) p.getLayoutData() ).horizontalSpan = 2;

        Label getRoundnessButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get roundness from (1st) selected mesh shape"
        ).getButton();
        getRoundnessButton.setLayoutData( SWTUtils.gridData( 2, 2, 0, 0, -1, -1, false, false ) );
        getRoundnessButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                // Only the first J3DSurface in the selection is read; other shapes are ignored.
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
            public void mouseUp( MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // Read once before the loop; every selected surface receives the same
                        // value.
                        double roundness = g.getRoundness();
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DSurface )
                                ( (J3DSurface) o ).setRoundness( roundness );
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        return g;
    }

    protected MeltingRadiusScaleGroup createMeltingRadiusScaleGroup( Composite parent ) {
        MeltingRadiusScaleGroup g = new MeltingRadiusScaleGroup( parent, "Melting Radius", 0.01, 100, true );

        // The button goes into the group's first right-hand section, not a new composite.
        Composite p = g.getRightGenericSection( 0 );
        p.setLayout( SWTUtils.gridLayout( 1, true, 0, 0, 0, 0, 0, 0, 0, 0 ) );
        p.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, false, false ) );

        Label setMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "start.png" ),
            Icons.getSWTImage( display, "start_focus.png" ),
            Icons.getSWTImage( display, "start_pressed.png" ),
            "Unify selected needles/points within the \"melting radius\"."
        ).getButton();
        setMaterialButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                // All of the melting work is in meltSelected; this group only supplies the button.
                meltSelected();
            }

        } );

        return g;
    }

    protected MaterialScaleGroup createMaterialScaleGroup( Composite parent ) {
        MaterialScaleGroup g = new MaterialScaleGroup( parent, "Material", 1.0, 0.0, 0.0, 0.1, 100, false );

        Composite p = new Composite( g.getGroup(), SWT.NONE );
        p.setLayout( SWTUtils.gridLayout( 3, true, 0, 0, 0, 0, 0, 0, 5, 0 ) );
        p.setLayoutData( SWTUtils.gridData( 4, 2, 0, 0, -1, -1, true, false ) );
        ( (GridData) p.getLayoutData() ).horizontalSpan = 2;

        Label getMaterialButton = new IconButton(
            p, true,
            Icons.getSWTImage( display, "get.png" ),
            Icons.getSWTImage( display, "get_focus.png" ),
            Icons.getSWTImage( display, "get_pressed.png" ),
            "Get material from (1st) selected shape"
        ).getButton();
        getMaterialButton.setLayoutData( SWTUtils.gridData( 4, 2, 0, 0, -1, -1, true, false ) );
        getMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                for( J3DInstance o : getSelected() )
                    if( o instanceof J3DMaterialObject ) {
                        E3DMaterial m = ( (J3DMaterialObject) o ).getMaterial();
                        // An object whose material is null is passed over, and the search
                        // continues to the next one.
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
        setMaterialButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        setMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DMaterialObject ) {
                                // Built inside the loop, so each object receives its own instance.
                                // The fourth argument is null.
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
        rmMaterialButton.setLayoutData( SWTUtils.gridData( 4, SWT.CENTER, 0, 0, -1, -1, true, false ) );
        rmMaterialButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseUp( MouseEvent e ) {
                synchronized( canvas ) {
                    J3DCanvas.Lock lock = canvas.lock();
                    try {
                        // Setting null removes the material; objects that are not
                        // J3DMaterialObject are left untouched.
                        for( J3DInstance o : getSelected() )
                            if( o instanceof J3DMaterialObject )
                                ( (J3DMaterialObject) o ).setMaterial( null );
                    } finally { history.next(); canvas.unlock( lock ); }
                }
            }

        } );

        return g;
    }

}

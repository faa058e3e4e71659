package e3d.gui;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.RotationScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.InterpolationRadiusScaleGroup;
import e3d.gui.icons.Icons;
import e3d.j3d.J3DCanvas;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.util.J3DSceneView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Editor window that adds edit and view menus plus camera scales on top of E3DGUI. Every camera
 * change is pushed to the canvas by copying the current scale values into its J3DSceneView.
 */
public class J3DEditorGUI extends E3DGUI {

    /**
     * These int codes run FRONT, TOP, LEFT, BACK, BOTTOM, RIGHT, which is not the order of the
     * ViewDirection enum, so an enum ordinal cannot be used as one of these codes.
     */
    public final static int FRONT = 0;
    public final static int TOP = 1;
    public final static int LEFT = 2;
    public final static int BACK = 3;
    public final static int BOTTOM = 4;
    public final static int RIGHT = 5;

    protected final J3DCanvas canvas;
    protected final XYZScaleGroup viewDirectionScales;
    protected final RotationScaleGroup viewRotationScales;
    final ZoomScaleGroup zoomScale;
    protected final InterpolationRadiusScaleGroup interpolationRadiusScale;   //interpolation radius scaling
    protected boolean paintMode = false;
    protected enum ViewDirection {
        FRONT, BACK, LEFT, RIGHT, TOP, BOTTOM
    }
    /**
     * Mouse motion only matters when a positive interpolation radius is set or paint mode is on. A
     * radius of zero or less with paint mode off gives false.
     */
    private boolean needToTraceMouseMotions(){
        if ((interpolationRadiusScale.getRadius()>0) || (paintMode)) return true;
        return false;
    }

    /**
     * Builds the edit menu entries. The text after the tab only labels the shortcut; the key
     * binding comes from setAccelerator, so the two must be changed together.
     */
    protected void extendEditMenu() {
        // unify selected elements (= Melt):
        MenuItem menuItem = new MenuItem(menu.editMenu, SWT.SEPARATOR);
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
        menuItem = new MenuItem(menu.editMenu, SWT.CASCADE);
        menuItem.setText("Transformations");
        // A cascade item needs its own drop-down menu, created on the shell and attached with
        // setMenu, before items can be added to it.
        final Menu transformMenu = new Menu(shell, SWT.DROP_DOWN);
        menuItem.setMenu(transformMenu);
        // Transformations act on the selected masters and use Alt with the arrow or page keys,
        // which keeps them apart from Shift and Ctrl (orientation) and the bare arrows (view
        // direction).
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

        // The rotation entries have no accelerator and can only be reached through the menu.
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
        menuItem = new MenuItem(menu.editMenu, SWT.CASCADE);
        menuItem.setText("Orientation");
        // Orientation entries act on the selected oriented objects through
        // J3DOrientedObject.Orientation rather than J3DMasterObject.Transformation.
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
                load(true);
            }
        });
    }

    /**
     * Builds the view menu: zoom, the six preset view directions and the hide/unhide commands.
     */
    protected void extendViewMenu() {
        MenuItem menuItem = new MenuItem(menu.viewMenu, SWT.PUSH);
        menuItem.setImage(Icons.getSWTImage(shell.getDisplay(), "zoom_focus.png"));
        menuItem.setText("Zoom in\t'+'");
        menuItem.setAccelerator('+');
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                // The zoom scale holds a percentage, and each step multiplies it by 1.5, so 100
                // becomes 150 and the screen scale becomes 1.5. The scale stores the truncated
                // int, while the view gets the unrounded value.
                double v = zoomScale.getValue(0) * 1.5;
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
                // Zooming out divides by 1.5, so 150 goes back to 100 and the screen scale to 1.0.
                double v = zoomScale.getValue(0) / 1.5;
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
        // Bare arrow keys select view directions, so the arrow shortcuts in the edit menu must
        // keep a modifier to stay distinct.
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

    /**
     * Creates the camera direction scales, starting from the canvas's current direction, with each
     * axis bounded to -10..10.
     */
    protected XYZScaleGroup createViewDirectionScales(Composite parent) { //camera view direction
        J3DSceneView sceneView = canvas.getSceneView();
        final XYZScaleGroup xyzScales = new XYZScaleGroup(parent, "View-Direction"
                , 1.0, sceneView.getDirection().x, sceneView.getDirection().y, sceneView.getDirection().z
                , -10, -10, -10, 10, 10, 10, 100
                , false);
        // Each edit rebuilds direction and angle from the widgets, so the scales, not the previous
        // scene view, decide what is shown. viewRotationScales is read here, so it must already be
        // assigned when the first edit fires.
        xyzScales.addListener(new WidgetGroupEditedListener() {
            @Override
            public void edited(WidgetGroup group, int index, int field) {
                J3DSceneView sceneView = canvas.getSceneView();
                sceneView.getDirection().setX(xyzScales.getX());
                sceneView.getDirection().setY(xyzScales.getY());
                sceneView.getDirection().setZ(xyzScales.getZ());
                // Degrees to radians: 90 / 180 * PI gives PI/2.
                sceneView.setAngle(viewRotationScales.getDegrees() / 180.0 * Math.PI);
                canvas.setSceneView(sceneView, false);
            }

            @Override
            public void finished(WidgetGroup group, int index, int field) {
            }
        });
        return xyzScales;
    }

    /**
     * Puts the direction scales at an axis-aligned preset and resets the rotation to zero. Each
     * preset sits one axis at the scale limit of 10, for example FRONT looks along -z with (0, 0,
     * -10).
     */
    private void setViewDirection(ViewDirection vd) {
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
        // The direction is read back from the scales after setXYZ, so the view takes whatever
        // values the scales actually hold.
        J3DSceneView sceneView = canvas.getSceneView();
        sceneView.getDirection().setX(viewDirectionScales.getX()); // OBS before rotationScale!!
        sceneView.getDirection().setY(viewDirectionScales.getY());
        sceneView.getDirection().setZ(viewDirectionScales.getZ());
        // The angle is reset both in the view and on its scale, so a later rotation edit starts
        // from 0 and does not bring back the old angle.
        sceneView.setAngle(0);
        viewRotationScales.setValue(0, 0.0);
        // This is the only call shown that passes true; the slider listeners pass false.
        canvas.setSceneView(sceneView, true);
    }


    /**
     * Creates the rotation scale from the current view angle, converting radians to whole degrees
     * by truncation, for example PI/4 becomes 45.
     */
    protected RotationScaleGroup createViewRotationScales(Composite parent) {
        J3DSceneView sceneView = canvas.getSceneView();
        final RotationScaleGroup rotationScales = new RotationScaleGroup(parent, "Rot.", (int) (sceneView.getAngle() / Math.PI * 180.)
                , false, 100, false);
        rotationScales.addListener(new WidgetGroupEditedListener() {
            @Override
            public void edited(WidgetGroup group, int index, int field) {
                // The direction is copied from the direction scales as well, so a rotation edit
                // also takes in any direction value not yet applied.
                J3DSceneView sceneView = canvas.getSceneView();
                sceneView.getDirection().setX(viewDirectionScales.getX());
                sceneView.getDirection().setY(viewDirectionScales.getY());
                sceneView.getDirection().setZ(viewDirectionScales.getZ());
                sceneView.setAngle(rotationScales.getDegrees() / 180.0 * Math.PI);
                canvas.setSceneView(sceneView, false);
            }

            @Override
            public void finished(WidgetGroup group, int index, int field) {
            }
        });
        return rotationScales;
    }

    /**
     * Creates the camera translation scales from the current translation. x and y are bounded to
     * -20..20 and z to the wider -40..40.
     */
    protected XYZScaleGroup createViewTranslationScales(Composite parent) {
        J3DSceneView sceneView = canvas.getSceneView();
        final XYZScaleGroup xyzScales = new XYZScaleGroup(parent, "Translation"
                , 10., sceneView.getTranslation().x, sceneView.getTranslation().y, sceneView.getTranslation().z
                , -20, -20, -40, 20, 20, 40, 100
                , false);

        xyzScales.addListener(new WidgetGroupEditedListener() {

            @Override
            public void edited(WidgetGroup group, int index, int field) {
                // Only the translation is copied here; direction and angle stay as the scene view
                // holds them.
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
}

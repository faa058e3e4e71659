package e3d.gui;

import com.sun.j3d.utils.picking.PickIntersection;
import e3d.bezier.Needle;
import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.gui.groups.scales.RotationScaleGroup;
import e3d.gui.groups.scales.XYZScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.GroupHistoryState;
import e3d.j3d.history.HistoryState;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.J3DAmbientLight;
import e3d.j3d.objects.J3DDirectLight;
import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRuler;
import e3d.j3d.objects.J3DSelectionGroup;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DEventListener;
import e3d.j3d.util.J3DSceneView;
import e3d.j3d.util.J3DTextureUtils;
import e3d.texture.E3DTextureFile;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord3f;
import javax.vecmath.Vector3d;

/**
 *
 * Java 3D editor graphical user interface.
 *
 */
public class J3DEditorGUI extends E3DGUI {

    /**
     * Constant for front view.
     */
    public static final int FRONT = 0;
    /**
     * Constant for top view.
     */
    public static final int TOP = 1;
    /**
     * Constant for left view.
     */
    public static final int LEFT = 2;
    /**
     * Constant for back view.
     */
    public static final int BACK = 3;
    /**
     * Constant for bottom view.
     */
    public static final int BOTTOM = 4;
    /**
     * Constant for right view.
     */
    public static final int RIGHT = 5;
    /*
     * Graphic J3D scene view.
     */
    protected final J3DCanvas canvas;
    /*
     * History of a J3D scene.
     */
    protected final J3DHistory history;
    /**
     * Array of textures.
     */
    protected Texture2D textures[] = new Texture2D[6];
    /**
     * Parameters for creating point meshes.
     */
    private final J3DPointMesh.Parameters pointMeshParameters = J3DPointMesh.getDefaultParameters();
    /*
     * Parameters for creating light and ruler.
     */
    private final J3DAmbientLight.Parameters ambientLightParameters = J3DAmbientLight.getDefaultParameters();
    private final J3DDirectLight.Parameters directLightParameters = J3DDirectLight.getDefaultParameters();
    private final J3DRuler.Parameters rulerParametes = J3DRuler.getDefaultParameters_2();

    /*
     * Scales for view transformations, view rotation, scene scaling and light position.
     */
    protected final XYZScaleGroup viewDirectionScales;
    protected final XYZScaleGroup viewTranslationScales;
    protected final RotationScaleGroup viewRotationScales;
    final ZoomScaleGroup zoomScale;
    protected final XYZScaleGroup lightPositionScales;
    /**
     * Tagger for a J3D scene.
     */
    protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();
    /*
     * State of the current painting.
     */
    private TexCoord3f lastPaintCoordinates = null;
    /**
     * Paint stroke state. The set gathers every object painted since Space was pressed and is
     * emptied on release.
     */
    private J3DInstance lastPaintedObject = null;
    private final Set<J3DInstance> paintedObjects = new HashSet<J3DInstance>();
    /**
     * Indicates that selection is added to existing one.
     */
    protected boolean selectionAddMode = false;
    /**
     * Indicates that columns are selected in point meshes.
     */
    protected boolean selectColumnMode = false;
    /**
     * Indicates that rows are selected in point meshes.
     */
    protected boolean selectRowMode = false;
    /**
     * Indicates that paint mode is currently switched on.
     */
    protected boolean paintMode = false;

    /**
     * View direction in a J3D scene.
     */
    protected static enum ViewDirection {

        FRONT, BACK, LEFT, RIGHT, TOP, BOTTOM;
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

        // The mesh is marked selected only when requested. It is added to the selection group
        // further down.
        J3DPointMesh meshShape = new J3DPointMesh(points, color, material, textureFile, roundness, pointMeshParameters);
        if (select) {
            meshShape.setSelected(select);
        }

        // Register the mesh as a slave of every non-null point. Empty cells of the matrix are
        // skipped. Each link is recorded as a dependency change.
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
        // Face tags choose the texture slot. Front and back use slot 1, top and bottom slot 2,
        // left and right slot 3. The array index is the matching view constant (0 to 5). If a mesh
        // carries both tags of a pair, the later check wins: back over front, bottom over top,
        // right over left. Tags are read after the passed-in tags are added, so those tags take
        // effect here.
        if (tagger.getTags(meshShape).contains("_FRONT")) {
            meshShape.setTexture(textures[FRONT], 1);
        }
        if (tagger.getTags(meshShape).contains("_TOP")) {
            meshShape.setTexture(textures[TOP], 2);
        }
        if (tagger.getTags(meshShape).contains("_LEFT")) {
            meshShape.setTexture(textures[LEFT], 3);
        }
        if (tagger.getTags(meshShape).contains("_BACK")) {
            meshShape.setTexture(textures[BACK], 1);
        }
        if (tagger.getTags(meshShape).contains("_BOTTOM")) {
            meshShape.setTexture(textures[BOTTOM], 2);
        }
        if (tagger.getTags(meshShape).contains("_RIGHT")) {
            meshShape.setTexture(textures[RIGHT], 3);
        }
        try {
            // Slot 0 holds the mesh's own texture file, or null if there is none. On IOException
            // the error is shown, slot 0 is left unset, and the mesh is still compiled and added.
            Texture2D t = textureFile == null ? null : J3DTextureUtils.createTexture2D(textureFile, true, false, false, true);
            meshShape.setTexture(t, 0);
        } catch (IOException exception) {
            showGeneralError(exception);
        }
        // All textures are assigned before compile and before the mesh enters a scene group.
        meshShape.compile();
        // A selected mesh goes into the selection group, otherwise into the plain scene. It is
        // never placed in both.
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
        // Deselect first, then remove from the one group that holds the object. Selection is
        // checked before hidden, and hidden before scene. Only the first match is removed.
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
        // Dispose and drop the object's tags only after it has left the scene groups.
        object.dispose();
        tagger.removeObject(object);
    }

    /**
     * Used when a J3D master needle is going to be removed from a J3D scene.
     *
     * @param needle a J3D master needle.
     */
    protected void removeNeedle(J3DNeedle needle) {
        Set<J3DSlaveObject> slaves = needle.getDependencies().getSlaves();
        // Iterate over a copy of the slave set, because removing the needle from a mesh may change
        // that set while the loop is still running.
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
        Set<J3DSlaveObject> slaves = point.getDependencies().getSlaves();
        // Iterate over a copy of the slave set, because removing the point from a mesh may change
        // that set while the loop is still running.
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
        Matrix2D<J3DNeedle> needles = mesh.getMasters();
        for (int y = 0; y < needles.height(); y++) {
            for (int x = 0; x < needles.width(); x++) {
                J3DNeedle p = needles.get(x, y);
                // A needle is removed with the mesh only if this mesh is its only slave. Needles
                // shared with another mesh stay in the scene.
                if (p != null && p.getDependencies().getSlaves().size() == 1 && p.getDependencies().getSlaves().contains(mesh)) {
                    this.removeObject(p);
                    // The slave set is cleared after the needle leaves the scene, so the needle no
                    // longer refers to the mesh.
                    p.getDependencies().getSlaves().clear();
                }
            }
        }
        // The second pass visits every non-null needle, including those removed above. It detaches
        // the mesh and records a dependency change for undo.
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
        Matrix2D<J3DPoint> points = mesh.getMasters();
        for (int y = 0; y < points.height(); y++) {
            for (int x = 0; x < points.width(); x++) {
                J3DPoint p = points.get(x, y);
                // A point is removed with the mesh only if this mesh is its only slave. Points
                // shared with another mesh stay in the scene.
                if (p != null && p.getDependencies().getSlaves().size() == 1 && p.getDependencies().getSlaves().contains(mesh)) {
                    this.removeObject(p);
                    // The slave set is cleared after the point leaves the scene, so the point no
                    // longer refers to the mesh.
                    p.getDependencies().getSlaves().clear();
                }
            }
        }
        // The second pass visits every non-null point, including those removed above. It detaches
        // the mesh and records a dependency change for undo.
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
        J3DAmbientLight ambientLight = new J3DAmbientLight(new Color3f(0.7f, 0.7f, 0.7f), this.ambientLightParameters);

        return ambientLight;
    }

    /**
     * Creates a J3D direct light.
     *
     * @return a J3D direct light.
     */
    protected J3DDirectLight createDirectLight() {
        // Whenever the light is transformed, the position scales are refreshed with values rounded
        // to one decimal.
        final J3DDirectLight directLight = new J3DDirectLight(
                new Color3f(0.7f, 0.7f, 0.7f), new Point3f(0.5f, 0.5f, 0.5f), this.directLightParameters);
        directLight.addEventListener(new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                // Scale widgets are updated through display.asyncExec. The update is queued on the
                // display's thread instead of running inside the listener call.
                display.asyncExec(new Runnable() {

                    public void run() {
                        Point3f position = directLight.getPosition();
                        // Round to one decimal place. For example, 0.46 becomes 4.6 + 0.5 = 5.1,
                        // then 5, then 0.5. Because the int cast truncates toward zero, -0.46
                        // gives -4.1, then -4, then -0.4.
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
        // The ruler's tangent starts at (0, -1, 0.5) and points along -z. The slider starts at 0.
        Needle tangent = new Needle(new Position(0, -1, 0.5), new E3DVector(0, 0, -1));
        final J3DRuler ruler = new J3DRuler(tangent, this.rulerParametes);
        canvas.addRotationCompensatingAnchor(ruler.getAnchor());
        ruler.setSliderPosition(0);
        final J3DSelectionGroup selection = canvas.getSelection();
        selection.addEventListener(new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                HistoryState current = history.getCurrent(object);
                // Nothing happens when the object has no history state, no previous state, or the
                // event type is 0. The previous state is cast to GroupHistoryState.
                if (current == null || current.getPrevious() == null || type == 0) {
                    return;
                }
                Vector3d old = new Vector3d();
                Vector3d actual = new Vector3d();
                Transform3D transform = new Transform3D();
                ((GroupHistoryState) current.getPrevious()).getTransform().get(old);
                selection.getAnchor().getTransform(transform);
                transform.get(actual);
                // The slider shows how far the selection has moved from its last recorded
                // translation. For example, (0,0,0) to (3,4,0) gives 5.
                old.sub(actual);
                ruler.setSliderPosition(old.length());
            }

            public void transformationFinished(final J3DInstance object, TransformGroup anchor, int type) {
                // Once the transformation ends, the slider returns to its rest position.
                ruler.resetSliderPosition();
            }
        });
        return ruler;
    }

    /**
     * Builds the listener that keeps the view translation, direction, rotation and zoom scales in
     * step with the scene anchor.
     */
    protected J3DEventListener createSceneListener() {
        return new J3DEventAdapter() {

            public void transformed(final J3DInstance object, TransformGroup anchor, int type) {
                // Only transforms of the scene anchor update the view scales. Transforms of other
                // objects are ignored here.
                if (anchor == canvas.getScene().getAnchor()) {
                    display.asyncExec(new Runnable() {

                        public void run() {
                            J3DSceneView sceneView = canvas.getSceneView();
                            viewTranslationScales.setValue(0, (int) (sceneView.getTranslation().x * 10 + 0.5) / 10.0);
                            viewTranslationScales.setValue(1, (int) (sceneView.getTranslation().y * 10 + 0.5) / 10.0);
                            viewTranslationScales.setValue(2, (int) (sceneView.getTranslation().z * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(0, (int) (sceneView.getDirection().x * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(1, (int) (sceneView.getDirection().y * 10 + 0.5) / 10.0);
                            viewDirectionScales.setValue(2, (int) (sceneView.getDirection().z * 10 + 0.5) / 10.0);
                            // Convert radians to tenths of a degree, round, and show as degrees.
                            // For example, PI/4 gives 450, shown as 45.0.
                            viewRotationScales.setValue(0, (int) (sceneView.getAngle() / Math.PI * 1800.0 + 0.5) / 10.0);
                            // Zoom is shown as an integer percentage of the screen scale. For
                            // example, 1.25 gives 125.
                            zoomScale.setValue(0, (int) (canvas.getView().getScreenScale() * 100.0 + 0.5));
                        }
                    });
                }
            }
        };
    }

    /**
     * Builds the listener for clicks, mouse moves and keys on the canvas. Key presses set the add,
     * row, column and paint modes, and key releases clear them.
     */
    protected J3DEventListener createCanvasListener() {

        return new J3DEventListener() {

            public void clicked(J3DInstance object, MouseEvent event, PickIntersection intersection) {
                // Only single left clicks act. Paint mode takes priority over selection. Without
                // add mode the selection is replaced. With add mode a null object is ignored and
                // the clicked object's selection is toggled. Each change is closed as one history
                // step.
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
                // Painting while moving needs the left button held, paint mode on, and a pick hit.
                // Moves with no intersection are skipped.
                if (event.getButton() == MouseEvent.BUTTON1 && paintMode) {
                    if (intersection != null) {
                        paintOn(object, intersection);
                    }
                }
            }

            // All key-press handling is deferred to the display thread. Release handling below
            // runs directly in the caller.
            public void typed(final J3DInstance object, final KeyEvent event, final PickIntersection intersection) {
                display.asyncExec(new Runnable() {

                    public void run() {
                        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
                            selectionAddMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_F2) {
                            selectRowMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_NUMPAD1) {
                            selectColumnMode = true;
                        } else if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                            // paintMode is set before needToTraceMouseMotions() is queried. Mouse
                            // behaviors are turned off so that dragging paints instead of moving
                            // the view.
                            synchronized (canvas) {
                                paintMode = true;
                                System.out.println("PAINT");
                                canvas.enableMouseBehaviors(false);
                                canvas.setTraceMouseMotions(needToTraceMouseMotions());
                            }
                        } else if (event.getKeyCode() == KeyEvent.VK_COMMA) {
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
                            // The widget gets the truncated value, but the view gets the unrounded
                            // one. For example, 100 becomes 150 and a scale of 1.5.
                            double d = zoomScale.getValue(0) * 1.5;
                            zoomScale.setValue(0, (int) d);
                            canvas.getView().setScreenScale(d / 100.0);
                        } // Zoom in. 
                        else if (event.getKeyCode() == KeyEvent.VK_PLUS && event.isControlDown()) {
                            // For example, 100 / 1.5 = 66.67. The widget shows 66 and the view
                            // scale is 0.6667. Zooming in again from 66 gives 99, not 100, because
                            // the next step starts from the truncated widget value.
                            double d = zoomScale.getValue(0) / 1.5;
                            zoomScale.setValue(0, (int) d);
                            canvas.getView().setScreenScale(d / 100.0);
                        } // Zoom out. 
                    }
                });
            }

            public void released(J3DInstance object, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
                    selectionAddMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_F2) {
                    selectRowMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_NUMPAD1) {
                    selectColumnMode = false;
                } else if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Under the canvas lock, paint mode ends and the last painted object and
                    // coordinate are reset, so the next stroke does not continue from this one.
                    // Mouse tracing is updated before mouse behaviors come back.
                    synchronized (canvas) {
                        paintMode = false;
                        System.out.println("STOP PAINTING");
                        lastPaintedObject = null;
                        lastPaintCoordinates = null;
                        canvas.setTraceMouseMotions(needToTraceMouseMotions());
                        canvas.enableMouseBehaviors(true);
                        // Every object touched during the stroke gets one texture change.
                        // history.next() then closes them as a single step. The set is cleared
                        // afterwards so the next stroke starts empty.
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
}

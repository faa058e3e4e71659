package e3d.gui;

import com.sun.j3d.utils.picking.PickIntersection;

import e3d.bezier.BezierCurve2P2N;
import e3d.bezier.Needle;
import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.gui.groups.scales.ColorScaleGroup;
import e3d.gui.groups.scales.special.InterpolationRadiusScaleGroup;
import e3d.gui.groups.scales.special.OpacityScaleGroup;
import e3d.gui.groups.special.BrushGroup;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.HistoryState;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.history.NeedleHistoryState;
import e3d.j3d.history.PointHistoryState;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.J3DDoubleNeedle;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRuler;
import e3d.j3d.objects.J3DSurface;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DTexturePainter;
import e3d.j3d.util.J3DTextureUtils;
import e3d.texture.E3DTextureFile;
import e3d.utils.Getter;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord3f;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Editor GUI over a J3DCanvas. It builds needles, points and meshes, inserts and removes mesh rows
 * and columns, and paints and samples surface textures. Each edit is recorded in J3DHistory, and
 * scene edits hold the canvas lock while they run.
 */
public class J3DEditorGUI extends E3DGUI {

    protected final J3DCanvas canvas;
    protected final J3DHistory history;
    /**
     * One texture per face tag, indexed FRONT, TOP, LEFT, BACK, BOTTOM, RIGHT as createNeedleMesh
     * reads them.
     */
    protected Texture2D[] textures = new Texture2D[6];

    private final J3DNeedle.Parameters needleParameters = J3DNeedle.getDefaultParameters();
    private final J3DPoint.Parameters pointParameters = J3DPoint.getDefaultParameters();
    private final J3DNeedleMesh.Parameters needleMeshParameters = J3DNeedleMesh.getDefaultParameters();

    protected final ColorScaleGroup colorScales;
    protected final BrushGroup brushGroup;
    protected final OpacityScaleGroup opacityScale;
    protected final InterpolationRadiusScaleGroup interpolationRadiusScale;
    protected final Getter<J3DNeedle.Function> needleInterpolationFunctionGetter;
    protected final Getter<J3DPoint.Function> pointInterpolationFunctionGetter;

    /**
     * Non-null only during a drag. It holds the objects found around the dragged master.
     */
    protected Set<J3DInstance> interpolationObjects = null;

    protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();

    protected final J3DRuler ruler;

    /**
     * Previous stroke coordinate and surface, both null when no stroke is under way.
     */
    private TexCoord3f lastPaintCoordinates = null;
    private J3DInstance lastPaintedObject = null;
    private final Set<J3DInstance> paintedObjects = new HashSet<J3DInstance>();

    //!!!: insert row to point mesh
    private void insertRow(J3DPointMesh mesh, int row) {
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        // The new row starts as nulls at index row, so row - 1 and row + 1 are the old rows on
        // either side of it.
        masters.insertRow(row, null);

        for (int x = 0; x < masters.width(); x++) {
            final J3DPoint master1 = masters.get(x, row - 1);
            final J3DPoint master2 = masters.get(x, row + 1);

            // A missing neighbour makes the cell reuse the other master, and the same master on
            // both sides is reused as well. Only two distinct masters get a new selected point at
            // their mean position, with this mesh added as its slave.
            if (master1 == null) {
                masters.set(x, row, master2);
            } else if (master2 == null) {
                masters.set(x, row, master1);
            } else if (master1 == master2) {
                masters.set(x, row, master1);
            } else {
                final Position position = (Position) master1.getPosition().mean(master2.getPosition());
                J3DPoint point = createPoint(position, null, true);
                point.getDependencies().addSlave(mesh);

                masters.set(x, row, point);
            }
        }

        // The mesh is rebuilt from the edited copy only after every cell of the new row is filled.
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: insert column to needle mesh
    private void insertCol(J3DNeedleMesh mesh, int col) {
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        // The new column starts as nulls at index col, so col - 1 and col + 1 are the old columns
        // beside it.
        masters.insertCol(col, null);

        for (int y = 0; y < masters.height(); y++) {
            final J3DNeedle master1 = masters.get(col - 1, y);
            final J3DNeedle master2 = masters.get(col + 1, y);

            // Reuses a lone or shared neighbour. Two distinct needles get a new selected needle
            // from mean(), shaped by the mesh roundness.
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
        final Matrix2D<J3DPoint> masters = mesh.getMasters().clone();

        // The new column starts as nulls at index col, so col - 1 and col + 1 are the old columns
        // beside it.
        masters.insertCol(col, null);

        for (int y = 0; y < masters.height(); y++) {
            final J3DPoint master1 = masters.get(col - 1, y);
            final J3DPoint master2 = masters.get(col + 1, y);

            // Reuses a lone or shared neighbour. Two distinct points get a new selected point at
            // their mean position.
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
        final BezierCurve2P2N bezier = new BezierCurve2P2N();

        // The midpoint lies on a Bezier curve from tangent1.point to tangent2.point. Its two inner
        // control points come from both normals and the mesh roundness, and t = 0.5 is the
        // parameter halfway along.
        final E3DVector[] points = bezier.intermediates(
            tangent1.point, tangent1.normal, roundness, tangent2.point, tangent2.normal, roundness
        );

        final Position point = bezier.direct(
            0.5, tangent1.point, points[0], points[1], tangent2.point
        );

        final E3DVector normal = tangent1.normal.clone();

        normal.along(tangent2.normal);
        normal.norm(tangent2.normal.length());
        normal.add(tangent2.normal);

        return new Needle(point, normal);
    }

    //!!!: remove common row or column of selected masters
    protected void removeColumnOrRowOfSelectedMasters() {

        // Both the monitor and the canvas lock are held, and the finally releases the lock even if
        // a removal throws.
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                boolean done = false;

                final List<J3DInstance> selected = getSelected();

                // Only a pair of two needles or two points qualifies. Any other selection falls
                // through to the error message.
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
                                    // Two masters in the same row (same y, different x) remove
                                    // that row, and two in the same column remove that column.
                                    // getMeshCoordinates gives null for a slave that does not hold
                                    // the master, and a list because one master can fill several
                                    // cells.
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
                    // Style 33 is SWT.ICON_ERROR (1) combined with SWT.OK (32).
                    final MessageBox msgBox = new MessageBox(shell, 33);

                    msgBox.setText("Cannot remove a row or column");
                    msgBox.setMessage(
                        "Select exactly two neighboring points in the same row or column!"
                    );

                    msgBox.open();
                }

                // The history step is closed whether or not anything was removed.
                history.next();
            } finally {
                canvas.unlock(lock);
            }
        }
    }

    //!!!: remove needle mesh row
    private void removeRow(J3DNeedleMesh mesh, int row) {
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        for (int x = 0; x < masters.width(); x++) {
            final J3DNeedle needle = masters.get(x, row);
            // Each master in the row drops this mesh as a slave. A master left with no slaves is
            // deleted, and otherwise its dependency change is recorded.
            if (needle != null) {
                needle.getDependencies().removeSlave(mesh);

                if (needle.getDependencies().getSlaves().isEmpty()) {
                    removeNeedle(needle);
                } else {
                    history.changed(needle, J3DHistory.Part.DEPENDECIES);
                }
            }
        }

        // The row leaves the copy only after all its masters are detached, then the mesh is
        // rebuilt from it.
        masters.removeRow(row);
        mesh.restore(masters.width(), masters.height(), masters.toArray());
    }

    //!!!: remove point mesh row
    private void removeRow(J3DPointMesh mesh, int row) {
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
        final Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();

        for (int y = 0; y < masters.height(); y++) {
            // Each master in the column drops this mesh as a slave. A master left with no slaves
            // is deleted, and otherwise the change is recorded.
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
        synchronized (canvas) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                // Any RuntimeException from picking or image access is swallowed, leaving the
                // colour unchanged.
                TexCoord3f coordinates = intersection.getPointTextureCoordinate(0);

                if (coordinates != null && object instanceof J3DSurface) {
                    Texture2D texture = ((J3DSurface) object).getTexture(0);
                    if (texture != null) {
                        final ImageComponent2D imageComp = (ImageComponent2D) texture.getImage(0);
                        final BufferedImage image = imageComp.getImage();

                        // Texture coordinates map to the nearest pixel: u = 0.5 on a 256-wide
                        // image gives (int) 128.5 = 128, and u = 1.0 gives 256, which the bounds
                        // check rejects.
                        int x = (int) (coordinates.x * image.getWidth() + 0.5);
                        int y = (int) (coordinates.y * image.getHeight() + 0.5);

                        // The cast truncates toward zero, so a coordinate slightly below 0 still
                        // lands on pixel 0. Anything outside the image leaves the colour
                        // unchanged.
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
        // The monitor here is paintedObjects, not the canvas. It guards lastPaintedObject,
        // lastPaintCoordinates and the painted set, while canvas.lock() still holds the canvas.
        synchronized (paintedObjects) {
            final J3DCanvas.Lock lock = canvas.lock();
            try {
                // Any RuntimeException is swallowed, and the finally still releases the canvas
                // lock.
                TexCoord3f coordinates = intersection.getPointTextureCoordinate(0);

                if (coordinates != null && object instanceof J3DSurface) {
                    Texture2D texture = ((J3DSurface) object).getTexture(0);
                    if (texture != null) {
                        // On a different object from the last call, the stroke starts at the
                        // current coordinate, so no segment joins two surfaces.
                        if (lastPaintedObject != object) {
                            lastPaintCoordinates = coordinates;
                        }

                        // Paints a segment from the previous coordinate to this one with the
                        // current colour, opacity and brush mask. The painter instance is not
                        // kept.
                        new J3DTexturePainter(
                            texture,
                            new TexCoord3f[] { lastPaintCoordinates, coordinates },
                            colorScales.getColor(),
                            opacityScale.getOpacity(),
                            brushGroup.getMask()
                        );

                        paintedObjects.add(object);
                    }

                    // Set even when the surface has no texture, so a later hit on the same object
                    // continues from here.
                    lastPaintedObject = object;
                    lastPaintCoordinates = coordinates;
                } else {
                    // A miss, or a hit without texture coordinates, ends the stroke, and the next
                    // hit starts a new one.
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
        // Undo and redo take the same monitor and lock as edits, so they cannot interleave with
        // edits that synchronize on the canvas.
        synchronized (canvas) {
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
        J3DNeedle needle = new J3DDoubleNeedle(tangent, needleParameters);

        if (select) {
            needle.setSelected(select);
        }

        if (tags != null) {
            tagger.addTags(needle, tags);
        }

        // With select, the needle goes into the selection group instead of the scene. Tags are
        // attached before it enters either.
        if (select) {
            canvas.getSelection().addObject(needle);
        } else {
            canvas.getScene().addObject(needle);
        }

        history.add(needle);

        needle.addEventListener(new J3DEventAdapter() {
            @Override
            public void transformed(J3DInstance object, TransformGroup anchor, int type) {
                final HistoryState current = history.getCurrent(object);

                // The ruler shows change from the previous history state and does nothing until
                // one exists. Type 0 measures how far the normal turned, and any other type
                // measures the distance the point moved.
                if (current != null && current.getPrevious() != null) {
                    if (type == 0) {
                        double angle = ((NeedleHistoryState) current.getPrevious()).getTangent().normal.angle(needle.getTangent().normal);

                        // The ruler shows the turn as angle / π * 2, so a quarter turn (π/2) reads
                        // 1.0 and a half turn (π) reads 2.0. A NaN angle reads 0.
                        double angle2 = Double.isNaN(angle)
                            ? 0.0
                            : angle / Math.PI * 2;

                        ruler.setSliderPosition(angle2);
                    } else {
                        double offset = ((NeedleHistoryState) current.getPrevious()).getTangent().point.dist(needle.getTangent().point);

                        ruler.setSliderPosition(offset);
                    }
                }

                final double radius = interpolationRadiusScale.getRadius();

                // Neighbours are gathered once per drag, around the position at the first
                // transform event and with the radius read then. transformationFinished clears the
                // set so the next drag gathers afresh. The field is shared by every needle and
                // point listener.
                if (interpolationObjects == null) {
                    final E3DVector pos = needle.getTangent().point;

                    interpolationObjects = canvas.getObjects(new Point3d(pos.x, pos.y, pos.z), radius);
                    // Every other needle in range is reshaped once before interpolation begins,
                    // and the dragged needle is skipped.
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
        final J3DNeedleMesh meshShape
            = new J3DNeedleMesh(needles, color, material, textureFile, roundness, needleMeshParameters);

        if (select) {
            meshShape.setSelected(select);
        }

        // Each needle in the grid gets this mesh as a slave, recorded in history, before the mesh
        // is placed on the canvas.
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

        // Face tags pick textures[0..5]: FRONT/BACK use unit 1, TOP/BOTTOM unit 2 and LEFT/RIGHT
        // unit 3. If both tags of a pair are present, the later one (BACK, BOTTOM, RIGHT) wins.
        if (tagger.getTags(meshShape).contains("_FRONT")) {
            meshShape.setTexture(textures[0], 1);
        }
        if (tagger.getTags(meshShape).contains("_TOP")) {
            meshShape.setTexture(textures[1], 2);
        }
        if (tagger.getTags(meshShape).contains("_LEFT")) {
            meshShape.setTexture(textures[2], 3);
        }
        if (tagger.getTags(meshShape).contains("_BACK")) {
            meshShape.setTexture(textures[3], 1);
        }
        if (tagger.getTags(meshShape).contains("_BOTTOM")) {
            meshShape.setTexture(textures[4], 2);
        }
        if (tagger.getTags(meshShape).contains("_RIGHT")) {
            meshShape.setTexture(textures[5], 3);
        }

        try {
            Texture2D texture;
            // Unit 0 always comes from textureFile, and without a file it is set to null. On
            // IOException the error is shown and the mesh is still compiled and added.
            if (textureFile != null) {
                texture = J3DTextureUtils.createTexture2D(
                    textureFile, true, false, false, true
                );
            } else {
                texture = null;
            }
            meshShape.setTexture(texture, 0);
        } catch (IOException exception) {
            showGeneralError(exception);
        }
        // Compiled only after every texture unit has been set.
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
                    final double offset =
                        ((PointHistoryState) current.getPrevious()).getPosition().dist(point.getPosition());

                    ruler.setSliderPosition(offset);
                }

                // Only transform types 1 and 2 drag neighbouring points along. The ruler updates
                // for every type.
                if (type == 1 || type == 2) {
                    final double radius = interpolationRadiusScale.getRadius();

                    if (interpolationObjects == null) {
                        final E3DVector pos = point.getPosition();

                        interpolationObjects = canvas.getObjects(new Point3d(pos.x, pos.y, pos.z), radius);
                        for (J3DInstance obj : interpolationObjects) {
                            // Every other point in range is reshaped once per drag, and the
                            // dragged point is skipped.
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

}

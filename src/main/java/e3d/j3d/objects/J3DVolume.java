/*
 * Builds a textured 3D-texture volume as a stack of parallel quads ("slices") spaced through the
 * depth, optionally ending with an untextured, semi-transparent "screen" quad. Rotation is split:
 * a VolumeAnchor transform group keeps only the translation plus the inverse of its parent chain's
 * world rotation, while the rotation itself goes into the shared slice texture transform. The
 * slices therefore keep a fixed orientation in the world while the 3D texture turns through them.
 * Picks on any slice are forwarded to the volume's listeners, and a listener on the owning scene
 * group re-runs the anchor update whenever that scene changes.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DEventListener;
import e3d.j3d.util.J3DTextureUtils;
import e3d.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord3f;
import javax.vecmath.Vector3d;

/**
 * 3D volume rendering.
 */
public class J3DVolume extends J3DObject {
    /**
     * Creates a volume.
     * The transformation of the volume, must be a rotation around the points, nothing more!
     * @param center Center point.
     * @param w Width.
     * @param h Height.
     * @param d Depth.
     * @param slices Number of image slices.
     * @param rotation Number of rotations of the slices.
     * @param params Volume's parameters.
     */
    @SuppressWarnings("this-escape")
    public J3DVolume(Point3d center, double w, double h, double d,
                     int slices, int rotation, Parameters params) {
        parameters = params;
        // The volume is moved by minus the center point; this transformation is handed to the
        // anchor below, which keeps the translation on the node and the rotation part on the
        // texture.
        Vector3d v = new Vector3d(-center.x, -center.y, -center.z);
        transformation.setTranslation(v);

        screenAppearance = new SliceAppearance(params.screenColor, params.screenTransparency);
        sliceAppearance = new SliceAppearance(params.sliceColor, params.sliceTransparency);
        // The anchor's constructor already splits the transformation into node translation and
        // texture rotation, so sliceAppearance must exist before this line.
        anchor = new VolumeAnchor(transformation);
        anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        anchor.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        anchor.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        setPickable(true);
        setCapability(BranchGroup.ALLOW_DETACH);
        addChild(anchor);
        // With firstSliceAsScreen the last index (slices - 1) is kept for the screen quad, so only
        // slices - 1 textured quads are made here, at indices 0 to slices - 2.
        int n = params.firstSliceAsScreen ? slices - 1 : slices;
        for (int i = 0; i < n; i++) {
            Geometry geometry = createGeometry(w, h, d, i, slices, rotation, params.textureScale);
            SliceShape slice = new SliceShape(geometry, sliceAppearance);
            this.slices.add(slice);
            anchor.addChild(slice);
        }
        if (params.firstSliceAsScreen) {
            // A texture scale of 0 makes createGeometry emit coordinates only, so the screen quad
            // carries no texture coordinates and uses the untextured screen appearance.
            Geometry geometry = createGeometry(w, h, d, slices - 1, slices, rotation, 0);
            SliceShape slice = new SliceShape(geometry, screenAppearance);
            this.slices.add(slice);
            anchor.addChild(slice);
        }

        // Builds 64 images of 64x64 pixels for a default 3D texture; hue steps by 1/64 (0.015625),
        // so image 32 has hue 0.5.
        BufferedImage[] map = new BufferedImage[64];
        float step = 0.015625f;
        // Each image starts as white with alpha 1 out of 255, i.e. almost fully transparent.
        Color bg = new Color(255, 255, 255, 1);
        for (int i = 0; i < map.length; i++) {

            map[i] = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics g = map[i].createGraphics();
            g.setColor(bg);
            g.fillRect(0, 0, 64, 64);

            float hue = step * i;
            Color color = Color.getHSBColor(hue, 1, 1);
            g.setColor(color);
            // A circle of diameter 16 is drawn at (24, 24), then a 2-pixel-wide stem at x = 31
            // running down 15 pixels from y = 40, just below the circle.
            int x = (64 - 16) / 2, d2 = 16;
            g.fillOval(x, x, d2, d2);
            g.fillRect(x + (d2 - 2) / 2, x + d2, 2, 16 - 1);
        }
        Texture3D tex = J3DTextureUtils.createTexture3D(map, true, false, false, false);
        setTexture(tex);
    }

    public void recreate() {
        // No Op
    }

    public Parameters getParameters() {
        return parameters;
    }

    public Texture3D getTexture() {
        return texture;
    }

    /**
     * Only the slice appearance takes the texture; the screen appearance stays untextured.
     */
    public void setTexture(Texture3D t) {
        texture = t;
        sliceAppearance.setTexture(t);

    }

    /**
     * Only a group inside a scene gets the listener; the hidden group is in none. The anchor is recomputed because its world rotation
     * depends on the parent chain.
     */
    public void setGroup(J3DGroup g) {
        // The listener moves from the old scene group to the new one, so at most one scene group
        // feeds anchor updates for this volume.
        if (group != null && group.getSceneGroup() != null)
            group.getSceneGroup().removeEventListener(sceneListener);
        if (g != null && g.getSceneGroup() != null)
            g.getSceneGroup().addEventListener(sceneListener);
        group = g;
        anchor.update();
    }

    protected J3DAnchor getAnchor() {
        return null;
    }

    /**
     * Capability bits cannot be changed on a live Java 3D node, so the volume is detached from the
     * group anchor, changed, and re-attached; without a group the capability is left as is.
     */
    public void setSelected(boolean s) {
        super.setSelected(s);
        if (s) {
            if (group != null) {
                group.getAnchor().removeChild(this);
                anchor.clearCapability(TransformGroup.ENABLE_PICK_REPORTING);
                group.getAnchor().addChild(this);
            }
            // Selection shows as a red emissive glow on the screen material, which needs the
            // ALLOW_COMPONENT_WRITE set in SliceAppearance.
            screenAppearance.getMaterial().setEmissiveColor(1, 0, 0);
        } else {
            if (group != null) {
                group.getAnchor().removeChild(this);
                anchor.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
                group.getAnchor().addChild(this);
            }
            screenAppearance.getMaterial().setEmissiveColor(0, 0, 0);
        }

    }

    protected void clicked(MouseEvent e, PickIntersection pi) {
        for (J3DEventListener l : listeners)
            l.clicked(this, e, pi);
    }

    protected void movedOver(MouseEvent e, PickIntersection pi) {
        for (J3DEventListener l : listeners)
            l.movedOver(this, e, pi);
    }

    protected void typed(KeyEvent e, PickIntersection pi) {
        for (J3DEventListener l : listeners)
            l.typed(this, e, pi);
    }

    /**
     * Listeners hear updated before the anchor is recomputed and reshaped after it, so reshaped
     * handlers see the new world alignment.
     */
    public void updated() {
        for (J3DEventListener l : listeners)
            l.updated(this);
        anchor.update();
        for (J3DEventListener l : listeners)
            l.reshaped(this);
    }

    /**
     * A move of this volume's own anchor is passed on to listeners; any other transform group
     * means a parent moved, so the anchor is re-aligned instead.
     */
    public void transformed(TransformGroup object, int point) {
        if (object == anchor)
            for (J3DEventListener l : listeners)
                l.transformed(this, anchor, point);
        else
            anchor.update();
        for (J3DEventListener l : listeners)
            l.reshaped(this);
    }

    public void transformationFinished(TransformGroup object, int point) {
        if (object == anchor)
            for (J3DEventListener l : listeners)
                l.transformationFinished(this, anchor, point);
    }

    public void reshape() {
        // No Op
    }

    /**
     * Volume's default parameters.
     */
    public static class Parameters {
        public boolean firstSliceAsScreen = true;
        public Color3f screenColor = new Color3f(0.5f, 0.5f, 0.5f);
        public float screenTransparency = 0.8f;
        public Color3f sliceColor = new Color3f(1, 1, 1);
        public float sliceTransparency = 0f;
        /**
         * Default texture scale 1/sqrt(3) makes the quad's texture coordinates span ±sqrt(3)/2,
         * half the diagonal of the unit texture cube, so a rotated texture still fills each slice.
         */
        public float textureScale = 1f / (float) Math.sqrt(3);
    }

    public static Parameters getDefaultParameters() {
        return new Parameters();
    }

    /**
     * Builds one quad of size w x h at depth v inside [-d/2, d/2]; r shifts which corner receives
     * which texture coordinate, turning the texture in 90-degree steps (the ROTATE_* values).
     */
    protected Geometry createGeometry(double w, double h, double d,
                                      int i, int n, int r, float textureScale) {
        double w2 = w / 2, h2 = h / 2;
        // When div0 returns the plain quotient, k runs from -0.5 for i = 0 to 0.5 for i = n - 1;
        // for n = 5 and i = 2 this gives k = 0, a slice through the center.
        double k = MathUtils.div0(i, n - 1) - 0.5;
        double v = k * d;
        int vertexFormat = textureScale > 0 ? GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_3 :
            GeometryArray.COORDINATES;
        QuadArray quadArray = new QuadArray(4, vertexFormat);
        quadArray.setCoordinate(0, new Point3d(-w2, +h2, v));
        quadArray.setCoordinate(1, new Point3d(-w2, -h2, v));
        quadArray.setCoordinate(2, new Point3d(+w2, -h2, v));
        quadArray.setCoordinate(3, new Point3d(+w2, +h2, v));
        if (textureScale > 0) {
            // Texture coordinates are centered on 0 and scaled by 1/textureScale; the 0.5
            // translation in the texture transform later moves them into the 0 to 1 range.
            float t = (float) k / textureScale;
            float t2 = 0.5f / textureScale;
            quadArray.setTextureCoordinate(0, (0 + r) % 4, new TexCoord3f(-t2, +t2, t));
            quadArray.setTextureCoordinate(0, (1 + r) % 4, new TexCoord3f(-t2, -t2, t));
            quadArray.setTextureCoordinate(0, (2 + r) % 4, new TexCoord3f(+t2, -t2, t));
            quadArray.setTextureCoordinate(0, (3 + r) % 4, new TexCoord3f(+t2, +t2, t));
        }

        return optimize(quadArray);
    }

    /**
     * Generates normals so the Material lighting works, then turns the quad into triangle strips;
     * indices are recomputed after each step because each one works on the indexed form.
     */
    private Geometry optimize(QuadArray array) {
        GeometryInfo geometryInfo = new GeometryInfo(array);
        normalGenerator.generateNormals(geometryInfo);
        geometryInfo.recomputeIndices();
        stripifier.stripify(geometryInfo);
        geometryInfo.recomputeIndices();
        return geometryInfo.getGeometryArray();
    }


    protected Texture3D texture;
    /**
     * Parent of every slice; its transform holds the volume translation and the inverse world
     * rotation.
     */
    protected final VolumeAnchor anchor;
    protected final SliceAppearance screenAppearance;
    protected final SliceAppearance sliceAppearance;
    protected final Parameters parameters;

    /**
     * Slices are kept in creation order, with the screen quad, if any, last.
     */
    protected final List<SliceShape> slices = new Vector<>();

    private final NormalGenerator normalGenerator = new NormalGenerator();
    private final Stripifier stripifier = new Stripifier();
    protected class VolumeAnchor extends J3DAnchor {
        protected VolumeAnchor() {
            update();
        }

        protected VolumeAnchor(Transform3D transform3D) {
            setTransform(transform3D);
            update();
        }

        /**
         * Moves and finished moves of the anchor are routed back to the enclosing volume, which
         * forwards them to its listeners.
         */
        public void transformed(int point) {
            J3DVolume.this.getThis().transformed(this, point);
        }

        public void transformationFinished(int point) {
            J3DVolume.this.getThis().transformationFinished(this, point);
        }

        /**
         * Reports the shared texture transform (rotation with the 0.5 texture offset replaced)
         * combined with the node's own translation, not the raw node transform.
         */
        public void getTransform(Transform3D t3d) {
            sliceAppearance.getTextureAttributes().getTextureTransform(t3d);
            super.getTransform(myTransform);
            myTransform.get(matrix);
            translation.set(matrix.m03, matrix.m13, matrix.m23);
            t3d.setTranslation(translation);
        }

        /**
         * Splits the given transform: its translation goes onto the node together with the stored
         * inverse world rotation, and its rotation plus the 0.5 offset goes onto the texture.
         */
        public void setTransform(Transform3D t3d) {
            t3d.get(matrix);
            translation.set(matrix.m03, matrix.m13, matrix.m23);
            myTransform.set(worldTransform);
            myTransform.setTranslation(translation);
            super.setTransform(myTransform);
            texTransform.set(t3d);
            texTransform.setTranslation(TEXTURE_TRANSLATION);
            sliceAppearance.getTextureAttributes().setTextureTransform(texTransform);
        }

        /**
         * Yields the local-to-world transform, the inverse world rotation and the inverse texture
         * rotation composed in that order.
         */
        public void getLocalToVworldRotation(Transform3D t3d) {
            sliceAppearance.getTextureAttributes().getTextureTransform(texTransform);
            texTransform.setTranslation(NO_TRANSLATION);
            texTransform.invert();
            super.getLocalToVworld(t3d);
            t3d.mul(t3d, worldTransform);
            t3d.mul(t3d, texTransform);
        }

        /**
         * Does nothing until the anchor has a parent, since the world transform needs the parent
         * chain.
         */
        protected void update() {
            if (getParent() != null) {
                sliceAppearance.getTextureAttributes().getTextureTransform(texTransform);
                // worldTransform still holds the previous inverse world rotation (identity before
                // the first update), so this multiply strips the old world rotation from the
                // texture before the new one is added.
                texTransform.mul(texTransform, worldTransform);
                getLocalToVworld(worldTransform);
                worldTransform.setTranslation(NO_TRANSLATION);
                texTransform.mul(texTransform, worldTransform);
                texTransform.setTranslation(TEXTURE_TRANSLATION);
                sliceAppearance.getTextureAttributes().setTextureTransform(texTransform);
                // Stored inverted so the next update can remove it and the node can cancel the
                // parent rotation.
                worldTransform.invert();

                // The node keeps its current translation and takes the inverse world rotation as
                // its rotation.
                super.getTransform(myTransform);
                myTransform.get(matrix);
                translation.set(matrix.m03, matrix.m13, matrix.m23);
                myTransform.set(worldTransform);
                myTransform.setTranslation(translation);

                super.setTransform(myTransform);
            }
        }

        private final Matrix4d matrix = new Matrix4d();
        private final Vector3d translation = new Vector3d();
        private final Transform3D myTransform = new Transform3D();
        private final Transform3D texTransform = new Transform3D();
        private final Transform3D worldTransform = new Transform3D();

    }
    /**
     * Slice quads that forward click, move and key picks to the enclosing volume.
     */
    protected class SliceShape extends Shape3D implements J3DAtomicPart {
        protected SliceShape(SliceAppearance sliceAppearance) {
            setAppearance(sliceAppearance);
        }

        protected SliceShape(Geometry geometry, SliceAppearance sliceAppearance) {
            super(geometry);
            setAppearance(sliceAppearance);
        }

        public void clicked(MouseEvent e, PickIntersection result) {
            getThis().clicked(e, result);
        }

        public void movedOver(MouseEvent e, PickIntersection result) {
            getThis().movedOver(e, result);
        }

        public void typed(KeyEvent e, PickIntersection result) {
            getThis().typed(e, result);
        }

        /**
         * The appearance is shared by all slices created with it, so this changes transparency for
         * every one of them; 0 switches blending off entirely.
         */
        public void setTransparency(float tr) {
            getAppearance().setTransparencyAttributes(
                new TransparencyAttributes(tr == 0 ? TransparencyAttributes.NONE : TransparencyAttributes.FASTEST, tr)
            );
        }

        public void setSelected(boolean s) {
            // No Op
        }

        public J3DVolume getObject() {
            return getThis();
        }
    }
    /**
     * Lit, textured, back-face-culled appearance whose texture and texture transform may be
     * replaced after the scene goes live.
     */
    protected static class SliceAppearance extends Appearance {
        protected SliceAppearance(Color3f color, float transparancy) {
            Material mat = new Material();
            mat.setAmbientColor(color);
            mat.setDiffuseColor(color);
            mat.setSpecularColor(color);
            mat.setShininess(64);
            mat.setCapability(Material.ALLOW_COMPONENT_WRITE);

            ColoringAttributes colorAttributes = new ColoringAttributes(color, ColoringAttributes.FASTEST);
            colorAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);

            TransparencyAttributes transparencyAttributes =
                new TransparencyAttributes(TransparencyAttributes.NICEST, transparancy);
            TextureAttributes textureAttributes = new TextureAttributes();
            // MODULATE multiplies the texture colors with the lit material color.
            textureAttributes.setTextureMode(TextureAttributes.MODULATE);
            // The anchor reads and rewrites the texture transform on each update, which needs both
            // capabilities.
            textureAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_READ);
            textureAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_WRITE);
            PolygonAttributes polygonAttributes = new PolygonAttributes(
                PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0);

            setPolygonAttributes(polygonAttributes);
            setColoringAttributes(colorAttributes);
            setTextureAttributes(textureAttributes);
            setTransparencyAttributes(transparencyAttributes);
            setMaterial(mat);
            setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
            setCapability(Appearance.ALLOW_TEXTURE_READ);
            setCapability(Appearance.ALLOW_TEXTURE_WRITE);
            setCapability(Appearance.ALLOW_TEXGEN_READ);
            setCapability(Appearance.ALLOW_TEXGEN_WRITE);
        }
    }
    private static final Vector3d NO_TRANSLATION = new Vector3d(0, 0, 0);
    /**
     * Shifts texture coordinates centered on 0 to the 0 to 1 range of the texture cube.
     */
    private static final Vector3d TEXTURE_TRANSLATION = new Vector3d(0.5, 0.5, 0.5);
    public static final int ROTATE_0_DEGREES = 0;
    public static final int ROTATE_90_DEGREES = 1;
    public static final int ROTATE_180_DEGREES = 2;
    public static final int ROTATE_270_DEGREES = 3;
    /**
     * Keeps the anchor aligned to the world whenever the scene group reports an update or a
     * transform.
     */
    private final J3DEventListener sceneListener = new J3DEventAdapter() {
        public void updated(J3DInstance instance) {
            anchor.update();
        }

        public void transformed(J3DInstance ins, TransformGroup tg, int k) {
            anchor.update();
        }
    };
    /**
     * Lets inner classes reach the enclosing volume through a method call.
     */
    private J3DVolume getThis() {
        return this;
    }

}

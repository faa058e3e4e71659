/*
 * Draws a needle in Java 3D as three primitives, a sphere head, a cylinder tail and a cone peak,
 * sized from a Parameters object and hung under the inherited anchor group. The parts are laid
 * along the negative y axis so that the cone tip sits at the local origin. Geometry edits change
 * the tangent's point and normal and then call reshape. Pick and key events on any part are passed
 * to the enclosing needle and from there to every listener. interpolate spreads a dragged needle's
 * displacement to nearby needles, using their earlier history states, and then reshapes the
 * dependent slave objects.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.bezier.Needle;
import e3d.euclidean.E3DTransform;
import e3d.euclidean.E3DVector;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.history.NeedleHistoryState;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.objects.util.J3DDependencies;
import e3d.j3d.util.J3DEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

public class J3DNeedle extends J3DTangent implements J3DMasterObject
{       
    /**
     * These references are replaced on every createParts call, so a part held elsewhere is stale
     * after recreate.
     */
    protected HeadSphere head;
    protected TailCylinder tail;
    protected PeakCone peak;
    
    /**
     * Sizes are multiplied by scale only when parts are built. Changing these public fields has no
     * visible effect until recreate runs.
     */
    public static class Parameters
    {   
        public float headRadius = 0.005f;
        public float tailRadius = 0.0015f;
        public float peakLength = 0.0025f;
        public float tailLength = 0.025f;
        public Color3f headColor = new Color3f(0f, 0.8f, 0f);
        public Color3f tailColor = new Color3f(0.5f, 0.5f, 0.5f);
        public float scale = 1f;
    }

    /**
     * The caller's object is stored as given, so the caller's later edits to it show up on the
     * next recreate.
     */
    protected final Parameters parameters;

    public static Parameters getDefaultParameters() {
        return new Parameters();
    }
    
    /**
     * super must run first because createParts uses the inherited anchor and transparency.
     */
    public J3DNeedle(Needle tangent, Parameters parameters) {
        super(tangent, true);
        this.parameters = parameters;
        createParts();
    }

    public void recreate() {
        createParts();
    }

    /**
     * Builds new parts and swaps them in by clearing the anchor's children, so repeated calls
     * replace the geometry instead of stacking it. Transparency is applied again because the new
     * appearances carry no transparency attributes. The returned group is already attached.
     */
    public BranchGroup createParts() {
        
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        
        head = new HeadSphere(parameters.headRadius*parameters.scale);
        tail = new TailCylinder(parameters.tailRadius*parameters.scale, parameters.tailLength*parameters.scale);
        peak = new PeakCone(parameters.tailRadius*parameters.scale, parameters.peakLength*parameters.scale);
    
        TransformGroup tgHead = createHead(head, false);
        TransformGroup tgTail = createTail(tail, false);
        TransformGroup tgPeak = createPeak(peak, false);
    
        bg.addChild(tgPeak);
        bg.addChild(tgTail);
        bg.addChild(tgHead);
        
        anchor.removeAllChildren();
        anchor.addChild(bg);
        
        head.setTransparency(transparency);
        tail.setTransparency(transparency);
        peak.setTransparency(transparency);
        
        return bg;
    }

    /**
     * setSelected sets and clears the anchor's pick-reporting capability at run time, which a
     * compiled subtree would not allow.
     */
    public void compile() {
        throw new UnsupportedOperationException(
                "Cannot compile needles "+
                "because they must be able to change capability bits!");
    }

    /**
     * Only the tangent point is multiplied; the part sizes and the normal are left alone. The
     * anchor's monitor is held across both the change and the reshape.
     */
    public void scale(double multiplicator) {
        synchronized(anchor) {
            tangent.point.multiplicate(multiplicator);
            reshape();
        }
    }

    public void updated() {
        super.updated();
    }

    public void transformed(TransformGroup tg, int transformation) {
        super.transformed(tg, transformation);
    }
    
    /**
     * Point and normal get the same change, so the needle keeps its pose relative to its position.
     * For example, X_MIRRORING turns point (1,2,3) into (-1,2,3) and negates the normal's x. Each
     * rotation case is a quarter turn whose sign is chosen per case. Any constant not listed
     * leaves the tangent unchanged but still reshapes.
     */
    public void transform(Transformation transformation)
    {
        switch(transformation) {
            case X_MIRRORING:
                tangent.point.x = -tangent.point.x;
                tangent.normal.x = -tangent.normal.x;
                break;
            case Y_MIRRORING:
                tangent.point.y = -tangent.point.y;
                tangent.normal.y = -tangent.normal.y;
                break;
            case Z_MIRRORING:
                tangent.point.z = -tangent.point.z;
                tangent.normal.z = -tangent.normal.z;
                break;
            case ROTATE_LEFT_Y:
                tangent.point.spinY(-Math.PI/2);
                tangent.normal.spinY(-Math.PI/2);
                break;
            case ROTATE_RIGHT_Y:
                tangent.point.spinY(Math.PI/2);
                tangent.normal.spinY(Math.PI/2);
                break;
            case ROTATE_FRONT_X:
                tangent.point.spinX(Math.PI/2);
                tangent.normal.spinX(Math.PI/2);
                break;
            case ROTATE_BACK_X:
                tangent.point.spinX(-Math.PI/2);
                tangent.normal.spinX(-Math.PI/2);
                break;
            case ROTATE_LEFT_Z:
                tangent.point.spinZ(Math.PI/2);
                tangent.normal.spinZ(Math.PI/2);
                break;
            case ROTATE_RIGHT_Z:
                tangent.point.spinZ(-Math.PI/2);
                tangent.normal.spinZ(-Math.PI/2);
                break;
        }
        reshape();
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Java 3D refuses capability changes on a live node, so the needle is detached from its group,
     * changed and attached again. A selected needle stops reporting picks and glows red through
     * its emissive colour. This needs the parts to exist and their materials to allow component
     * writes.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            if (group != null) {
                group.getAnchor().removeChild(this);
                anchor.clearCapability(TransformGroup.ENABLE_PICK_REPORTING);
                group.getAnchor().addChild(this);
            }
            head.getAppearance().getMaterial().setEmissiveColor(1,0,0);
            tail.getAppearance().getMaterial().setEmissiveColor(1,0,0);
            peak.getAppearance().getMaterial().setEmissiveColor(1,0,0);
        }
        else {
            if (group != null) {
                group.getAnchor().removeChild(this);
                anchor.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
                group.getAnchor().addChild(this);
            }
            head.getAppearance().getMaterial().setEmissiveColor(0,0,0);
            tail.getAppearance().getMaterial().setEmissiveColor(0,0,0);
            peak.getAppearance().getMaterial().setEmissiveColor(0,0,0);
        }
    }

    /**
     * The value is stored by the superclass so that createParts can apply it again to rebuilt
     * parts.
     */
    public void setTransparency(float transparencyValue) {
        super.setTransparency(transparencyValue);
        head.setTransparency(transparencyValue);
        tail.setTransparency(transparencyValue);
        peak.setTransparency(transparencyValue);
    }

    /**
     * Its slaves are reshaped at the end of interpolate, whether or not any needle moved.
     */
    protected final J3DDependencies dependencies = new J3DDependencies();

    public J3DDependencies getDependencies() { return dependencies; }

    /**
     * These are falloff curves for interpolate. Each gives a position weight and a normal-rotation
     * factor from the normalised distance.
     */
    public static enum Function {
        LINEAR,
        QUADRATIC,
        SIGMOIDAL,
        PLATEAU
    }

    /**
     * A negative cutoff skips all propagation and only reshapes this needle's own slaves.
     */
    public void interpolate(
        double cutoff,
        Function function,
        Set<J3DInstance> objects,
        J3DHistory history)
    {
        Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
        slaves.addAll(getDependencies().getSlaves());

        if (cutoff >= 0)
        {
            // The cast needs a current history entry for this needle whose previous state is a
            // NeedleHistoryState. That state holds the pose from before the current edit.
            Needle myOrigTan = ((NeedleHistoryState)history.
                    getCurrent(this).getPrevious()).getTangent();

            // This delta, scaled by each neighbour's influence, is added to that neighbour's
            // original point.
            E3DVector delta = tangent.point.diff(myOrigTan.point);

            // Selected needles are left to move by themselves. Objects that are not live, or that
            // are not needles, are skipped.
            for (J3DInstance object : objects) {
                if (object != this &&
                        !object.isSelected() &&
                        object.isLive() &&
                        object instanceof J3DNeedle) {

                    J3DNeedle needle = (J3DNeedle)object;

                    Needle origTan = ((NeedleHistoryState)history.
                            getCurrent(needle).getPrevious()).getTangent();

                    // Distance is measured between the original positions, then divided by cutoff
                    // and capped at 1.
                    double dist = myOrigTan.point.dist(origTan.point);
                                    
                    // With cutoff 0.1 and distance 0.05, dist is 0.5. LINEAR then gives influence
                    // 0.5 and rotation 1; QUADRATIC gives 0.75 and 1.5; SIGMOIDAL gives 0.5 and
                    // 1.5; PLATEAU gives 1 and 0.
                    dist = Math.min(1.0, dist/cutoff);

                    double influence;
                    double rotation;
                    switch (function) {
                        case LINEAR:
                            influence = 1-dist;
                            rotation = 1;
                            break;
                        case QUADRATIC:
                            influence = 1-dist*dist;
                            rotation = 1.5;
                            break;
                        case SIGMOIDAL:
                            // The logistic curve never reaches zero: at dist 1, x is 4 and
                            // influence is about 0.018. So SIGMOIDAL still nudges needles beyond
                            // the cutoff.
                            double x = dist*8-4;
                            influence = 1/(1+Math.exp(x));
                            // Rotation is 0 at both ends of the range and peaks at 1.5 at dist
                            // 0.5.
                            rotation = Math.max(0, Math.sin(Math.PI*dist)*1.5);
                            break;
                        // Every eligible needle moves by the full delta and its normal is not
                        // turned.
                        case PLATEAU:
                            influence = 1;
                            rotation = 0;
                            break;
                        default:
                            influence = 1-dist;
                            rotation = 1;
                    }

                    // LINEAR and QUADRATIC reach zero at dist 1, so needles at or beyond the
                    // cutoff are not moved.
                    if (influence > 0) {
                        E3DVector pos = origTan.point.sum(delta.product(influence));
                        E3DVector normal = origTan.normal.clone();

                        // dir1 runs from the mover's old point to the neighbour's old point, and
                        // dir2 from the mover's new point to the neighbour's new point. The
                        // neighbour's normal turns about their cross product by rotation times the
                        // angle between them, so it swings as it is pulled.
                        E3DVector dir1 = origTan.point.diff(myOrigTan.point);
                        E3DVector dir2 = pos.diff(tangent.point);
                        E3DVector rotAxis = dir1.crossProduct(dir2);

                        double arcLength = dir1.angle(dir2);

                        // When the axis is not valid or the angle is NaN, the normal keeps its
                        // original direction.
                        if (rotAxis.isValid() && !Double.isNaN(arcLength)) {
                            E3DTransform rotation_ = new E3DTransform();
                            rotation_.setRotation(rotAxis, rotation*arcLength);
                            rotation_.transformNormal(normal);
                        }
                        
                        
                        // This local variable hides the field. The neighbour receives a new Needle
                        // built from the old state rather than an edited version of its current
                        // one.
                        Needle tangent = new Needle(pos, normal);
                        needle.setTangent(tangent);
                    }
                    // Slaves are gathered even when influence is zero. The set drops duplicates,
                    // so a shared slave is reshaped only once.
                    slaves.addAll(needle.getDependencies().getSlaves());
                }
            }
        }

        // Reshaping waits until every needle has moved, so each slave sees the final positions.
        for (J3DSlaveObject slave : slaves) {
            slave.reshape();
        }
    }

    /**
     * Events from any part arrive here, and each listener receives this needle as the source.
     */
    protected void clicked(MouseEvent e, PickIntersection isec) {
        for (J3DEventListener listener : listeners) {
            listener.clicked(this, e, isec);
        }
    }
    
    protected void movedOver(MouseEvent e, PickIntersection isec) {
        for (J3DEventListener listener : listeners) {
            listener.movedOver(this, e, isec);
        }
    }
    
    protected void typed(KeyEvent e, PickIntersection isec) {
        for (J3DEventListener listener : listeners) {
            listener.typed(this, e, isec);
        }
    }
    
    /**
     * With default parameters and scale 1, the head centre sits at y = -(0.025+0.0025) = -0.0275,
     * the far end of the tail. invert mirrors the offset to +y. createParts only passes false.
     */
    protected TransformGroup createHead(HeadSphere head, boolean invert) {
        Transform3D transform = new Transform3D();
        if (invert) {
            transform.set(new Vector3d(
                0,parameters.tailLength*parameters.scale + parameters.peakLength*parameters.scale, 0));
        }
        else {
            transform.set(new Vector3d(
                0,-parameters.tailLength*parameters.scale - parameters.peakLength*parameters.scale, 0));
        }
        TransformGroup tg = new TransformGroup(transform);
        tg.addChild(head);
        return tg;
    }

    /**
     * The cylinder is centred, so its centre goes half a tail below the peak. With defaults it
     * sits at y = -0.015 and spans -0.0275 to -0.0025.
     */
    protected TransformGroup createTail(TailCylinder tail, boolean invert) {
        Transform3D transform = new Transform3D();
        if (invert) {
            transform.set(new Vector3d(0,parameters.tailLength*parameters.scale/2 + parameters.peakLength*parameters.scale, 0));
        }
        else {
            transform.set(new Vector3d(0,-(parameters.tailLength*parameters.scale/2) - parameters.peakLength*parameters.scale, 0));
        }
        TransformGroup tg = new TransformGroup(transform);
        tg.addChild(tail);
        return tg;
    }

    /**
     * Java 3D cones are centred with the apex toward +y. Shifting by half the height puts the tip
     * at the origin, spanning -0.0025 to 0 with defaults. invert turns the cone about z and shifts
     * it up, which leaves the tip at the origin again.
     */
    protected TransformGroup createPeak(PeakCone peak, boolean invert) {
        Transform3D transform = new Transform3D();
        if (invert) {
            transform.rotZ(Math.PI);
            transform.setTranslation(new Vector3d(0,parameters.peakLength*parameters.scale/2,0));
        }
        else {
            transform.set(new Vector3d(0,-(parameters.peakLength*parameters.scale/2),0));
        }
        TransformGroup tg = new TransformGroup(transform);
        tg.addChild(peak);
        return tg;
    }

    
    /**
     * Gives the inner parts the enclosing needle for event forwarding and getObject.
     */
    private J3DNeedle getThis() {
        return this;
    }

    /**
     * Component writes on the material let setSelected change the emissive colour while the needle
     * is live. The transparency-write capability lets setTransparency replace the attributes on
     * the live shape.
     */
    protected class HeadSphere extends Sphere implements J3DAtomicPart
    {
        protected HeadSphere(float radius) {
            super(radius);

            Material material = new Material();
            material.setAmbientColor(parameters.headColor);
            material.setDiffuseColor(parameters.headColor);
            material.setSpecularColor(parameters.headColor);
            material.setCapability(Material.ALLOW_COMPONENT_WRITE);

            Appearance appearance = new Appearance();
            appearance.setPolygonAttributes(
                    new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
                    PolygonAttributes.CULL_BACK, 0));
            appearance.setColoringAttributes(new ColoringAttributes(parameters.headColor, ColoringAttributes.FASTEST));
            appearance.setMaterial(material);
            appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

            setAppearance(appearance);
        }

        public void clicked(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().clicked(e, isec);
        }
            
        public void movedOver(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().movedOver(e, isec);
        }
        
        public void typed(KeyEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().typed(e, isec);
        }

        public void setSelected(boolean selected) {
            // Selection marking is done by the enclosing needle
        }
        public J3DNeedle getObject() {
            return J3DNeedle.this.getThis();
        }
        /**
         * A value of 0 switches transparency off through NONE; any other value uses FASTEST
         * blending with that amount.
         */
        public void setTransparency(float transparency) {
            getAppearance().setTransparencyAttributes(new TransparencyAttributes(
                    transparency == 0 ? 
                        TransparencyAttributes.NONE : TransparencyAttributes.FASTEST, 
                        transparency));
        }
            
    }

    /**
     * Built like the head, but coloured from tailColor.
     */
    protected class TailCylinder extends Cylinder implements J3DAtomicPart
    {
        protected TailCylinder(float radius, float height) {
            super(radius, height);

            Material material = new Material();
            material.setAmbientColor(parameters.tailColor);
            material.setDiffuseColor(parameters.tailColor);
            material.setSpecularColor(parameters.tailColor);
            material.setCapability(Material.ALLOW_COMPONENT_WRITE);
            
            Appearance appearance = new Appearance();
            appearance.setPolygonAttributes(
                    new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
                    PolygonAttributes.CULL_BACK, 0));
            appearance.setColoringAttributes(new ColoringAttributes(parameters.tailColor, ColoringAttributes.FASTEST));
            appearance.setMaterial(material);
            appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

            setAppearance(appearance);
        }

        public void clicked(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().clicked(e, isec);
        }
            
        public void movedOver(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().movedOver(e, isec);
        }
        public void typed(KeyEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().typed(e, isec);
        }
        public void setSelected(boolean selected) {
            // Selection marking is done by the enclosing needle
        }
        public J3DNeedle getObject() {
            return J3DNeedle.this.getThis();
        }
        /**
         * Same transparency mapping as the head: 0 means NONE, anything else means FASTEST.
         */
        public void setTransparency(float transparency) {
            getAppearance().setTransparencyAttributes(new TransparencyAttributes(
                    transparency == 0 ? 
                        TransparencyAttributes.NONE : TransparencyAttributes.FASTEST, 
                        transparency));
        }
            
    }

    /**
     * Built like the head, but coloured from tailColor, the same colour as the tail.
     */
    protected class PeakCone extends Cone implements J3DAtomicPart
    {
        protected PeakCone(float radius, float height) {
            super(radius, height);

            Material material = new Material();
            material.setAmbientColor(parameters.tailColor);
            material.setDiffuseColor(parameters.tailColor);
            material.setSpecularColor(parameters.tailColor);
            material.setCapability(Material.ALLOW_COMPONENT_WRITE);
            
            Appearance appearance = new Appearance();
            appearance.setPolygonAttributes(
                    new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
                    PolygonAttributes.CULL_BACK, 0));
            appearance.setColoringAttributes(new ColoringAttributes(parameters.tailColor, ColoringAttributes.FASTEST));
            appearance.setMaterial(material);
            appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

            setAppearance(appearance);

            // Index 1 is the cone's cap shape. Of the three parts, only this shape gets the needle
            // as user data.
            Shape3D shape = getShape(1);
            shape.setUserData(J3DNeedle.this.getThis());
        }

        public void clicked(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().clicked(e, isec);
        }

        public void movedOver(MouseEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().movedOver(e, isec);
        }
        public void typed(KeyEvent e, PickIntersection isec) {
            J3DNeedle.this.getThis().typed(e, isec);
        }
        public void setSelected(boolean selected) {
            // Selection marking is done by the enclosing needle
        }
        public J3DNeedle getObject() {
            return J3DNeedle.this.getThis();
        }
        public void setTransparency(float transparency) {
            getAppearance().setTransparencyAttributes(new TransparencyAttributes(
                    transparency == 0 ? 
                        TransparencyAttributes.NONE : TransparencyAttributes.FASTEST, 
                        transparency));
        }

    }
}

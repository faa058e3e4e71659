package e3d.j3d;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

import e3d.j3d.behaviors.J3DPickRotateBehavior;
import e3d.j3d.behaviors.J3DPickTranslateBehavior;
import e3d.j3d.behaviors.J3DPickZoomBehavior;
import e3d.j3d.behaviors.J3DPickingCallback;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DObject;
import e3d.j3d.objects.J3DSceneGroup;
import e3d.j3d.objects.J3DSelectionGroup;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.util.J3DEventListener;
import e3d.j3d.util.J3DLockListener;
import e3d.j3d.util.J3DSceneView;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.PickCylinderSegment;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.vecmath.Point3d;

/**
 * <p>
 * This Class handles the scene in a j3d \"simple universe\".</p> <p>
 * Objects are added to the scene group returned by <code>getScene()</code>.</p>
 *
 */
public class J3DCanvas extends Canvas3D {

    private static final long serialVersionUID = 1L;

    /**
     * Initial screen scale used as the zoom under parallel projection. It is above the default
     * minimum zoom of 0.1.
     */
    private static final double DEFAULT_ZOOM_FACTOR = 0.2;

    /**
     * Root branch group holding the scene, the lights and the picking behaviors.
     *
     */
    protected static class MainGroup extends BranchGroup {

        /**
         * Java 3D only allows capabilities to be set before the node is compiled or live. These
         * let children be read, added and replaced after the graph is attached.
         */
        protected MainGroup() {
            super();
            setPickable(true);
            setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
            setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
            setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        }

    }

    /**
     * This a a locking class used to lock the scene over
     * <code>J3DCanvas.lock()/J3DCanvas.unlock(Lock)</code>
     *
     */
    public static class Lock {

        /**
         * Filled with the stack trace of the lock() call that created this lock. Lock keeps
         * identity equality, so every lock() call counts separately in the lock set.
         */
        final Exception exception;

        public Lock() {
            super();
            this.exception = new Exception();
        }

    }

    // Keyed Stuff
    protected MouseEvent lastMouseEvent = null;
    /**
     * Key codes that are currently held. Auto-repeated keyPressed events for a held key are
     * ignored until keyReleased removes its code.
     */
    protected Set<Integer> pressedKeyCodes = new HashSet<>();
    protected J3DAtomicPart typed = null;

    protected final SimpleUniverse universe;

    /** The root {@link BranchGroup} of this {@link SimpleUniverse}. */
    protected final transient BranchGroup main;

    /** All normal {@link J3DObject}s. */
    protected final transient J3DSceneGroup scene;

    /** All selected {@link J3DObject}s. */
    protected final transient J3DSelectionGroup selection;

    /** Temporaly hidden {@link J3DObject}s. */
    protected final J3DGroup hidden;

    /** Lights of this {@link SimpleUniverse}. */
    protected final transient J3DGroup lights;

    protected final PickCanvas pickCanvas;

    protected final J3DPickZoomBehavior pickZoom;

    protected final J3DPickRotateBehavior pickRotate;

    protected final J3DPickTranslateBehavior pickTranslate;

    protected final PickCylinderSegment pickCylinder;

    protected final PickTool pickTool;

    protected double viewDistance = 10;

    protected double minZoomFactor = 0.1;

    protected boolean traceMouseMotions = false;

    protected final Set<Lock> locks = new HashSet<>();

    protected final CopyOnWriteArrayList<J3DEventListener> eventListeners = new CopyOnWriteArrayList<>();

    protected final CopyOnWriteArrayList<J3DLockListener> lockListeners = new CopyOnWriteArrayList<>();

    /**
     * Creates a new <code>J3DCanvas</code>.
     */
    public J3DCanvas() {
        super(SimpleUniverse.getPreferredConfiguration());
        universe = new SimpleUniverse(this);
        getView().setProjectionPolicy(View.PARALLEL_PROJECTION);
        getView().setTransparencySortingPolicy(View.TRANSPARENCY_SORT_GEOMETRY);
        getView().getViewPlatform().setViewAttachPolicy(View.NOMINAL_SCREEN);

        scene = new J3DSceneGroup(J3DSceneGroup.getDefaultParameters());
        selection = new J3DSelectionGroup(J3DSelectionGroup.createDefaultParameters());
        hidden = new J3DGroup(J3DGroup.getDefaultParameters());
        lights = new J3DGroup(J3DGroup.getDefaultParameters());
        main = new MainGroup();
        main.addChild(scene);
        main.addChild(lights);

        // The selection is nested inside the scene, so scene picking and scene transforms also
        // reach selected objects. The hidden group is not added to main here, so it is neither
        // drawn nor picked.
        scene.addObject(selection);

        // Each subgroup is compiled before main is compiled and made live.
        scene.compile();
        selection.compile();
        hidden.compile();
        lights.compile();

        Bounds bounds = new BoundingSphere();
        // All three behaviors share the default bounding sphere as their scheduling bounds.
        pickZoom = new J3DPickZoomBehavior(main, this, bounds);
        pickRotate = new J3DPickRotateBehavior(main, this, bounds);
        pickTranslate = new J3DPickTranslateBehavior(main, this, bounds);

        // Must run after the three behaviors exist, because it configures them and sets their
        // scaling factors.
        configurePickingBehaviors();

        // default view distance and clip distances
        setViewDistance(viewDistance);
        getView().setFrontClipDistance(0.1);
        getView().setBackClipDistance(1000);
        // parallel projection uses an explicit screen scale as zoom
        if (getView().getProjectionPolicy() == View.PARALLEL_PROJECTION) {
            getView().setScreenScalePolicy(View.SCALE_EXPLICIT);
            getView().setScreenScale(DEFAULT_ZOOM_FACTOR);
        }

        main.addChild(pickZoom);
        main.addChild(pickRotate);
        main.addChild(pickTranslate);

        // Also registers the mouse, key and resize listeners on this canvas.
        pickCanvas = createPickCanvas();

        pickCylinder = new PickCylinderSegment();
        // Only the scene subtree is searched by getObjects. The cylinder shape is replaced on each
        // call.
        pickTool = new PickTool(scene);
        pickTool.setShape(pickCylinder, new Point3d(0, 0, 0));

        // After compiling and attaching, the graph is live, and only changes allowed by the
        // capabilities above are possible.
        main.compile();
        universe.addBranchGraph(main);
    }

    public void dispose() {
        universe.removeAllLocales();
        universe.cleanup();
    }

    /**
     * Adds a {@link J3DEventListener} to this {@link J3DCanvas}.
     */
    public void addEventListener(J3DEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Removes a {@link J3DEventListener} from this {@link J3DCanvas}.
     */
    public void removeEventListener(J3DEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Adds a {@link J3DLockListener} to this {@link J3DCanvas}.
     */
    public void addLockListener(J3DLockListener listener) {
        lockListeners.add(listener);
    }

    /**
     * Removes a {@link J3DLockListener} from this {@link J3DCanvas}.
     */
    public void removeLockListener(J3DLockListener listener) {
        lockListeners.remove(listener);
    }

    /**
     * The listener lists are copy-on-write, so a listener may add or remove listeners during
     * dispatch without breaking the loop. The object may be null when nothing was hit.
     */
    protected void clicked(J3DInstance object, MouseEvent event, PickIntersection intersection) {
        for (J3DEventListener listener : eventListeners) {
            listener.clicked(object, event, intersection);
        }
    }

    protected void movedOver(J3DInstance object, MouseEvent event, PickIntersection intersection) {
        for (J3DEventListener listener : eventListeners) {
            listener.movedOver(object, event, intersection);
        }
    }

    protected void typed(J3DInstance object, KeyEvent event, PickIntersection intersection) {
        for (J3DEventListener listener : eventListeners) {
            listener.typed(object, event, intersection);
        }
    }

    protected void released(J3DInstance object, KeyEvent event) {
        for (J3DEventListener listener : eventListeners) {
            listener.released(object, event);
        }
    }

    /**
     * Locks the {@link SimpleUniverse}.<br> <br>
     *
     * The renderer is stopped until all locks are released. The lock listeners are notified when the first lock is taken.<br>
     *
     * @see
     * <br>
     * <ul>
     * <li>
     * {@link javax.media.j3d.Canvas3D#stopRenderer() stopRenderer()}</li>
     * <li>
     * {@link javax.media.j3d.Canvas3D#startRenderer() startRenderer()}</li>
     * </ul>
     *
     */
    public Lock lock() {
        synchronized (locks) {
            boolean wasAlreadyLocked = isLocked();
            final Lock lock = new Lock();
            locks.add(lock);
            // The renderer is stopped on every lock() call, but the listeners are notified only
            // for the first lock.
            stopRenderer();
            if (!wasAlreadyLocked) {
                for (J3DLockListener listener : lockListeners) {
                    listener.locked();
                }
            }
            // Each lock must be passed back to unlock exactly once for rendering to resume.
            return lock;
        }
    }

    /**
     * Unlocks the {@link SimpleUniverse}.<br> <br>
     *
     * When the last lock is released, the renderer is started again and the lock listeners are notified.<br>
     *
     * @see
     * <br>
     * <ul>
     * <li>
     * {@link javax.media.j3d.Canvas3D#stopRenderer() stopRenderer()}</li>
     * <li>
     * {@link javax.media.j3d.Canvas3D#startRenderer() startRenderer()}</li>
     * </ul>
     *
     */
    public void unlock(Lock lock) {
        synchronized (locks) {
            // Removing an unknown or already released lock does nothing by itself. If no locks
            // remain, the renderer is still restarted and the listeners are notified again.
            locks.remove(lock);
            if (!isLocked()) {
                startRenderer();
                for (J3DLockListener listener : lockListeners) {
                    listener.unlocked();
                }
            }
        }
    }

    /**
     * Drops every outstanding lock and restarts the renderer. The lock listeners are not called
     * here.
     */
    public void unlockAll() {
        synchronized (locks) {
            locks.clear();
            startRenderer();
        }
    }

    public boolean isLocked() {
        return !locks.isEmpty();
    }

    /**
     * Enables or disables tracing of mouse motions. Disabling saves processing power.
     *
     * @param trace
     */
    public void setTraceMouseMotions(boolean trace) {
        traceMouseMotions = trace;
    }

    /**
     * Returns the {@link J3DGroup} of this {@link SimpleUniverse} that contains visible {@link J3DObject}s. <br> <br>
     *
     * See {@link #getHidden}<br> See {@link #getSelection}<br> See {@link #getLights}<br>
     *
     */
    public J3DSceneGroup getScene() {
        return scene;
    }

    /**
     * Returns the {@link J3DGroup} of this {@link SimpleUniverse} that contains selected {@link J3DObject}s. <br> <br>
     *
     * See {@link #getScene}<br> See {@link #getHidden}<br> See {@link #getLights}<br>
     *
     */
    public J3DSelectionGroup getSelection() {
        return selection;
    }

    /**
     * Returns the {@link J3DGroup} of this {@link SimpleUniverse} that contains hidden {@link J3DObject}s. <br> <br>
     *
     * See {@link #getScene}<br> See {@link #getSelection}<br> See {@link #getLights}<br>
     *
     */
    public J3DGroup getHidden() {
        return hidden;
    }

    /**
     * Returns the {@link J3DGroup} of this {@link SimpleUniverse} that contains lights. <br> <br>
     *
     * See {@link #getScene}<br> See {@link #getSelection}<br> See {@link #getHidden}<br>
     *
     */
    public J3DGroup getLights() {
        return lights;
    }

    /**
     * Returns the {@link J3DSceneView} of this {@link SimpleUniverse}s {@link J3DSceneGroup}. <br> <br>
     *
     * See {@link #setSceneView}<br>
     *
     */
    public J3DSceneView getSceneView() {
        return new J3DSceneView(scene);
    }

    /**
     * Sets the provided {@link J3DSceneView} on this {@link SimpleUniverse}s {@link J3DSceneGroup}. <br> <br>
     *
     * See {@link #getSceneView}<br> <br>
     *
     */
    public void setSceneView(J3DSceneView view, boolean recenter) {
        view.setView(scene, recenter);
    }

    public boolean isParallelProjection() {
        if (getView().getProjectionPolicy() == View.PARALLEL_PROJECTION) {
            return true;
        }
        return false;
    }

    public void setParallelProjection(boolean enable) {
        if (enable) {
            getView().setProjectionPolicy(View.PARALLEL_PROJECTION);
        } else {
            getView().setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
        }
    }

    public double getMinZoom() {
        return minZoomFactor;
    }

    /**
     * Does not change the current zoom. The new minimum applies on the next setZoom call.
     */
    public void setMinZoom(double factor) {
        minZoomFactor = factor;
    }

    public double getZoom() {
        return getView().getScreenScale();
    }

    /**
     * The factor is clamped from below. With a minimum of 0.1, a factor of 0.05 becomes 0.1. The
     * behavior speeds are then rescaled to match.
     */
    public void setZoom(double factor) {
        getView().setScreenScale(Math.max(minZoomFactor, factor));
        setScalingFactors();
    }

    /**
     * Returns the distance at which the virtual camera of this {@link SimpleUniverse} is located from the scene.
     *
     */
    public double getViewDistance() {
        return viewDistance;
    }

    /**
     * Sets the distance at which the virtual camera of this {@link SimpleUniverse} is located from the scene.
     *
     */
    public void setViewDistance(double distance) {
        // lock() re-enters the same monitor, which Java allows. The finally block makes sure the
        // lock is released even if the view update throws.
        synchronized (locks) {
            Lock lock = lock();
            try {
                viewDistance = distance;
                // The field of view shrinks as the distance grows. At distance 10 it is
                // 2·atan(1/11) ≈ 0.181 rad. At distance 0 it is 2·atan(1) = π/2.
                getView().setFieldOfView(Math.atan(1 / (viewDistance + 1)) * 2);
                pickZoom.setScalingFactor(0.002 / getZoom());
            } finally {
                unlock(lock);
            }
        }
    }

    /**
     * Enables/disables the zoom, rotate and translate mouse behaviors.
     *
     */
    public void enableMouseBehaviors(boolean enable) {
        pickZoom.setEnabled(enable);
        pickRotate.setEnabled(enable);
        pickTranslate.setEnabled(enable);
    }

    public void addRotationCompensatingAnchor(J3DAnchor anchor) {
        pickRotate.addCompensateAnchor(anchor);
    }

    public void removeRotationCompensatingAnchor(J3DAnchor anchor) {
        pickRotate.removeCompensateAnchor(anchor);
    }

    /**
     * Picks with a cylinder of radius pickTolerance that runs along z through the location, after
     * mapping both ends through the scene transform. For (1,2,0) with tolerance 0.5, it runs from
     * (1,2,0.5) to (1,2,-0.5).
     */
    public Set<J3DInstance> getObjects(Point3d location, double pickTolerance) {
        // pick along a cylinder through the location in z direction
        Point3d start = new Point3d(location.x, location.y, location.z + pickTolerance);
        Point3d end = new Point3d(location.x, location.y, location.z - pickTolerance);
        scene.transformScene(start);
        scene.transformScene(end);
        pickCylinder.set(start, end, pickTolerance);
        PickResult[] results = pickTool.pickAll();
        if (results == null) {
            // This set is immutable, while a hit returns a new HashSet. Callers must not modify
            // the result.
            return Collections.emptySet();
        }
        Set<J3DInstance> ret = new HashSet<>(results.length);
        for (PickResult result : results) {
            // Only hits whose user data is a J3DInstance are reported. Other picked nodes are
            // skipped.
            if (result.getObject().getUserData() instanceof J3DInstance) {
                ret.add((J3DObject) result.getObject().getUserData());
            }
        }
        return ret;
    }

    /**
     * Called by constructor to configure the mouse behaviors for the picking behaviors.
     *
     */
    protected void configurePickingBehaviors() {
        pickZoom.setMode(PickTool.GEOMETRY);
        pickRotate.setMode(PickTool.GEOMETRY);
        pickTranslate.setMode(PickTool.GEOMETRY);

        pickZoom.setCanvas(this);

        pickZoom.setSceneGroup(scene.getAnchor());

        pickRotate.addCompensateAnchor(scene.getAnchor());
        pickRotate.addCompensateAnchor(selection.getAnchor());

        // Uses the current canvas size and zoom. These are recomputed on resize and on setZoom.
        setScalingFactors();

        J3DPickingCallback callback = new J3DPickingCallback() {

            @Override
            public void transformChanged(int type, TransformGroup tg) {
                // Only anchors react. Transforms on other TransformGroups are ignored.
                if (tg != null && tg instanceof J3DAnchor) {
                    ((J3DAnchor) tg).transformed(type);
                }
            }

            @Override
            public void transformFinished(int type, TransformGroup tg) {
                if (tg != null && tg instanceof J3DAnchor) {
                    ((J3DAnchor) tg).transformationFinished(type);
                }
            }
        };
        pickZoom.setupCallback(callback);
        pickRotate.setupCallback(callback);
        pickTranslate.setupCallback(callback);

    }

    /**
     * Calculates and sets the scaling factors for the pickBehaviours handling <code>J3DCanvas</code>s size and zoom factor.
     *
     */
    private void setScalingFactors() {
        // Translation speed is normalized to a 250-pixel-wide canvas. At width 500 and zoom 0.2:
        // zoom 0.002/0.2 = 0.01, translate 0.002/2/0.2 = 0.005.
        Dimension dim = getSize();
        double factor = dim.width / 250.;
        pickZoom.setScalingFactor(0.002 / getZoom());
        pickRotate.setScalingFactor(0.01);
        pickTranslate.setScalingFactor(0.002 / factor / getZoom());
    }

    protected PickCanvas createPickCanvas() {
        // Picks against the universe's locale, so everything attached under main can be hit.
        PickCanvas pickCanvas = new PickCanvas(this, universe.getLocale());
        J3DCanvas me = this;

        addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent event) {
                lastMouseEvent = event;
                me.mouseClicked(event);
            }

            @Override
            public void mouseEntered(MouseEvent event) {
            }

            @Override
            public void mouseExited(MouseEvent event) {
            }

            @Override
            public void mousePressed(MouseEvent event) {
                lastMouseEvent = event;
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                lastMouseEvent = event;
            }

        });
        addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent event) {
                me.mouseDragged(event);
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                me.mouseMoved(event);
            }

        });
        addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                // Key events are consumed here. Presses and releases are handed on to the pick
                // logic in keyPressed and keyReleased below.
                e.consume();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                me.keyReleased(e);
                e.consume();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                me.keyPressed(e);
                e.consume();
            }

        });
        addComponentListener(new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // The canvas width affects the translate factor, so it is recomputed on every
                // resize.
                me.setScalingFactors();
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

        });

        return pickCanvas;
    }

    protected void mouseClicked(MouseEvent event) {
        pickCanvas.setMode(PickTool.GEOMETRY);
        pickCanvas.setShapeLocation(event);
        PickResult result = pickCanvas.pickClosest();
        if (result == null) {
            clicked(null, event, null);
        } else {
            // From all intersections, the one closest to the camera position (0,0,viewDistance) is
            // chosen.
            PickIntersection intersection = result.getClosestIntersection(new Point3d(0, 0, getViewDistance()));
            Primitive primitive = (Primitive) result.getNode(PickResult.PRIMITIVE);
            Shape3D shape = (Shape3D) result.getNode(PickResult.SHAPE3D);

            // A hit Primitive takes precedence over its Shape3D. A hit that is not a J3DAtomicPart
            // is reported with a null object and a null intersection.
            if (primitive instanceof J3DAtomicPart) {
                J3DAtomicPart part = (J3DAtomicPart) primitive;
                part.clicked(event, intersection);
                clicked(part.getObject(), event, intersection);
            } else if (shape instanceof J3DAtomicPart) {
                J3DAtomicPart part = (J3DAtomicPart) shape;
                part.clicked(event, intersection);
                clicked(part.getObject(), event, intersection);
            } else {
                clicked(null, event, null);
            }
        }
    }

    protected void mouseMoved(MouseEvent event) {
        lastMouseEvent = event;
        // Without tracing, only the last mouse event is recorded and no picking is done.
        if (traceMouseMotions) {
            pickCanvas.setMode(PickTool.GEOMETRY);
            pickCanvas.setShapeLocation(event);
            PickResult result = pickCanvas.pickClosest();
            if (result == null) {
                movedOver(null, event, null);
            } else {
                PickIntersection intersection = result.getClosestIntersection(new Point3d(0, 0, getViewDistance()));
                Primitive primitive = (Primitive) result.getNode(PickResult.PRIMITIVE);
                Shape3D shape = (Shape3D) result.getNode(PickResult.SHAPE3D);

                if (primitive instanceof J3DAtomicPart) {
                    J3DAtomicPart part = (J3DAtomicPart) primitive;
                    part.movedOver(event, intersection);
                    movedOver(part.getObject(), event, intersection);
                } else if (shape instanceof J3DAtomicPart) {
                    J3DAtomicPart part = (J3DAtomicPart) shape;
                    part.movedOver(event, intersection);
                    movedOver(part.getObject(), event, intersection);
                } else {
                    movedOver(null, event, null);
                }
            }
        }
    }

    protected void mouseDragged(MouseEvent event) {
        if (lastMouseEvent != null) {
            // Click count and button are copied from the last mouse event so that listeners see
            // which button is held. mouseMoved then stores the rebuilt event, which carries these
            // values into later drags.
            mouseMoved(new MouseEvent(event.getComponent(), event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(),
                    event.getXOnScreen(), event.getYOnScreen(), lastMouseEvent.getClickCount(), event.isPopupTrigger(), lastMouseEvent.getButton()));
        } else {
            mouseMoved(event);
        }
    }

    public void keyPressed(KeyEvent event) {
        synchronized (pressedKeyCodes) {
            // Nothing happens until the mouse has produced an event on this canvas, because
            // picking uses the last mouse position. A key that is already held is not picked
            // again.
            if (lastMouseEvent != null && !pressedKeyCodes.contains(event.getKeyCode())) {
                pressedKeyCodes.add(event.getKeyCode());
                pickCanvas.setShapeLocation(lastMouseEvent);
                PickResult result = pickCanvas.pickClosest();
                if (result == null) {
                    typed = null;
                    typed(null, event, null);
                } else {
                    PickIntersection intersection = result.getClosestIntersection(new Point3d(0, 0, getViewDistance()));
                    Primitive primitive = (Primitive) result.getNode(PickResult.PRIMITIVE);
                    Shape3D shape = (Shape3D) result.getNode(PickResult.SHAPE3D);

                    if (primitive instanceof J3DAtomicPart) {
                        typed = (J3DAtomicPart) primitive;
                        typed.typed(event, intersection);
                        typed(typed.getObject(), event, intersection);
                    } else if (shape instanceof J3DAtomicPart) {
                        typed = (J3DAtomicPart) shape;
                        typed.typed(event, intersection);
                        typed(typed.getObject(), event, intersection);
                    } else {
                        typed = null;
                        typed(null, event, null);
                    }
                }
            }
        }
    }

    public void keyReleased(KeyEvent event) {
        synchronized (pressedKeyCodes) {
            if (pressedKeyCodes.contains(event.getKeyCode())) {
                pressedKeyCodes.remove(event.getKeyCode());
                // Reports the part from the most recent pick. When several keys are held, that
                // part may come from a different key than the one released.
                released(typed == null ? null : typed.getObject(), event);
            }
        }
    }

}

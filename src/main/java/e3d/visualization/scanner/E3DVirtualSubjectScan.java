/*
 * Exposes an E3DSubject as a space of atoms by evaluating the subject on demand instead of storing
 * voxels. Point and voxel queries call subject.setPoint, then read its color, treating a null
 * color as empty, and build an atom from that color and a clone of the subject's normal. Ray
 * queries go through perform, which clips the ray to the bounding box with tMin and then marches
 * forward by the subject's distance until it reaches a colored point. That point is handed to one
 * of three reusable XYZRayTask collectors. setObject must be called before any query, since
 * subject starts null, and each query moves the subject's evaluation point.
 */
package e3d.visualization.scanner;

import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.visualization.object.E3DObject;
import e3d.visualization.object.E3DSubject;
import e3d.visualization.space.Point;
import e3d.visualization.space.Space;
import e3d.visualization.space.Voxel;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Presents an E3DSubject as a space without storing any voxels: every query evaluates the subject directly.<br/>
 * Rays are marched through the subject using its distance function until a colored point is reached.
 * @see E3DSubject
 */
public class E3DVirtualSubjectScan extends Space<E3DAtom> implements E3DObjectScan {

    protected E3DSubject subject;
    protected final double compensation;
    /**
     * Floor on each marching step: one tenth of the smallest element dimension. For element sizes
     * 0.5, 0.2 and 0.3 it is 0.02, so a zero or negative distance still advances the ray.
     */
    protected final double minDist;

    /**
     * Receives the hit found by perform. perform only calls the coordinate overload, and the
     * subject is still set at the hit point when it does.
     */
    protected static abstract class XYZRayTask {
        protected abstract void on(double x, double y, double z, E3DSubject subject);
        protected abstract void on(Point<E3DAtom> point);
    }

    protected static final class XYZRayNextAtomGetter extends XYZRayTask {
        private E3DAtom atom = null;

        @Override
        protected void on(double x, double y, double z, E3DSubject subject) {
            // Builds the atom from the subject's current color and a clone of its normal, rather
            // than the subject's own normal instance.
            atom = new E3DAtom(subject.getColor(), subject.getNormal().clone());
        }

        @Override
        protected void on(Point<E3DAtom> point) {
            atom = point.getAtom();
        }

        /**
         * Clears the previous result, so a ray that hits nothing yields null instead of the last
         * hit.
         */
        protected void reinit() {
            atom = null;
        }

        protected E3DAtom getAtom() {
            return atom;
        }
    }

    protected static final class XYZRayNextPointGetter extends XYZRayTask {
        private Point<E3DAtom> point = null;

        @Override
        protected void on(double x, double y, double z, E3DSubject subject) {
            point = new Point<>(x, y, z, new E3DAtom(subject.getColor(), subject.getNormal().clone()));
        }

        @Override
        protected void on(Point<E3DAtom> point) {
            this.point = point;
        }

        protected void reinit() {
            point = null;
        }

        protected Point<E3DAtom> getPoint() {
            return point;
        }
    }

    /**
     * Not static, because converting coordinates to grid indices needs the enclosing space's
     * coords.
     */
    protected final class XYZRayNextVoxelGetter extends XYZRayTask {
        private Voxel<E3DAtom> voxel = null;

        @Override
        protected void on(double x, double y, double z, E3DSubject subject) {
            // Each index is (x − x1()) divided by the spacing x1(1) − x1(0), truncated by the int
            // cast. With x1() = 0, spacing 0.5 and x = 1.3, this gives 2.6, so the index is 2.
            voxel = new Voxel<>((int) ((x - coords.x1())/(coords.x1(1)-coords.x1(0))), (int) ((y - coords.y1())/(coords.y1(1)-coords.y1(0))), (int) ((z - coords.z1())/(coords.z1(1)-coords.z1(0))), new E3DAtom(subject.getColor(), subject.getNormal().clone()));
        }

        @Override
        protected void on(Point<E3DAtom> point) {
            // Same index conversion as the other overload, but the point's atom normal is passed
            // as is, not cloned.
            voxel = new Voxel<>((int) ((point.x - coords.x1())/(coords.x1(1)-coords.x1(0))), (int) ((point.y - coords.y1())/(coords.y1(1)-coords.y1(0))), (int) ((point.z - coords.z1())/(coords.z1(1)-coords.z1(0))), new E3DAtom(point.getAtom().getColor(), point.getAtom().getNormal()));
        }

        protected void reinit() {
            voxel = null;
        }

        protected Voxel<E3DAtom> getVoxel() {
            return voxel;
        }
    }

    /**
     * perform increments these counters; setStatistics can swap in a shared instance.
     */
    protected Statistics statistics = new Statistics();
    protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    /**
     * One collector of each kind, reset and reused by every ray query instead of being created per
     * call.
     */
    protected final XYZRayNextAtomGetter xyzRayNextAtomGetter = new XYZRayNextAtomGetter();
    protected final XYZRayNextPointGetter xyzRayNextPointGetter = new XYZRayNextPointGetter();
    protected final XYZRayNextVoxelGetter xyzRayNextVoxelGetter = new XYZRayNextVoxelGetter();

    /**
     * Creates a virtual voxel grid scan.
     * @param bounds the region of space covered by the voxel grid
     * @param width, height and depth the dimensions of the voxel grid.
     * @param compensation divisor applied to each ray-marching step; larger values make smaller steps.
     * @see #compensation
     */
    public E3DVirtualSubjectScan(E3DBoundingBox bounds, int width, int height, int depth, double compensation) {
        super(bounds, width, height, depth);
        this.compensation = compensation;
        this.minDist = getElementSize().min()/10.0;
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }
    @Override
    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    @Override
    public E3DSubject getObject() {
        return subject;
    }

    @Override
    public void setObject(E3DObject object) throws InterruptedException {
        // Only stores the subject; no scanning happens and no statistics are touched here.
        if (object instanceof E3DSubject) {
            subject = (E3DSubject) object;
        } else {
            throw new RuntimeException("This class only works on E3DSubjects.");
        }
    }

    @Override
    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public boolean isEmpty(int i, int j, int k) {
        // Outside the grid counts as empty; inside, a point is empty exactly when the subject has
        // no color there.
        if (isOutOfBounds(i, j, k)) return true;
        subject.setPoint(coords.x(i), coords.y(j), coords.z(k));
        if (subject.getColor() == null) return true;
        return false;
    }

    @Override
    public boolean isEmpty(double x, double y, double z) {
        if (isOutOfBounds(x, y, z)) return true;
        subject.setPoint(x, y, z);
        if (subject.getColor() == null) return true;
        return false;
    }

    @Override
    public Voxel<E3DAtom> getVoxel(double x, double y, double z) {
        if (isOutOfBounds(x, y, z)) return null;
        subject.setPoint(x, y, z);
        final Integer color = subject.getColor();
        if (color == null) return null;
        // Grid indices are derived from the coordinates in the same way as in
        // XYZRayNextVoxelGetter.
        return new Voxel<>((int) ((x-coords.x1())/(coords.x1(1)-coords.x1(0))), (int) ((y-coords.y1())/(coords.y1(1)-coords.y1(0))), (int) ((z-coords.z1())/(coords.z1(1)-coords.z1(0))), new E3DAtom(color, subject.getNormal().clone()));
    }

    @Override
    public Voxel<E3DAtom> getVoxel(int i, int j, int k) {
        if (isOutOfBounds(i, j, k)) return null;
        subject.setPoint(coords.x(i), coords.y(j), coords.z(k));
        final Integer color = subject.getColor();
        if (color == null) return null;
        return new Voxel<>(i, j, k, new E3DAtom(color, subject.getNormal().clone()));
    }

    @Override
    public E3DAtom getAtom(double x, double y, double z) {
        if (isOutOfBounds(x, y, z)) return null;
        subject.setPoint(x, y, z);
        final Integer color = subject.getColor();
        if (color == null) return null;
        return new E3DAtom(color, subject.getNormal().clone());
    }

    @Override
    public E3DAtom getAtom(int i, int j, int k) {
        if (isOutOfBounds(i, j, k)) return null;
        subject.setPoint(coords.x(i), coords.y(j), coords.z(k));
        final Integer color = subject.getColor();
        if (color == null) return null;
        return new E3DAtom(color, subject.getNormal().clone());
    }

    @Override
    public E3DAtom getNextAtomInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
        // Reset first, because perform writes to the collector only on a hit.
        xyzRayNextAtomGetter.reinit();
        perform(x, y, z, dx, dy, dz, min, max, xyzRayNextAtomGetter);
        return xyzRayNextAtomGetter.getAtom();
    }

    @Override
    public Point<E3DAtom> getNextPointInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
        xyzRayNextPointGetter.reinit();
        perform(x, y, z, dx, dy, dz, min, max, xyzRayNextPointGetter);
        return xyzRayNextPointGetter.getPoint();
    }

    @Override
    public Voxel<E3DAtom> getNextVoxelInRay(double x, double y, double z, double dx, double dy, double dz, double min, double max) {
        xyzRayNextVoxelGetter.reinit();
        perform(x, y, z, dx, dy, dz, min, max, xyzRayNextVoxelGetter);
        return xyzRayNextVoxelGetter.getVoxel();
    }

    /**
     * A zero direction vector does nothing. Otherwise marching starts at the box entry parameter
     * clamped up to min, and it stops once the parameter exceeds max.
     */
    public void perform(double x, double y, double z, double dx, double dy, double dz, double min, double max, XYZRayTask scanPerformer) {
        if (dx != 0 || dy != 0 || dz != 0) {
            //check if there is an intersection with the bounding box
            double t = tMin(x, y, z, dx, dy, dz);
            // An infinite t means tMin found no entry. An entry beyond max is also skipped; both
            // leave the collector empty.
            if (!Double.isInfinite(t) && !(t>max)) {
                t = Math.max(t, min);
                x += t*dx;
                y += t*dy;
                z += t*dz;
                // The direction is not normalised, so length converts spatial distance into
                // parameter units.
                final double length = Math.sqrt(dx*dx+dy*dy+dz*dz);

                // The starting point is evaluated and counted too; if it is already colored, the
                // loop is skipped and it is the hit.
                subject.setPoint(x, y, z);
                Integer color = subject.getColor();
                statistics.calculatedPoints++;
                if (color != null) {
                    statistics.solidPoints++;
                    statistics.surfacePoints++;
                }

                while (color == null) {
                    // The distance is clamped to minDist so that near-zero or negative distances
                    // still move the ray forward.
                    final double d = Math.max(minDist, subject.getDistance());
                    // Step in parameter units is distance / length / compensation. With d = 0.4,
                    // length 2 and compensation 2, dt = 0.1 and the point moves 0.2 in space, half
                    // the reported distance.
                    final double dt = (d/length)/compensation;

                    x += dt*dx;
                    y += dt*dy;
                    z += dt*dz;
                    t += dt;

                    // The march ends with no hit past max, outside the box, or when a coordinate
                    // becomes NaN; the query then returns null.
                    if (t>max || isOutOfBounds(x, y, z) || Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) return;

                    subject.setPoint(x, y, z);
                    color = subject.getColor();
                    statistics.calculatedPoints++;
                    if (color != null) {
                        statistics.solidPoints++;
                        statistics.surfacePoints++;
                    }
                }

                // The subject is still set at the hit point, so the collector reads the color and
                // normal there.
                scanPerformer.on(x, y, z, subject);
            }
        }
    }

    /**
     * Returns 0 when the origin is inside the box. Otherwise it returns the latest entry parameter
     * over the axes the ray is approaching; axes not approached give negative infinity. A ray that
     * never enters the box gives negative infinity. Example: x = −2, dx = 1, x1 = 0 gives fx = 2.
     */
    protected double tMin(double x, double y, double z, double dx, double dy, double dz) {
        double t;
        if (isOutOfBounds(x, y, z)) {
            // An axis contributes an entry parameter only when the origin lies on the slab's outer
            // side and moves toward it.
            double fx = dx < 0 && x >= coords.x2()  ? (coords.x2() - x) / dx : dx > 0 && x <= coords.x1()  ? (coords.x1() - x) / dx : Double.NEGATIVE_INFINITY;
            double fy = dy < 0 && y >= coords.y2()  ? (coords.y2() - y) / dy : dy > 0 && y <= coords.y1()  ? (coords.y1() - y) / dy : Double.NEGATIVE_INFINITY;
            double fz = dz < 0 && z >= coords.z2()  ? (coords.z2() - z) / dz : dz > 0 && z <= coords.z1()  ? (coords.z1() - z) / dz : Double.NEGATIVE_INFINITY;
            // The ray is inside all slabs only after the latest entry, so the maximum of the three
            // is taken.
            t =  MathUtils.max(fx, fy, fz);
            // The ray misses the box when it leaves one slab before it enters the last one; a ray
            // parallel to a slab that it lies outside of never is inside it.
            double ex = dx > 0 ? (coords.x2() - x) / dx : dx < 0 ? (coords.x1() - x) / dx : x < coords.x1() || x > coords.x2() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            double ey = dy > 0 ? (coords.y2() - y) / dy : dy < 0 ? (coords.y1() - y) / dy : y < coords.y1() || y > coords.y2() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            double ez = dz > 0 ? (coords.z2() - z) / dz : dz < 0 ? (coords.z1() - z) / dz : z < coords.z1() || z > coords.z2() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            // Example: box [0,1]³, origin (−2, 3, 0.5), direction (1, 1, 0). Entries are fx = 2
            // and fy = fz = −∞, so t = 2. Exits are ex = 3, ey = −2 and ez = +∞, with minimum −2.
            // Since 2 > −2, the ray leaves the y slab before it enters the x slab, and the result
            // is a miss.
            if (t > MathUtils.min(ex, ey, ez)) return Double.NEGATIVE_INFINITY;
        } else t = 0;
        return t;
    }

}

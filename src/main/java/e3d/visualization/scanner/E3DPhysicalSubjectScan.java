package e3d.visualization.scanner;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.object.E3DObject;
import e3d.visualization.object.E3DSubject;
import e3d.visualization.space.BinarySpace;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans an E3DSubject into a voxel grid by recursively subdividing the grid into octants.<br/>
 * An octant is only subdivided further while the first levels are being scanned or while the subject's
 * surface is close enough to its center; atoms are placed where the center lies near the surface.
 * @see E3DSubject
 */
public class E3DPhysicalSubjectScan extends BinarySpace<E3DAtom> implements E3DObjectScan {

    private E3DSubject subject;
    protected final double compensation;
    private final boolean scanEvenEmpty;

    private Statistics statistics = new Statistics();
    protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    /**
     * Creates a voxel grid scan.
     * @param bounds the region of space covered by the voxel grid
     * @param width, height and depth the dimensions of the resulting 3D structure of voxels.
     * @param compensation factor applied to the distance thresholds used to place atoms and to subdivide octants.
     * @param scanEvenEmpty if true, atoms are also placed near the surface where the subject has no color.
     * @see #compensation
     */
    public E3DPhysicalSubjectScan(E3DBoundingBox bounds, int width, int height, int depth, double compensation, boolean scanEvenEmpty) {
        super(bounds, width, height, depth);
        this.compensation = compensation;
        this.scanEvenEmpty = scanEvenEmpty;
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
    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public E3DSubject getObject() {
        return subject;
    }

    @Override
    public void setObject(E3DObject object) throws InterruptedException {
        if (object instanceof E3DSubject) {
            clear();
            subject = (E3DSubject) object;
            statistics.scanningClock.start();

            // diag is the length of one voxel's extent vector, the unit for both distance
            // thresholds.
            double diag = getElementSize().length();
            int last = getSize()-1;
            long done = 0;
            for (ProgressListener listener : progressListeners) listener.init((int) ((long) last*last*last/100000), "SCANNING OBJECT");
            scan(0, 0, 0, last+1, last+1, last+1, 0, 4, diag, done);

            for (ProgressListener listener : progressListeners) listener.finish();
            statistics.scanningClock.stop();
        } else {
            throw new RuntimeException("This class only works on E3DSubjects.");
        }
    }

    /**
     * Scans the half-open cell box [min, max) on each axis and samples the subject only at its
     * centre cell. The octant size is taken from the i extent alone, so boxes are treated as
     * cubes. Returns the running count of cells accounted for.
     */
    private long scan(int minI, int minJ, int minK, int maxI, int maxJ, int maxK, int depth, int minDepth, double diag, long done) throws InterruptedException {

        // Checked on every call, so cancelling takes effect within one sample.
        if (TaskUtils.isInterrupted()) throw new InterruptedException();
        int size = maxI-minI;
        // Integer halving: a box of size 1 has mid equal to min, so the single cell itself is
        // sampled.
        int midI = (minI+maxI)/2;
        int midJ = (minJ+maxJ)/2;
        int midK = (minK+maxK)/2;
        subject.setPoint(coords.x(midI), coords.y(midJ), coords.z(midK));
        final Integer color = subject.getColor();
        final double dist = subject.getDistance();
        statistics.calculatedPoints++;

        if (color != null || scanEvenEmpty) {
            //only the points close enough to the surface get an atom on the grid
            if (Math.abs(dist) < diag*compensation) {
                // The normal is cloned so the stored atom holds its own object, separate from the
                // one the subject returns.
                E3DAtom atom = new E3DAtom(color, subject.getNormal().clone());
                setAtom(atom, midI, midJ, midK);
                statistics.surfacePoints++;
            }
            // Counted for every point that passed the colour test, whether or not it was close
            // enough to get an atom.
            statistics.solidPoints++;
        }

        // The first minDepth levels are always split, whatever the distance. Deeper boxes split
        // only while the surface lies within the half-size threshold. Example: size 16, diag 1.73,
        // compensation 1 gives 1.73 × 8.5 ≈ 14.7.
        if (size > 1 && (depth < minDepth || Math.abs(dist) < diag*((size+1)/2.0)*compensation)) {
            //octants in the lower half along i
            done = scan(minI, minJ, minK, midI, midJ, midK, depth+1, minDepth, diag, done);
            done = scan(minI, minJ, midK, midI, midJ, maxK, depth+1, minDepth, diag, done);
            done = scan(minI, midJ, minK, midI, maxJ, midK, depth+1, minDepth, diag, done);
            done = scan(minI, midJ, midK, midI, maxJ, maxK, depth+1, minDepth, diag, done);
            //octants in the upper half along i
            done = scan(midI, minJ, minK, maxI, midJ, midK, depth+1, minDepth, diag, done);
            done = scan(midI, minJ, midK, maxI, midJ, maxK, depth+1, minDepth, diag, done);
            done = scan(midI, midJ, minK, maxI, maxJ, midK, depth+1, minDepth, diag, done);
            done = scan(midI, midJ, midK, maxI, maxJ, maxK, depth+1, minDepth, diag, done);
        } else done += size*size*size;

        // Progress is reported once per octant at depth minDepth. With minDepth 4 that is at most
        // 8^4 = 4096 updates.
        if (depth == minDepth) done("SCANNING", done);

        return done;
    }

    private void done(String task, long done) {
        for (ProgressListener listener : progressListeners)
            listener.done((int) (done/100000), String.format("%s (time: %s / %5.1f million points)", task, statistics.getScanningTime(),  statistics.calculatedPoints/1e6));
    }

}

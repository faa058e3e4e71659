package e3d.visualization.scanner;

import e3d.utils.Clock;

/**
 * Tracks information obtained during scanning and rendering actions.
 * @see E3DObjectScan
 */
public class Statistics {

    /**
     * Public and incremented directly by the scans. Only clear() resets them.
     */
    public long calculatedPoints;
    public long solidPoints;
    public long surfacePoints;

    /**
     * When the scanning procedure began to when it ended.
     */
    public Clock scanningClock = new Clock();
    /**
     * When the rendering procedure began to when it ended.
     */
    public Clock renderingClock = new Clock();
    public Clock filteringClock = new Clock();

    /**
     * Resets the counters and all three clocks.
     */
    public void clear() {
        calculatedPoints = 0;
        solidPoints = 0;
        surfacePoints = 0;
        scanningClock.init();
        renderingClock.init();
        filteringClock.init();
    }

    /**
     * @return the number of points at which the object was evaluated
     */
    public long getNumberOfCalculatedPoints() {
        return calculatedPoints;
    }
    /**
     * @return the number of evaluated points found to be solid
     */
    public long getNumberOfSolidPoints() {
        return solidPoints;
    }
    /**
     * @return the number of evaluated points counted as surface points
     */
    public long getNumberOfSurfacePoints() {
        return surfacePoints;
    }
    /**
     * Covers the scanning clock only, not rendering or filtering.
     */
    public long getMilliSeconds() {
        return Clock.ns2ms(scanningClock.elapsed());
    }
    public String getPreciseScanningTime() {
        return getPreciseTime(Clock.ns2ms(scanningClock.elapsed()));
    }
    public String getScanningTime() {
        return getTime(Clock.ns2ms(scanningClock.elapsed()));
    }
    public String getPreciseRenderingTime() {
        return getPreciseTime(Clock.ns2ms(renderingClock.elapsed()));
    }
    public String getRenderingTime() {
        return getTime(Clock.ns2ms(renderingClock.elapsed()));
    }
    public String getPreciseFilteringTime() {
        return getPreciseTime(Clock.ns2ms(filteringClock.elapsed()));
    }
    public String getFilteringTime() {
        return getTime(Clock.ns2ms(filteringClock.elapsed()));
    }
    /**
     * Hours are not wrapped at 24, and the remaining milliseconds are dropped. Example: 3723456 ms
     * gives "01:02:03".
     */
    public String getTime(long ms) {
        long h = ms/3600000;
        ms = ms-h*3600000;
        long m = ms/60000;
        ms = ms-m*60000;
        long s = ms/1000;
        ms = ms-s*1000;
        return String.format("%02d:%02d:%02d", h, m, s);
    }
    /**
     * Same split as getTime, keeping the milliseconds. Example: 3723456 ms gives "01:02:03'456".
     */
    public String getPreciseTime(long ms) {
        long h = ms/3600000;
        ms = ms-h*3600000;
        long m = ms/60000;
        ms = ms-m*60000;
        long s = ms/1000;
        ms = ms-s*1000;
        return String.format("%02d:%02d:%02d'%03d", h, m, s, ms);
    }
}

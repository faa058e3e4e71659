/*
 * Holds a pair of low-pass and high-pass filter taps and the index arithmetic that concrete
 * wavelet transforms build on; subclasses supply single, multi and apply. Signals are flat double
 * arrays addressed by a start offset plus a stride per axis. tile walks every axis but one and
 * calls single once per line along the remaining axis, while shift repeats that for each level,
 * alternating axes and halving the length on the axis just done. The constructor leaves both
 * coefficient slots null, so set must run before filterOffset or any use of the taps.
 */
package e3d.wavelet;

import java.util.Arrays;

/**
 * Base class of the separable wavelet transformations.
 */
public abstract class DWTFilter {

    public static final int FILTER_LOW  = 0;
    public static final int FILTER_HIGH = 1;

    /**
     * Symmetric pair of 9 low-pass and 7 high-pass taps, each mirrored around its centre tap.
     */
    public static final double[] DWT_DEBAUCHY97_LOW  = {
            0.02674875741080976, -0.01686411844287495, -0.07822326652898785,
            0.2668641184428723, 0.6029490182363579, 0.2668641184428723,
            -0.07822326652898785, -0.01686411844287495, 0.02674875741080976
    };
    public static final double[] DWT_DEBAUCHY97_HIGH = {
            0.09127176311424948, -0.05754352622849957, -0.591271763114247,
            1.115087052456994, -0.591271763114247, -0.05754352622849957,
            0.09127176311424948
    };

    /**
     * Shorter symmetric pair of 5 low-pass and 3 high-pass taps; with it filterOffset gives 1
     * instead of 3.
     */
    public static final double[] DWT_FILTER53_LOW  = { -0.125, 0.25, 0.75, 0.25, -0.125 };
    public static final double[] DWT_FILTER53_HIGH = { -0.5, 1.0, -0.5 };

    /**
     * Two slots indexed by FILTER_LOW and FILTER_HIGH; each holds this filter's own copy made by
     * set, or null while unset.
     */
    final double[][] coefficients = new double[2][];

    public DWTFilter() {
        coefficients[FILTER_LOW] = null;
        coefficients[FILTER_HIGH] = null;
    }

    /**
     * Copies both arrays, so later changes to the caller's arrays do not reach this filter; a null
     * argument makes Arrays.copyOf throw NullPointerException.
     */
    public void set(double[] filterLo, double[] filterHi) {
        coefficients[FILTER_LOW] = Arrays.copyOf(filterLo, filterLo.length);
        coefficients[FILTER_HIGH] = Arrays.copyOf(filterHi, filterHi.length);
    }

    public void set(DWTFilter dwtFilter) {
        set(dwtFilter.coefficients[FILTER_LOW], dwtFilter.coefficients[FILTER_HIGH]);
    }

    public void clear() {
        coefficients[FILTER_LOW] = null;
        coefficients[FILTER_HIGH] = null;
    }

    /**
     * 1D discrete wavelet transformation.
     *
     * @param signals array of signals
     * @param len length of the signal
     * @param delta offset between successive samples of a signal
     * @param srcf index of the signal to transform
     * @param offsets offsets of the result
     * @return result of the transformation
     */
    abstract double[] apply(double[][] signals, int len, int delta, int srcf, int[] offsets);

    /**
     * The argument order differs from apply, with offsets before srcf; tile calls this once per
     * line, with offsets holding that line's start in each signal.
     */
    public abstract double[] single(double[][] signals, int len, int delta, int[] offsets, int srcf);

    public abstract double[] multi(double[][] signals, int len, int dimension, int maxDepth);

    /**
     * Counts the trailing zero bits of len, that is how often it halves evenly: 512 gives 9, 12
     * gives 2, any odd length gives 0, and 0 skips the loop and also gives 0.
     */
    protected int maxDepth(int len) {
        int k = 0;
        while (len != 0) {
            if ((len & 1) != 0) return k;
            len >>= 1;
            k++;
        }
        return 0;
    }

    /**
     * Depth 0 or below counts back from the maximum (for len 512, 0 gives 9 and -2 gives 7),
     * depths above the maximum are clamped to it, and others pass through.
     */
    public int getDepth(int len, int depth) {
        int n = maxDepth(len);
        if (depth <= 0)
            return n + depth;
        if (depth > n)
            return n;
        return depth;
    }

    /**
     * Works in place from the centre tap outward: the pair at distance k is negated when k is odd,
     * then swapped. For 5 taps n2 is 2, so k=1 negates and swaps indices 1 and 3 and k=2 only
     * swaps 0 and 4; with an even length the last tap has no partner and is left alone.
     */
    protected void reverse(double[] g) {
        int n2 = (g.length - 1) / 2;
        for (int k = 1; k <= n2; k++) {
            double f = (k&1) != 0 ? -1 : 1;
            g[n2+k] *= f;
            g[n2-k] *= f;
            toggle(g, n2+k, n2-k);
        }
    }

    /**
     * Every axis gets the same length; dimension must be at least 1 or the first store throws.
     */
    protected int[] lengths(int dimension, int length) {
        int[] lengths = new int[dimension];
        lengths[0] = length;
        for (int n = 1; n < dimension; n++)
            lengths[n] = length;
        return lengths;
    }

    /**
     * Row-major strides where each axis steps over the whole previous one: dimension 2 and length
     * 512 give {1, 512}.
     */
    protected int[] steps(int dimension, int length) {
        int[] steps = new int[dimension];
        steps[0] = 1;
        for (int n = 1; n < dimension; n++)
            steps[n] = length*steps[n-1];
        return steps;
    }

    /**
     * Applies the wavelet transformation along one oriented Dn line for all the Dn lines in
     * a hyper-plane D(n-1) taken along the orientation (dn).
     *
     * @param signals set of input signal for transformation
     * @param srcf index of signal to transform
     * @param depth dimension order
     * @param dn the hyper-plane axis
     * @param offsets initial offsets for the Dn lines
     * @param len signal length
     * @param delta samples offset
     */
    protected void tile(double[][] signals, int srcf, int depth, int dn,
                        int[] offsets, int[] len, int[] delta) {
        // Past the last axis every offset is the start of one line along dn, which single
        // transforms; the dn axis itself is never looped here.
        if (depth < 0)
            single(signals, len[dn], delta[dn], offsets, srcf);
        else if (depth != dn) {
            // Advances a copy, so the caller's offsets still mark the start of this slab.
            int[] pos = Arrays.copyOf(offsets, offsets.length);
            for (int k = 0; k < len[depth]; k++) {
                tile(signals, srcf, depth - 1, dn, pos, len, delta);
                for (int i = 0; i < offsets.length; i++)
                    pos[i] += delta[depth];
            }
        } else
            tile(signals, srcf, depth - 1, dn, offsets, len, delta);
    }

    /**
     * Level k works on axis k modulo the number of axes, so in 2D the axes alternate 0, 1, 0 and
     * so on. Levels below minDepth are not transformed but still halve their axis, so later levels
     * see the reduced length; len is halved in the caller's own array. Returns the axis of the
     * last level, or -1 when maxDepth is 0.
     */
    protected int shift(double[][] signals, int[] srcf, int maxDepth, int minDepth,
                        int[] len, int[] delta, int dstf) {
        // Keeps the arrays found at the srcf slots so each level and the end can put them back,
        // even if single exchanged entries of signals.
        double[][] buffer = new double[srcf.length][];
        for (int i = 0; i < srcf.length; i++)
            buffer[i] = signals[srcf[i]];
        int n = -1;
        for (int k = 0; k < maxDepth; k++) {
            n = k % len.length;
            if (k >= minDepth) {
                // Only the srcf slots get the shifted start; every other slot, dstf included,
                // starts at 0.
                int[] offsets = new int[signals.length];
                int offset = shiftOffset(n, len, delta);
                for (int i = 0; i < srcf.length; i++) {
                    signals[srcf[i]] = buffer[i];
                    offsets[srcf[i]] = offset;
                }
                tile(signals, dstf, len.length - 1, n, offsets, len, delta);
            }
            len[n] /= 2;
        }
        for (int i = 0; i < srcf.length; i++)
            signals[srcf[i]] = buffer[i];
        return n;
    }

    /**
     * Uses the current length of the previous axis, taken cyclically: in 2D with deltas {1, 512},
     * level 1 works on axis 1 after axis 0 was halved from 512 to 256, so the offset is 256 * 1 =
     * 256.
     */
    protected int shiftOffset(int n, int[] len, int[] delta) {
        int n2 = index(n-1, len.length);
        return len[n2] * delta[n2];
    }

    /**
     * Fills a box recursively: each axis above 0 loops len[depth] times stepping by delta[depth],
     * and axis 0 is written by the strided overload.
     */
    protected void init(double[] tmp, double s, int depth, int offset, int[] len, int[] delta) {
        if (depth < 1)
            init(tmp, s, offset, len[0], delta[0]);
        else {
            for (int k = 0; k < len[depth]; k++) {
                init(tmp, s, depth - 1, offset, len, delta);
                offset += delta[depth];
            }
        }
    }

    protected void init(double[] tmp, double s, int offset, int len, int delta) {
        for (int i = 0, pos = offset; i < len; i++, pos += delta)
            tmp[pos] = s;
    }

    /**
     * Walks like init but applies one set of strides to both arrays, so src and dst must share a
     * layout; the two offsets only shift the starts.
     */
    protected void copy(double[] src, double[] dst, int depth, int offsetSrc, int offsetDst, int[] len, int[] delta) {
        if (depth < 1)
            copy(src, dst, offsetSrc, offsetDst, len[0], delta[0]);
        else {
            for (int k = 0; k < len[depth]; k++) {
                copy(src, dst, depth - 1, offsetSrc, offsetDst, len, delta);
                offsetSrc += delta[depth];
                offsetDst += delta[depth];
            }
        }
    }

    protected void copy(double[] src, double[] dst, int offsetSrc, int offsetDst, int len, int delta) {
        int i, j, k;
        for (i = 0, j = offsetDst, k = offsetSrc; i < len; i++, j += delta, k += delta)
            dst[j] = src[k];
    }

    protected int power2(int order) {
        return 1 << order;
    }

    /**
     * Wraps into 0..len-1 even for negative i, where Java's % stays negative: index(-1, 2) is 1.
     */
    protected int index(int i, int len) {
        int i2 = i % len;
        return i2 < 0 ? i2+len : i2;
    }

    protected boolean even(int i) {
        return (i & 1) == 0;
    }

    protected boolean odd(int i) {
        return (i & 1) != 0;
    }

    /**
     * Returns the middle value; with ties the repeated value comes back, e.g. median(1, 1, 3) is
     * 1.
     */
    protected double median(double a, double b, double c) {
        if (a > b) {
            if (b > c)
                return b;
            else if (c > a)
                return a;
            else
                return c;
        } else {
            if (c > b)
                return b;
            else if (a > c)
                return a;
            else
                return c;
        }
    }

    /**
     * Half the high-pass length rounded down: 3 for 7 taps, 1 for 3 taps.
     */
    protected int filterOffset() {
        return coefficients[FILTER_HIGH].length/2;
    }

    /**
     * A nonzero srcf starts half a stride in: delta 512 gives 256, delta 1 gives 0.
     */
    protected int signalOffset(int delta, int srcf) {
        return srcf != 0 ? delta/2 : 0;
    }

    protected void toggle(double[] g, int i0, int i1) {
        double v = g[i0];
        g[i0] = g[i1];
        g[i1] = v;
    }

    protected void toggle(int[] g, int i0, int i1) {
        int v = g[i0];
        g[i0] = g[i1];
        g[i1] = v;
    }

    protected void toggle(double[][] signals, int i0, int i1) {
        double[] v = signals[i0];
        signals[i0] = signals[i1];
        signals[i1] = v;
    }
}

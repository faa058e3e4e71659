/*
 * Smooths an image tile by tile and channel by channel through wavelet analysis, noise synthesis,
 * denoising and a blur synthesis pass. The image is cut into square tiles that overlap by a
 * clamped margin; each tile channel is centred on zero, analysed, passed to the noise synthesizer,
 * denoised with that estimate, analysed again to blurLevels and rebuilt by the blur synthesizer,
 * then blended into the output. The working arrays are allocated once per call and reused for
 * every tile and channel, with weights2 shared by both synthesizers. Listeners get an init,
 * updates per tile and per channel, and a finish, and interruption is checked between stages and
 * raised as InterruptedException.
 */
package e3d.wavelet;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DColor;

import java.awt.Color;
import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Image smoother using a wavelet filter.
 *
 */
public class DWTImageSmoother {

    /**
     * Each listed channel runs through the whole pipeline separately, so four channels cost four
     * passes per tile.
     */
    public static final E3DColor.Channel[] CHANNELS_RGBA  = new E3DColor.Channel[] { E3DColor.Channel.RED, E3DColor.Channel.GREEN, E3DColor.Channel.BLUE, E3DColor.Channel.ALPHA };
    public static final E3DColor.Channel[] CHANNELS_RGB   = new E3DColor.Channel[] { E3DColor.Channel.RED, E3DColor.Channel.GREEN, E3DColor.Channel.BLUE };
    public static final E3DColor.Channel[] CHANNELS_GRAYALPHA = new E3DColor.Channel[] { E3DColor.Channel.GRAY, E3DColor.Channel.ALPHA };
    public static final E3DColor.Channel[] CHANNELS_GRAY  = new E3DColor.Channel[] { E3DColor.Channel.GRAY };

    public static final int DEPTH_MAX = 0;

    protected E3DColor.Channel[] channels  = CHANNELS_RGB;

    /**
     * Tile origins advance by tileSize minus the overlap, and smooth clamps the overlap before
     * use.
     */
    protected int tileSize    = 512;
    protected int tileOverlap = 64;

    protected int depth  = DEPTH_MAX;
    protected int shifts = 3;
    protected int skip   = 0;
    /**
     * Handed to the noise synthesizer together with shifts and skip; this class does not read them
     * itself.
     */
    protected double level100 = 128.0f;
    protected double[] lowPassFilter  = DWTFilter.DWT_DEBAUCHY97_LOW;
    protected double[] highPassFilter = DWTFilter.DWT_DEBAUCHY97_HIGH;

    /**
     * Radius and delta go to the blur synthesizer; blurLevels sets the depth of the second
     * analysis and of the blur synthesis.
     */
    protected int    blurRadius = 5;
    protected int    blurLevels = 1;
    protected double blurDelta  = 64.0;

    protected boolean showAnalyzed = false;
    protected boolean showNoise    = false;
    protected boolean showWeights  = false;
    protected File    showPath     = new File("./");

    /**
     * Copy-on-write, so listeners can be added or removed while smooth iterates over them.
     */
    protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    public E3DColor.Channel[] getChannels() {
        return channels;
    }

    public void setChannels(E3DColor.Channel[] channels) {
        this.channels = channels;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getTileOverlap() {
        return tileOverlap;
    }

    public void setTileSizeAndOverlap(int size, int overlap) {
        this.tileSize = size;
        this.tileOverlap = overlap;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getShifts() {
        return shifts;
    }

    public void setShifts(int shifts) {
        this.shifts = shifts;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public double getLevel100() {
        return level100;
    }

    public void setLevel100(double level100) {
        this.level100 = level100;
    }

    public double[] getLowpassFilter() {
        return lowPassFilter;
    }

    public double[] getHighpassFilter() {
        return highPassFilter;
    }

    /**
     * Stores the arrays without copying; smooth reads them when it builds its filters on each
     * call.
     */
    public void setFilter(double[] lo, double[] hi) {
        lowPassFilter = lo;
        highPassFilter = hi;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
    }

    public int getBlurLevels() {
        return blurLevels;
    }

    public void setBlurLevels(int levels) {
        this.blurLevels = levels;
    }

    public double getBlurDelta() {
        return blurDelta;
    }

    public void setBlurDelta(double delta) {
        this.blurDelta = delta;
    }

    public boolean showAnalyzed() {
        return showAnalyzed;
    }

    public boolean showNoise() {
        return showNoise;
    }

    public boolean isShowWeights() {
        return showWeights;
    }

    public File getShowPath() {
        return showPath;
    }

    public void setDebugOptions(boolean showAnalyzedSubbands, boolean showEstimatedNoise, boolean showRenderingWeights, File showPath) {
        this.showAnalyzed = showAnalyzedSubbands;
        this.showNoise    = showEstimatedNoise;
        this.showWeights  = showRenderingWeights;
        this.showPath     = showPath;
    }

    public void addProgressListener(ProgressListener l) {
        progressListeners.add(l);
    }

    public void removeProgressListener(ProgressListener l) {
        progressListeners.remove(l);
    }

    /**
     * A null image returns null before any listener is notified.
     */
    public E3DImage smooth(E3DImage image) throws Exception, InterruptedException {
        if (image == null) return null;

        for (ProgressListener listener : progressListeners)
            listener.init(100, "DWT-SMOOTHING");

        // New filter objects on each call, so settings changed between calls take effect.
        DWTAnalyzer        dwtAnalyzer = new DWTAnalyzer(lowPassFilter, highPassFilter);
        DWTNoiseSynthesizer dwtNoise     = new DWTNoiseSynthesizer(lowPassFilter, highPassFilter, level100, shifts, skip);
        DWTBlurSynthesizer  dwtBlur      = new DWTBlurSynthesizer(lowPassFilter, highPassFilter, blurDelta, blurRadius);

        // The first analysis depth comes from the tile size and the depth setting, not from the
        // image size; the blur pass uses blurLevels instead.
        int maxDepth = dwtNoise.getDepth(tileSize, depth);

        int imgWidth  = image.getWidth();
        int imgHeight = image.getHeight();

        // create new images; the output starts as a copy, so channels left unsmoothed (the alpha in
        // RGB mode) keep the input's values
        E3DImage output   = image.clone();
        // Debug images are tile-sized and opaque, rewritten for each channel and saved once per tile.
        E3DImage analyzed = showAnalyzed ? image.image(tileSize, tileSize,   Color.BLACK) : null;
        E3DImage noise    = showNoise    ? image.image(tileSize, tileSize,   Color.BLACK) : null;
        E3DImage weights  = showWeights  ? image.image(tileSize, tileSize*2, Color.BLACK) : null;

        // allocate memory for the tile signals
        double[] signal0 = new double[tileSize * tileSize];
        // signal0 keeps the centred tile for denoising, signal1 feeds the first analysis and
        // signal2 is its second buffer; weights2 has twice the tile area and is passed to both
        // synthesizers, so the two stages share it.
        double[] signal1 = new double[tileSize * tileSize];
        double[] signal2 = new double[tileSize * tileSize];
        double[] weights2 = new double[tileSize * tileSize*2];

        // configure tiling
        int overlap = Math.min(tileSize-1, Math.min(tileOverlap, Math.min(imgWidth, imgHeight)-1));
        // Counted with the same loops as below, only to scale the progress values.
        int tiles = tiles(imgWidth, imgHeight, overlap);

        int i = 0;
        final int steps = channels.length;
        // Origins run while more than the overlap remains: for 1000 pixels, overlap 64 and step
        // 448, x0 takes 0, 448 and 896 (896 < 936), giving 3 x 3 = 9 tiles. The last tile may run
        // past the edge; tile2Signal pads it and signal2Tile writes only the part inside the
        // image.
        for (int y0 = 0; y0 < imgHeight-overlap; y0 += tileSize-overlap) {
            for (int x0 = 0; x0 < imgWidth-overlap; x0 += tileSize-overlap) {

                String tileName = "tile: (" + (x0) + "," + (y0) + ") - " +
                        "(" + (x0+tileSize-1) + "," + (y0+tileSize-1) + ")";

                // Percent at the start of tile i, by integer division: tile 3 of 9 reports 33.
                for (ProgressListener listener : progressListeners)
                    listener.done(i * 100 / tiles, tileName);

                // take tile from the image and process it
                int k = 0;
                for (E3DColor.Channel ch : channels) {

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // convert tile from the image to signal
                    tile2Signal(image, signal0, signal1, tileSize, ch, x0, y0);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // apply DWT analyze
                    double[][] signals4Analyzer = { signal1, signal2 };
                    // First analysis of the tileSize x tileSize tile along both axes, down to
                    // maxDepth levels.
                    double[] analyzed1 = dwtAnalyzer.multi(signals4Analyzer, tileSize, 2, maxDepth);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // show analyzed coefficients for debugging
                    if (showAnalyzed)
                        signal2Image(analyzed1, analyzed, ch, 128.0, 1);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // apply DWT noise synthesizer
                    double[][] signals4Noise =  { analyzed1, signals4Analyzer[1], weights2 };
                    // Takes slot 1 back from the analyzer's array instead of naming signal2, so if
                    // multi exchanged the two buffers the noise stage gets the one now in that
                    // slot.
                    double[] noise1 = dwtNoise.multi(signals4Noise, tileSize, 2, maxDepth);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // show generated noise for debugging
                    if (showNoise)
                        signal2Image(noise1, noise, ch, 128.0, 1);

                    // show rendering weights for debugging
                    if (showWeights)
                        signal2Image(weights2, weights, ch, 0.0, 256);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // denoising process
                    dwtBlur.denoise(signal0, noise1, tileSize * tileSize, 1);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // apply DWT analyze
                    double[][] signals4Analyzer2 = { signal0, signal1 };
                    // Second analysis of the denoised signal0, limited to blurLevels; signal1 and
                    // signal2 serve again as buffers because the first analysis result is not read
                    // after the noise stage.
                    double[] analyzed0 = dwtAnalyzer.multi(signals4Analyzer2, tileSize, 2, blurLevels);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // apply DWT blur synthesizer
                    double[][] signals4Blur =  { analyzed0, signal2, weights2 };
                    // Blur synthesis over the same blurLevels, reading the weights2 buffer that
                    // the noise stage was also given.
                    double[] signal1b = dwtBlur.multi(signals4Blur, tileSize, 2, blurLevels);

                    // check if thread is not aborted
                    if (TaskUtils.isInterrupted()) throw new InterruptedException();

                    // return tile to the image
                    signal2Tile(signal1b, output, tileSize, overlap, ch, x0, y0);

                    // Adds each channel's share of one tile: with 9 tiles and 3 channels, 100 / 9
                    // is 11, so the channels of tile 0 report 3, 7 and 11.
                    for (ProgressListener listener : progressListeners)
                        listener.done(i * 100 / tiles + (k+1) * (100 / tiles) / steps, tileName);

                    k++;
                }

                // save the debug images of the tile
                if (showAnalyzed)
                    analyzed.save(new File(showPath + File.separator + "filtered_" + x0 + "_" + y0 + ".png"), E3DImage.Format.PNG);
                if (showNoise)
                    noise.save(new File(showPath + File.separator + "noise_" + x0 + "_" + y0 + ".png"), E3DImage.Format.PNG);
                if (showWeights)
                    weights.save(new File(showPath + File.separator + "weights_" + x0 + "_" + y0 + ".png"), E3DImage.Format.PNG);

                // go to next tile
                i++;
            }
        }

        // Sets each listener to its own step count, whatever value the rounded per-channel updates
        // last reached.
        for (ProgressListener listener : progressListeners)
            listener.done(listener.steps(), "smoothing completed");

        for (ProgressListener listener : progressListeners)
            listener.finish();

        return output;
    }

    /**
     * Repeats the tile loops of smooth, so both must change together for the count to match.
     */
    protected int tiles(int width, int height, int overlap) {
        int i = 0;
        for (int y0 = 0; y0 < height-overlap; y0 += tileSize-overlap) {
            for (int x0 = 0; x0 < width-overlap; x0 += tileSize-overlap) {
                i++;
            }
        }
        return i;
    }

    /**
     * Centres the channel on zero by subtracting 128 and writes the same values into both arrays.
     * signal1 is consumed by the analysis and signal0 is kept for the later denoising. Tile pixels
     * past the image edge repeat the nearest edge pixel.
     */
    private void tile2Signal(E3DImage image, double[] signal0, double[] signal1, int tileSize, E3DColor.Channel channel, int x, int y) {
        int imgWidth  = image.getWidth();
        int imgHeight = image.getHeight();

        double dif;
        for (int j = 0; j < tileSize; j++) {
            for (int i = 0; i < tileSize; i++) {
                int rgb = image.getRGB(Math.min(i + x, imgWidth - 1), Math.min(j + y, imgHeight - 1));

                // The 128 taken off here is added back in signal2Tile.
                dif = E3DColor.channel(rgb, channel) - 128.0f;
                signal1[i + j * tileSize] = dif;
                signal0[i + j * tileSize] = dif;
            }
        }
    }

    /**
     * Blends a rebuilt tile into the output, clipped to the image. In the left and top margins of
     * every tile not at x or y 0, the weight of the value already in the output falls linearly
     * from 1 at the tile edge to 0 at overlap pixels in, and the larger of the two weights wins.
     * Earlier tiles in scan order have already written those margins, so the seam is cross-faded.
     */
    private void signal2Tile(double[] signal1, E3DImage image, int tileSize, int overlap, E3DColor.Channel channel, int x, int y) {
        int imgWidth  = image.getWidth();
        int imgHeight = image.getHeight();

        int xa;
        for (int j = 0, ly = y != 0 ? overlap : 0; j < Math.min(imgHeight - y, tileSize); j++) {
            for (int i = 0, lx = x != 0 ? overlap : 0; i < Math.min(imgWidth - x, tileSize); i++) {
                int rgb = image.getRGB(i + x, j + y);

                // s - current value in the output image
                // r - computed value

                // intensities
                double s = E3DColor.channel(rgb, channel);
                double r = signal1[i + j * tileSize] + 128.0f;

                // weights
                double wi = overlap == 0 ? 0.0f : (double)Math.max(lx - i, 0) / overlap;
                double wj = overlap == 0 ? 0.0f : (double)Math.max(ly - j, 0) / overlap;
                double w  = Math.max(wi, wj);

                // A gray result goes into all three colour components with full alpha; any other
                // channel replaces only its own component of the existing pixel.
                if (channel == E3DColor.Channel.GRAY) {
                    // The cast truncates toward zero.
                    xa = (int)((1.0f-w)*r + w*s);
                    rgb = E3DColor.rgb(xa, xa, xa, 255);
                } else {
                    xa = (int)((1.0f-w)*r + w*s);
                    rgb = E3DColor.rgb(rgb, xa, channel);
                }

                image.setRGB(i + x, j + y, rgb);
            }
        }
    }

    /**
     * Debug view: scales each value by mul and adds offset, reading the signal with the image
     * width as stride, so it needs at least width x height values; the weights image is twice the
     * tile height to fit weights2.
     */
    private void signal2Image(double[] signal1, E3DImage image, E3DColor.Channel channel, double offset, int mul) {
        int imgWidth  = image.getWidth();
        int imgHeight = image.getHeight();

        for (int j = 0; j < imgHeight; j++) {
            for (int i = 0; i < imgWidth; i++) {
                int rgb = image.getRGB(i, j);
                int a   = (int)(signal1[i + j * imgWidth] * mul + offset);
                rgb = E3DColor.rgb(rgb, a, channel);
                image.setRGB(i, j, rgb);
            }
        }
    }
}

/*
 * Reads command-line options into local defaults, checks that an input and an output path were
 * given, and prints the chosen settings. It then loads the input image and passes every option to
 * a DWTImageSmoother. It attaches a console progress listener, smooths the image and writes the
 * result as PNG. Parsing returns early, with nothing processed, on -help or on any token it does
 * not recognise.
 */
package e3d.wavelet;

import e3d.utils.ProgressListener;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.util.E3DColor;

import java.io.File;
import java.io.IOException;

/**
 * A command line class smoothing an image using the DWT image smoother.
 * 
 */

public class DWTImageSmootherCmdLine {
	/**
	 * A example ProgressListener that just outputs the % progress to the stdout.
	 */
	private static ProgressListener listener = new ProgressListener() {
		// Holds the last percentage printed, starting at -100 so that the first report of -95 or
		// more always prints.
		private int step = -100;
		private int steps = 100;

		public void done(int step, String task) {
			// Throttles output to steps of at least 5: after printing 10, reports of 11 to 14 stay
			// silent, and 15 prints and becomes the new mark.
			if (step >= this.step + 5) {
				System.out.println(step + "% - " + task);
				this.step = step;
			}
		}

		// Returns the last printed value, which can lag behind the latest value passed to
		// done(int, String).
		public int done() {
			return step;
		}

		public int steps() {
			return steps;
		}

		public void init(int steps, String whatsHappening) {
			this.steps = steps;
			// Resetting the mark on each init makes the first report of a new run print again.
			step = -100;
		}

		public void finish() {
		}
	};

	/**
	 * Reads a set of parameters and applies them to the smoother.
	 * <p>
	 * It also reads an input image, the image to smooth. The output is written as
	 * PNG.
	 * 
	 * @param args cmd line arguments, expect "-in" and "-out" at least, see console
	 *             output
	 * @throws Exception if something went wrong
	 */
	public static void main(String[] args) throws Exception {
		String in = null, out = null;
		// Kept when -mode is absent or its value matches none of the four known names.
		E3DColor.Channel channels[] = DWTImageSmoother.CHANNELS_RGB;
		int tileSize = 512;
		int tileOverlap = 64;
		// The help text describes 0 as using the maximum possible depth.
		int depth = 0;
		int shifts = 3;
		int skip = 0;

		int radius = 5;
		int blur = 1;
		double level100 = 128;
		double delta = 64;
		boolean showAnalyzed = false;
		boolean showNoise = false;
		boolean showWeights = false;
		// read command line
		for (int i = 0; i < args.length; i++) {
			// A value-taking option matches only if another argument follows it. A trailing "-in"
			// therefore falls through to the unknown-option branch and ends the run. A repeated
			// option overwrites the earlier value.
			if (args[i].compareTo("-in") == 0 && i + 1 < args.length) {
				in = args[++i];
			} else if (args[i].compareTo("-out") == 0 && i + 1 < args.length) {
				out = args[++i];
			} else if (args[i].compareTo("-depth") == 0 && i + 1 < args.length) {
				// Integer.parseInt throws NumberFormatException for a non-numeric value, and main
				// passes it on.
				depth = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-shifts") == 0 && i + 1 < args.length) {
				shifts = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-skip") == 0 && i + 1 < args.length) {
				skip = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-level100") == 0 && i + 1 < args.length) {
				level100 = Double.parseDouble(args[++i]);
			} else if (args[i].compareTo("-blur") == 0 && i + 1 < args.length) {
				blur = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-delta") == 0 && i + 1 < args.length) {
				delta = Double.parseDouble(args[++i]);
			} else if (args[i].compareTo("-radius") == 0 && i + 1 < args.length) {
				radius = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-mode") == 0 && i + 1 < args.length) {
				// The value is consumed even when it is not rgb, rgba, gray or grayalpha, so a
				// misspelt mode is silently ignored.
				++i;
				if (args[i].equals("rgb")) {
					channels = DWTImageSmoother.CHANNELS_RGB;
				} else if (args[i].equals("rgba")) {
					channels = DWTImageSmoother.CHANNELS_RGBA;
				} else if (args[i].equals("gray")) {
					channels = DWTImageSmoother.CHANNELS_GRAY;
				} else if (args[i].equals("grayalpha")) {
					channels = DWTImageSmoother.CHANNELS_GRAYALPHA;
				}
			} else if (args[i].compareTo("-tileSize") == 0 && i + 1 < args.length) {
				tileSize = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-overlap") == 0 && i + 1 < args.length) {
				tileOverlap = Integer.parseInt(args[++i]);
			} else if (args[i].compareTo("-filter") == 0) {
				showAnalyzed = true;
			} else if (args[i].compareTo("-noise") == 0) {
				showNoise = true;
			} else if (args[i].compareTo("-weights") == 0) {
				showWeights = true;
			} else if (args[i].compareTo("-debug") == 0) {
				// Shorthand that turns on all three debug outputs at once.
				showAnalyzed = showNoise = showWeights = true;
			} else if (args[i].compareTo("-help") == 0) {
				System.out.println(DWTImageSmootherCmdLine.class.getSimpleName());
				System.out.println("  OPTION                   | DEF | EXPLANATION");
				System.out.println("  -in infile               |     | in any common format");
				System.out.println("  -out outfile             |     | a PNG outfile");
				System.out.println(
						"  [-depth depth]           | 0   | max. depth of filtering (0 means use max. possible depth)");
				System.out.println("  [-shifts shifts]         | 3   | shift levels (this should be 3)");
				System.out.println("  [-skip skip]             | 0   | skip N levels (normally 0)");
				System.out.println(
						"  [-level100 100%-level]   | 128 | values >= this will be weighted by the max. weight 1");
				System.out.println("  [-delta blur-100%-level] | 64  | max. delta for the selective blur filter");
				System.out.println("  [-blur blur-depth]       | 1   | max. depth of levels to apply the blur filter to");
				System.out.println("  [-radius blur-radius]    | 5   | radius for the selective blur filter");
				System.out.println("  [-mode mode]             | rgb | rgb, rgba, gray or grayalpha: full color or greyscale, with alpha or not");
				System.out.println("  [-tileSize tile-size]    | 512 | size of tiles (must be a power of 2!)");
				System.out.println("  [-overlap tile-overlap]  | 64  | overlap of tiles in both: x- and y-direction");
				System.out.println("  [-filter]                | no  | create debug images showing the analyze filtered"
						+ " signal for each tile");
				System.out.println("  [-noise]                 | no  | create debug images showing the noise signal"
						+ " for each tile");
				System.out.println("  [-weights]               | no  | create debug images showing the weights for"
						+ " each tile");
				System.out.println("  [-debug]                 | no  | the same as -filter -noise -weights");
				// Options given before -help are parsed but never used, because main returns here.
				return;
			} else {
				System.out.print("Unknown option: \"" + args[i] + "\" - " + "try option '-help'\n");
				// Returns normally rather than throwing, so the caller sees no failure status for
				// a bad option.
				return;
			}
		}
		// Checked only after the loop, so the options may appear in any order.
		if (in == null) {
			throw new IOException("No input file\n");
		}
		if (out == null) {
			throw new IOException("No output file\n");
		}
		System.out.println("input             = " + in);
		System.out.println("output            = " + out);
		System.out.println("tile size/overlap = " + tileSize + "/" + tileOverlap);
		System.out.println("level 100%        = " + level100);
		System.out.println("delta             = " + delta);
		System.out.println("blur-depth        = " + blur);
		System.out.println("radius            = " + radius);
		System.out.println("shifts            = " + shifts);
		System.out.println("skip              = " + skip);
		System.out.println("depth             = " + depth);
		System.out.println("Read image \"" + in + "\"");
		// Flushes so the settings appear before the possibly slow image load.
		System.out.flush();

		// create the input image
		E3DImage inImg = new E3DImageAWT(new File(in));

		// apply filter
		DWTImageSmoother smoother = new DWTImageSmoother();

		// set selected options
		smoother.setChannels(channels);
		smoother.setTileSizeAndOverlap(tileSize, tileOverlap);
		smoother.setDepth(depth);
		smoother.setShifts(shifts);
		smoother.setSkip(skip);
		smoother.setBlurRadius(radius);
		smoother.setBlurLevels(blur);
		smoother.setLevel100(level100);
		smoother.setBlurDelta(delta);
		// Debug images go to the output file's directory. getParentFile() returns null when the
		// path has no directory part.
		smoother.setDebugOptions(showAnalyzed, showNoise, showWeights, new File(out).getParentFile());
		// The listener is a single static instance shared by all runs; its init resets its state.
		smoother.addProgressListener(listener);

		// apply to the input image
		E3DImage outImg = smoother.smooth(inImg);

		// save image
		System.out.print("Write image\n");
		System.out.flush();
		// Always written as PNG, whatever extension the output name has.
		outImg.save(new File(out), E3DImage.Format.PNG);
	}
}

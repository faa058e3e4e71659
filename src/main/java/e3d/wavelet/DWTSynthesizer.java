package e3d.wavelet;

/**
 * A class that provides synthesize functionality to supplement a
 * e3d.wavelet.DWTFilter.
 * 
 * @see e3d.wavelet.DWTFilter
 */
public class DWTSynthesizer extends DWTFilter {
	// ------------------------------------------------------------------------
	public static final int MODE_DONT_COPY_OUTPUT_TO_INPUT_FIRST = 0;
	/**
	 * Bit 0, the same bit the noise synthesizer uses to pick the filter.
	 */
	public static final int MODE_COPY_OUTPUT_TO_INPUT_FIRST = 1;

	// ------------------------------------------------------------------------
	/**
	 * Simple constructor, all data must be provided.
	 */
	public DWTSynthesizer() {
		super();
	}

	// ------------------------------------------------------------------------
	/**
	 * Copy constructor.
	 * 
	 * @param flt is the synthesizer to copy
	 */
	public DWTSynthesizer(DWTSynthesizer flt) {
		set(flt);
	}

	// ------------------------------------------------------------------------
	/**
	 * Constructor, setup the data using the given parameters.
	 * 
	 * @param low  is an array of the low pass wavelet coefficients
	 * @param high is an array of the high pass wavelet coefficients
	 */
	public DWTSynthesizer(double[] low, double[] high) {
		set(low, high);
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the low and high pass coefficients of the synthesizer.
	 * <p>
	 * Actually this function reverses all values and swaps the datalow and
	 * datahigh.
	 * 
	 * @param low  are the low pass coefficients
	 * @param high are the high pass coefficients
	 */
	public void set(double[] low, double[] high) {
		// Per the class doc, low and high swap roles and are then reversed for synthesis.
		super.set(high, low);
		// reverse necessary
		reverse(coefficients[0]);
		reverse(coefficients[1]);
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the coefficients of the synthesizer to match the ones of the passed
	 * dwtFilter.
	 * 
	 * @param dwtFilter to supply the coefficients
	 */
	void set(DWTSynthesizer dwtFilter) {
		// Calls the parent set() directly. Going through this class's set(low, high) would swap
		// and reverse the already prepared coefficients again.
		super.set(dwtFilter.coefficients[0], dwtFilter.coefficients[1]);
	}

	// ------------------------------------------------------------------------
	/**
	 * The actual synthesis filter application.
	 * <p>
	 * Adds the contribution of one filter (low or high pass part of the input) to
	 * the output array.
	 * 
	 * @param signals are a set of arrays (output, input)
	 * @param length  is the number of successive values to process
	 * @param step    is the number of values to skip
	 * @param filter  is the filter to use (LOW_PASS, HIGH_PASS)
	 * @param offsets are the offsets of the output and the input
	 * @return the filtered array
	 */
	public double[] apply(double[][] signals, int length, int step, int filter, int[] offsets) {
		int offset = filterOffset();
		// Input is read from this filter's half of the signal.
		int first = offsets[1] + signalOffset(length, filter) * step;
		synthesize(signals[1], signals[0], length, step, filter, first, offsets[0], offset);
		return signals[0];
	}

	// ------------------------------------------------------------------------
	protected void synthesize(double[] input, double[] output, int length, int step, int filter, int first, int offset,
			int filterOffset) {
		// no initialization necessary, if this is done externally
		for (int i = 0; i < length / 2; ++i) {
			for (int c = 0; c < coefficients[filter].length; ++c) {
				// Each input value is spread over coefficients[filter].length output positions,
				// two apart per i. index() keeps the position within length.
				int i1 = index(2 * i - c + filterOffset, length) * step + offset;
				int i2 = first + i * step;
				// Only adds, so the output must be initialised beforehand.
				output[i1] += input[i2] * coefficients[filter][c];
			}
		}
	}

	// ------------------------------------------------------------------------
	/**
	 * Do all steps necessary to create the result.
	 * <p>
	 * Create following result:
	 * <ul>
	 * <li>for MODE_COPY_OUTPUT_TO_INPUT_FIRST Copy the high pass part of the
	 * output to input before applying the filter<br>
	 * <li>MODE_DONT_COPY_OUTPUT_TO_INPUT_FIRST only use the input as is.
	 * </ul>
	 * 
	 * @param signals is a set of arrays (output, input)
	 * @param length  is the input data length
	 * @param step    is the input data step
	 * @param offsets are the offsets of the output and the input
	 * @param mode    MODE_DONT_COPY_OUTPUT_TO_INPUT_FIRST or
	 *                MODE_COPY_OUTPUT_TO_INPUT_FIRST
	 * @return the restored signal part
	 */
	public double[] single(double[][] signals, int length, int step, int[] offsets, int mode) {
		// Start of the high-pass half of the data.
		int offset = signalOffset(length, 1) * step;
		if ((mode & MODE_COPY_OUTPUT_TO_INPUT_FIRST) != 0) {
			// Runs before init() below, which would otherwise clear the output values to be
			// copied.
			copy(signals[0], signals[1], offsets[0] + offset, offsets[1] + offset, length / 2, step);
		}
		// initialize the output array to 0
		init(signals[0], 0, offsets[0], length, step);

		// low "synthesize"
		apply(signals, length, step, 0, offsets);
		// high "synthesize"
		apply(signals, length, step, 1, offsets);

		// Low and high contributions are both summed into the same output.
		return signals[0];
	}

	// ------------------------------------------------------------------------
	/**
	 * The reconstruction algorithm, toggles input/output on each step.
	 * <p>
	 * Starting at the deepest level, the lengths are doubled dimension by
	 * dimension and each level is synthesized.
	 * 
	 * @param signals   are the arrays (input, output)
	 * @param length    is the number of pixels
	 * @param dimension is the number of dimensions
	 * @param levels    is the depth to use
	 * @return the restored signal
	 */
	public double[] multi(double[][] signals, int length, int dimension, int levels) {
		int depth = getDepth(length, levels);
		// the number of levels over all dimensions
		int total = depth * dimension;
		double[] input = signals[0];
		// get the size of the deepest signal
		int[] len = lengths(dimension, length >> depth);
		// and the step size
		int[] step = steps(dimension, length);
		int[] zero = new int[signals.length];

		for (int level = 0; level < total;) {
			// Dimensions run last to first. level counts every pass, so there are depth *
			// dimension passes in total.
			for (int d = dimension - 1; d >= 0; --d, ++level) {
				len[d] <<= 1;
				// swap input and output for this pass
				toggle(signals, 0, 1);
				// On the first pass the array read is the original input. After that it holds the
				// previous result, so the high-pass half is copied over first.
				tile(signals, (signals[1] != input) ? MODE_COPY_OUTPUT_TO_INPUT_FIRST : 0, dimension - 1, d, zero, len,
						step);
			}
			depth--;
		}
		// done
		return signals[0];
	}
}

package e3d.wavelet;

/**
 * A class that provides synthesize functionality to filter a noise signal.
 * <p>
 * First the wavelet coefficients are cumulated over a number of shift levels to
 * build weights, which decrease with increasing signal strength. Then the noise
 * signal is synthesized level by level, either plainly or weighted by these
 * weights.
 * 
 * @see DWTFilter
 * @see DWTImageSmoother
 */
public class DWTNoiseSynthesizer extends DWTSynthesizer {
	// ------------------------------------------------------------------------
	public static final int MODE_INITIALIZE_OUTPUT = 2;
	/**
	 * Mode flags use bits 1 to 3, because bit 0 selects the filter (mode & 1). New flags must keep
	 * bit 0 free.
	 */
	public static final int MODE_WEIGHTED_SYNTHESIZE = 4;
	public static final int MODE_SYNTHESIZE = 8;

	// ------------------------------------------------------------------------
	protected double level100;
	protected int shifts;
	protected int skip;

	// ------------------------------------------------------------------------
	/**
	 * Simple constructor, all data must be provided.
	 */
	public DWTNoiseSynthesizer() {
	}

	// ------------------------------------------------------------------------
	/**
	 * Copy constructor.
	 * 
	 * @param dwtFilter is the filter to copy
	 */
	public DWTNoiseSynthesizer(DWTNoiseSynthesizer dwtFilter) {
		set(dwtFilter);
	}

	// ------------------------------------------------------------------------
	/**
	 * Constructor, setup the data using the given parameters.
	 * 
	 * @param low         are the low pass coefficients
	 * @param high        are the high pass coefficients
	 * @param level100    is the wavelet coefficient level to use 100% for damping
	 *                    the noise
	 * @param shiftLevels is the number of shift levels used to build the weights
	 * @param skipLevels  is the number of levels synthesized without weights
	 */
	public DWTNoiseSynthesizer(double[] low, double[] high, double level100, int shiftLevels, int skipLevels) {
		set(low, high);
		setLevel100(level100);
		setShiftLevels(shiftLevels);
		setSkipLevels(skipLevels);
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the wavelet coefficient value to use 100% for damping the noise.
	 * 
	 * @param level100 is a positive value
	 */
	public void setLevel100(double level100) {
		this.level100 = level100;
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the 'shift level' to use in the noise identification.
	 * 
	 * @param shiftLevels is a positive integer
	 */
	public void setShiftLevels(int shiftLevels) {
		shifts = shiftLevels;
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the number of levels that are synthesized without weights.
	 * 
	 * @param skipLevels is the number of levels
	 */
	public void setSkipLevels(int skipLevels) {
		skip = skipLevels;
	}

	// ------------------------------------------------------------------------
	/**
	 * Weighted synthesis of one filter, reading the weights from signals[3].
	 * 
	 * @param signals   are the lists of arrays to process the data from (target,
	 *                  source, -, weights)
	 * @param length    is the number of successive values to process
	 * @param step      is the number of values to skip
	 * @param filter    is the filter to use
	 * @param seperator is the offset used for the output and the weights
	 * @return the filtered array
	 */
	public double[] apply(double[][] signals, int length, int step, int filter, int seperator) {
		// Output and weights share the same offset, so each output position is weighted by the
		// value at the same relative index.
		int offset = filterOffset();
		// Input is read from the half of the signal that belongs to this filter.
		int first = seperator + signalOffset(length, filter) * step;
		weighted(signals[1], signals[0], signals[3], length, step, filter, first, seperator, seperator, offset);
		return signals[0];
	}

	/**
	 * Cumulates the maximum of the absolute values of the current output and the
	 * input, without using the coefficient values.
	 */
	protected void cumulate(double[] input, double[] output, int length, int step, int filter, int inX, int outX,
			int offset) {
		int i, c, yj, xj;
		// Only the number of taps is used: each input value spreads its magnitude to every output
		// position it would touch. The output is overwritten with the maximum, so it must be
		// initialised first.
		for (i = 0; i < length / 2; ++i) {
			yj = i * step + inX;
			for (c = 0; c < coefficients[filter].length; ++c) {
				xj = index(2 * i - c + offset, length) * step + outX;
				output[xj] = Math.max(Math.abs(output[xj]), Math.abs(input[yj]));
			}
		}
	}

	/**
	 * Synthesizes the input into the output, each contribution multiplied by the
	 * weight at the output position.
	 * 
	 * @param input   is the source array
	 * @param output  is the target array
	 * @param weights is the array of weights
	 * @param length  is the number of successive output values
	 * @param step    is the number of values to skip
	 * @param filter  is the filter to use
	 * @param inX     is the input offset
	 * @param outX    is the output offset
	 * @param wX      is the weights offset
	 * @param offset  is the filter offset
	 */
	protected void weighted(double[] input, double[] output, double[] weights, int length, int step, int filter,
			int inX, int outX, int wX, int offset) {
		int yj, xj, wj;

		for (int i = 0; i < length / 2; ++i) {
			yj = i * step + inX;
			for (int c = 0; c < coefficients[filter].length; ++c) {
				// The weight index is taken before outX is added, so output and weights share a
				// layout but not a base offset.
				xj = index(2 * i - c + offset, length) * step;
				wj = xj + wX;
				xj += outX;
				output[xj] += input[yj] * coefficients[filter][c] * weights[wj];
			}
		}
	}

	// ------------------------------------------------------------------------
	/**
	 * Apply the filter using following mode to do it:
	 * <ul>
	 * <li>MODE_INITIALIZE_OUTPUT initialize the output values<br>
	 * <li>MODE_SYNTHESIZE synthesize the input into the output<br>
	 * <li>MODE_WEIGHTED_SYNTHESIZE synthesize the input weighted by signals[2]<br>
	 * <li>otherwise cumulate the maximum of the input
	 * </ul>
	 * The lowest bit of the mode selects the filter.
	 * 
	 * @param signals   are the arrays (output, input, weights)
	 * @param length    is the input data length
	 * @param step      is the input data step
	 * @param mode      hold a flag how to process the data
	 * @param seperator are the offsets for all arrays
	 * @return the output array
	 */
	public double[] single(double[][] signals, int length, int step, int[] seperator, int mode) {
		// Input is always read from the upper half (length/2 steps in), whichever filter bit 0
		// picks.
		int first = seperator[1] + length / 2 * step;
		int offset = filterOffset();

		// Initialisation runs before any of the three operations, so one call can clear and fill
		// the output.
		if ((mode & MODE_INITIALIZE_OUTPUT) != 0) {
			init(signals[0], 0, seperator[0], length, step);
		}
		// MODE_SYNTHESIZE wins if both synthesize flags are set. With neither, the magnitudes are
		// cumulated.
		if ((mode & MODE_SYNTHESIZE) != 0) {
			synthesize(signals[1], signals[0], length, step, mode & 1, first, seperator[0], offset);
		} else if ((mode & MODE_WEIGHTED_SYNTHESIZE) != 0) {
			weighted(signals[1], signals[0], signals[2], length, step, mode & 1, first, seperator[0],
					seperator[2], offset);
		} else {
			cumulate(signals[1], signals[0], length, step, mode & 1, first, seperator[0], offset);
		}
		return signals[0];
	}

	// ------------------------------------------------------------------------
	/**
	 * Builds the weights from the input and synthesizes the noise signal level by
	 * level.
	 * 
	 * @param signals   are the input, noise, weights arrays
	 * @param length    is the number of pixels
	 * @param dimension is the number of dimensions
	 * @param levels    is the depth to use
	 * @return the noise array
	 */
	public double[] multi(double[][] signals, int length, int dimension, int levels) {
		int depth = getDepth(length, levels);
		int[] len = lengths(dimension, length);
		int[] step = steps(dimension, length);
		// size of the weights array
		int wLen = step[dimension - 1] * length * 2;
		int shift, level, l;

		// the number of levels over all dimensions
		depth *= dimension;

		double[] input = signals[0];
		double[] noise = signals[1];
		double[] weights = signals[2];

		// A zero level100 would make weighted() divide by zero, so weighting is skipped and both
		// arrays are only initialised.
		if (level100 != 0) {
			// weights, input arrays
			double[][] input2 = { weights, input };
			int[] zero2 = { 0 };

			for (shift = 0; shift < shifts; ++shift) {
				// No synthesize flag is set, so single() cumulates. Bit 0 is always set here,
				// selecting the high-pass filter.
				int mode = ((shift == 0) ? MODE_INITIALIZE_OUTPUT : 0) | 1;
				// cumulate the wavelet coefficients into the weights
				level = Math.max(0, shifts - shift - 1);
				shift(input2, zero2, depth - shift, level, len, step, mode);

				for (l = 0; l < dimension; ++l) {
					// len is restored to the full length in every dimension before the next pass.
					len[l] = length;
				}
				// From the second shift on, the weights are both source and target, so maxima
				// build up over the shifts.
				input2[1] = weights;
			}
			// Maxima become weights in [0, 1]. Strong coefficients get small weights, so structure
			// is kept out of the noise.
			weight(weights, wLen, 1);

			// noise, input, weights arrays
			double[][] input3 = { noise, input, weights };
			// input, input, weights arrays
			double[][] input4 = { input, input, weights };
			// Noise and input start at 0; weights are read from the second half of their array.
			int[] zero3 = { 0, 0, wLen / 2 };
			int[] offsets4 = { 0, 2 };
			// Noise must be initialised because synthesis only adds into it.
			init(noise, 0, 0, step[dimension - 1] * length, 1);

			// synthesize one level into the noise tile, plain for the skipped
			// levels, weighted for the others
			for (shift = 0; shift < depth - shifts; ++shift) {
				// The first "skip" levels are synthesized plainly, the rest weighted. Bit 0 is set
				// only on the first pass.
				int mode = ((shift == 0) ? 1 : 0) | ((shift < skip) ? MODE_SYNTHESIZE
						: MODE_WEIGHTED_SYNTHESIZE);
				int analyze = mode | MODE_INITIALIZE_OUTPUT;

				tile(input3, mode, dimension - 1, 0, zero3, len, step);

				shift(input4, offsets4, depth - shift, 1, len, step, analyze);

				for (l = 0; l < dimension; ++l) {
					len[l] = length;
				}
			}
		} else {
			// just initialise the weights
			init(weights, 0, 0, wLen, 1);
			init(noise, 0, 0, step[dimension - 1] * length, 1);
		}
		// Toggles entries 0 and 1 of signals before returning the noise array.
		toggle(signals, 0, 1);
		return noise;
	}

	// ------------------------------------------------------------------------
	/**
	 * Calculates the weight of a value.
	 * 
	 * @param value is the coefficient to weight
	 * @return the weight, between 0.0 and 1.0
	 */
	protected double weighted(double value) {
		// |value| is scaled by level100 and clamped to [0, 1]. E.g. level100 128: 0 gives 1.0, 64
		// gives 0.5, 128 or more gives 0.0.
		return (1.0 - Math.min(Math.max(Math.abs(value) / level100, 0), 1));
	}

	// ------------------------------------------------------------------------
	/**
	 * Replaces the values by their weights.
	 * 
	 * @param values is the array to weight
	 * @param length is the number of values
	 * @param step   is the jump in the array
	 */
	protected void weight(double[] values, int length, int step) {
		// Works in place. (length - 1) * step must lie inside values.
		for (int position = length - 1; position >= 0; --position) {
			values[position * step] = weighted(values[position * step]);
		}
	}
}

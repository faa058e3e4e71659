package e3d.wavelet;

/**
 * Discrete wavelet transform analyzer. In a multi-scale decomposition, the
 * signals are copied back and forth between the buffers at each level.
 */
public class DWTAnalyzer extends DWTFilter {
	public static final int MODE_DONT_COPY_INPUT_TO_OUTPUT = 0;
	public static final int MODE_COPY_INPUT_TO_OUTPUT = 1;

	public DWTAnalyzer() {
	}

	public DWTAnalyzer(DWTAnalyzer flt) {
		this.set(flt);
	}

	public DWTAnalyzer(double[] low, double[] high) {
		this.set(low, high);
	}

	@Override
	public double[] apply(double[][] signals, int length, int step, int filter, int[] offsets) {
		int filterOffset = this.filterOffset();
		// Each filter's output starts at its own offset from signalOffset, scaled by step and
		// added to the base offset of signals[1].
		int outputOffset = this.signalOffset(length, filter) * step + offsets[1];
		this.analyze(signals[0], signals[1], length, step, filter, offsets[0], outputOffset, filterOffset);
		return signals[1];
	}

	protected void analyze(double[] input, double[] output, int inputLength, int step, int filter, int inputOffset,
			int outputOffset, int filterOffset) {
		// Results are added to output, so it must be initialized first. Each output uses the
		// filter window starting at input 2 * yi - filterOffset, giving inputLength / 2 values
		// rounded down, e.g. 4 for a length of 8.
		for (int yi = 0, i = outputOffset; yi < inputLength / 2; yi++, i += step) {
			for (int ci = 0; ci < this.coefficients[filter].length; ci++) {
				int j = this.index(2 * yi + ci - filterOffset, inputLength) * step + inputOffset;
				output[i] += input[j] * this.coefficients[filter][ci];
			}
		}
	}

	/**
	 * Applies the low and high pass filters once. The result is always
	 * written to signals[1].
	 *
	 * @param signals
	 * @param length
	 * @param step
	 * @param offsets
	 * @param mode
	 *            either MODE_DONT_COPY_INPUT_TO_OUTPUT, or
	 *            MODE_COPY_INPUT_TO_OUTPUT.
	 * @return signals[1] containing the result of the transform.
	 */
	@Override
	public double[] single(double[][] signals, int length, int step, int[] offsets, int mode) {
		// init must run before both apply calls because analyze() accumulates into signals[1].
		int highOffset = this.signalOffset(length, FILTER_HIGH) * step;

		// init result
		this.init(signals[1], 0, offsets[1], length, step);// always on
															// signals[1]
		this.apply(signals, length, step, FILTER_LOW, offsets);
		this.apply(signals, length, step, FILTER_HIGH, offsets);

		// copy the high-pass half between the signals
		if ((mode & MODE_COPY_INPUT_TO_OUTPUT) != 0) {
			// Only bit 0 of mode is tested, so any odd mode performs this copy.
			this.copy(signals[1], signals[0], offsets[1] + highOffset, offsets[0] + highOffset, length / 2, step);
		}

		return signals[1];// the result
	}

	@Override
	public double[] multi(double[][] signals, int diameter, int dimensions, int depth) {
		depth = this.getDepth(diameter, depth);
		// There is one pass per dimension per depth level, and every pass swaps the two buffers.
		// The array that ends up holding the output is therefore chosen up front from the parity,
		// e.g. depth 2 over 3 dimensions is 6 passes and ends in signals[0].
		int levels = depth * dimensions;
		// we start from signals[0] and go back and forth between signals[0]
		// and signals[1]
		double[] result = signals[odd(levels) ? 1 : 0];
		int[] lengths = this.lengths(dimensions, diameter);
		int[] steps = this.steps(dimensions, diameter);
		int[] offsets = new int[signals.length];

		// for all levels
		for (int level = 0; level < levels; depth--) {
			// for all dimenstions
			for (int dimension = 0; dimension < dimensions; dimension++, level++) {
				// tile wavelets in the direction of dimension
				this.tile(signals, signals[0] == result ? MODE_COPY_INPUT_TO_OUTPUT : MODE_DONT_COPY_INPUT_TO_OUTPUT, dimensions - 1, dimension, offsets, lengths, steps);

				// swap input and output buffers
				this.toggle(signals, 0, 1);

				// next iteration, the length will be half
				lengths[dimension] /= 2;
			}
		}

		return result;
	}
}

/*
 * Rebuilds a signal from its wavelet levels and smooths each rebuilt step. multi doubles the
 * current dimension's length, calls tile, then runs the recursive blur from signals[0] into
 * signals[1], with signals[2] giving the weights. blur visits every element by recursing over the
 * dimensions. For each element, blurArea clips a box of the current radius to the signal bounds,
 * and sum adds up weighted neighbours, where values closer to the centre value weigh more. The
 * radius is halved after each depth level.
 */
package e3d.wavelet;

/**
 * Wavelet synthesizer that blurs each reconstructed level with a weighted
 * average of the neighbouring values that are close in value.
 */
public class DWTBlurSynthesizer extends DWTSynthesizer {
	/**
	 * Neighbours that differ by delta or more get weight 0; a delta of zero or less turns blurring
	 * off.
	 */
	protected double delta;
	/**
	 * Half-width of the neighbourhood box in elements, per dimension; zero or less turns blurring
	 * off.
	 */
	protected int radius;

	// ///////////////////////////////// CONSTRUCTION
	public DWTBlurSynthesizer() {
	}

	public DWTBlurSynthesizer(DWTBlurSynthesizer dwtFilter) {
		this.set(dwtFilter);
	}

	public DWTBlurSynthesizer(double[] low, double[] high, double maxDelta, int blurRadius) {
		this.set(low, high);
		this.setMaxDelta(maxDelta);
		this.setBlurRadius(blurRadius);
	}

	public void set(DWTBlurSynthesizer dwtFilter) {
		super.set(dwtFilter);
		this.setMaxDelta(dwtFilter.delta);
		this.setBlurRadius(dwtFilter.radius);
	}

	public void setMaxDelta(double maxDelta) {
		this.delta = maxDelta;
	}

	public void setBlurRadius(int blurRadius) {
		this.radius = blurRadius;
	}

	// ///////////////////////////////// MULTI
	@Override
	public double[] multi(double[][] signals, int diameter, int dimensions, int depth) {
		int level, dimension;

		depth = this.getDepth(diameter, depth);
		int levels = depth * dimensions;
		double[] signal = signals[0];
		// Lengths start at the coarsest size and double before each step, e.g. diameter 64 with
		// depth 3 starts at 8, then 16, 32, 64.
		int[] lengths = this.lengths(dimensions, diameter >> depth);
		int[] steps = this.steps(dimensions, diameter);
		int[] offsets = new int[signals.length];
		int[] elementCoordinates = new int[dimensions];
		int signalOffset;
		int weightOffset;
		this.toggle(signals, 0, 1);

		int rad = this.radius;
		// level advances in the inner loop; each pass over all dimensions is one depth level,
		// after which rad halves, e.g. 8, 4, 2, 1, then 0, which stops blurring.
		for (level = 0; level < levels; depth--) {
			// Dimensions go in the reverse order of the analyzer's decomposition.
			for (dimension = dimensions - 1; dimension >= 0; dimension--, level++) {
				// the length doubles at each synthesis step
				lengths[dimension] *= 2;

				// tile wavelets in the direction of dimension
				this.tile(signals, signals[1] != signal ? 1 : 0, dimensions - 1, dimension, offsets, lengths, steps);

				// start with coordinates 0
				for (int i = 0; i < dimensions; i++) {
					elementCoordinates[i] = 0;
				}

				signalOffset = 0;
				weightOffset = this.shiftOffset(dimension, lengths, steps) + 0;

				// signals array, level-1 -> level
				this.blur(signals[0], signals[1], signals[2], dimensions, dimensions - 1, 0, weightOffset,
						elementCoordinates, lengths, steps, rad);
			}

			rad /= 2;
		}

		// restore signals
		this.toggle(signals, 0, 1);

		return signals[0];
	}

	// ///////////////////////////////// BLUR
	public void denoise(double[] signal, double[] noise, int length, int step) {
		// Subtracts noise in place; k walks the strided positions of a single line.
		for (int i = 0, k = 0; i < length; i++, k += step) {
			signal[k] -= noise[k];
		}
	}

	public void blur(double[] input, double[] output, double[] weight, int dimensions, int[] lengths, int[] steps) {
		int[] elem = new int[dimensions];
		this.blur(input, output, weight, dimensions, dimensions - 1, 0, 0, elem, lengths, steps, this.radius);
	}

	protected void blur(double[] input, double[] output, double[] weight, int dimensions, int dimension,
			int signalOffset, int weightOffset, int[] elementCooridinates, int[] lengths, int[] steps, int radius) {
		if (dimension >= 0) {
			// signalOffset accumulates coordinate × step over all dimensions, so each leaf call
			// reaches exactly one element.
			for (elementCooridinates[dimension] = 0; elementCooridinates[dimension] < lengths[dimension]; elementCooridinates[dimension]++) {
				this.blur(input, output, weight, dimensions, dimension - 1, signalOffset, weightOffset,
						elementCooridinates, lengths, steps, radius);

				// every iteration is for a different signalOffset. The
				// weightOffset is the same for all since the
				// coordinate in depth is the same for all
				signalOffset += steps[dimension];
			}
		} else {
			// With blurring off the value is copied unchanged, so output still holds every
			// element.
			if (this.delta <= 0 || radius <= 0) {
				output[signalOffset] = input[signalOffset];
			} else {
				double[] w = new double[1];
				double[] v = new double[1];
				int[] lenLocal = new int[dimensions];
				int offsetLocal = this.blurArea(dimensions, elementCooridinates, lengths, steps, radius, signalOffset,
						lenLocal);
				this.sum(input, input[signalOffset], dimensions - 1, offsetLocal, lenLocal, steps, w, v);

				if (w[0] == 0) {
					output[signalOffset] = input[signalOffset];
				} else {
					// the larger the weight, the more of the original value is
					// kept
					double wgt = weight[weightOffset] * weight[weightOffset];
					output[signalOffset] = wgt * input[signalOffset] + (1 - wgt) * v[0] / w[0];
				}
			}
		}
	}

	protected int blurArea(int dimensions, int[] coordinates, int[] lengths, int[] steps, int radius, int offset, int[] area) {
		for (int d = 0; d < dimensions; d++) {
			// Example: radius 2, coordinate 1, length 10 gives start -1 and an area of 2 + 1 + 1 =
			// 4 elements, at coordinates 0 to 3.
			int start = -Math.min(radius, coordinates[d]);
			offset += start * steps[d];
			area[d] = Math.min(radius, lengths[d] - coordinates[d] - 1) - start + 1;
		}

		return offset;
	}

	protected void sum(double[] signal, double value, int dimension, int offset, int[] lengths, int[] steps,
			double[] cumulatedWeight, double[] weightedSum) {
		if (dimension >= 0) {
			for (int i = 0; i < lengths[dimension]; i++) {
				this.sum(signal, value, dimension - 1, offset, lengths, steps, cumulatedWeight, weightedSum);
				offset += steps[dimension];
			}
		} else {
			// The centre element is in the area and gets weight 1. Example with delta 10: a
			// difference of 4 gives 0.6, and a difference of 10 or more gives 0.
			double weight = this.weighted(value - signal[offset]);
			cumulatedWeight[0] += weight;
			weightedSum[0] += signal[offset] * weight;
		}
	}

	protected double weighted(double value) {
		// weight value between 0 (most distant) and 1 (closest)
		return 1 - Math.min(Math.max(Math.abs(value) / this.delta, 0), 1);
	}
}

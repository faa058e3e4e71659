/*
 * Blurs by depth of field: each source pixel is spread over a square of nearby pixels with
 * Gaussian weights. The square's radius grows with how far the pixel's normalised depth lies from
 * the focal distance. Weighted channel sums and weight totals collect in per-pixel accumulators,
 * and a second pass divides each sum by its total. Gaussian weights are precomputed per integer
 * radius and squared offset. The xyz buffer must be indexed [x][y][coordinate] and match the image
 * size.
 */
package e3d.visualization.image.filter;

import e3d.euclidean.E3DVector;
import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DColor;

public class FocusDepthFilter extends E3DImageFilter {
	
	private static final double ATANMAX = 4;
	/**
	 * atan(dist * ATANMAX) / ATANX maps a depth difference of 0 to 0 and 1 to 1, rising steeply
	 * near 0, so small focus errors already blur noticeably.
	 */
	private static final double ATANX = Math.atan(ATANMAX);
	private static final int MAX_BLUR_RADIUS = 50;
	private static final double WEIGHTS[][] = new double[MAX_BLUR_RADIUS + 1][];
	static {
		// Row r of the table has 2r² + 1 entries, which covers the square's corners where dx = dy
		// = r. Its standard deviation is r / 3.
		for (int radius = 0; radius <= MAX_BLUR_RADIUS; radius++) {
			double variance = Math.pow((double)radius / 3, 2);
			int maxSquareDist = 2 * (radius * radius);
			WEIGHTS[radius] = new double[maxSquareDist + 1];
			// Each weight is the 2D Gaussian value times this extra factor. Output is divided by
			// sums that mix contributions of different radii, so the factor sets how strongly wide
			// and narrow blurs weigh against each other.
			double factor = Math.sqrt(1 / (Math.PI * 2 * variance));
			for (int squareDist = 0; squareDist <= maxSquareDist; squareDist++) {
				double gauss = 1 / (Math.PI * 2 * variance) * Math.exp(-(double)(squareDist) / (2 * variance));
				WEIGHTS[radius][squareDist] = gauss * factor;
			}
		}
	}
	
	private final double maxBlurRadius;
	private final double focalDistance;
	private final E3DVector viewPos;
	private final float[][][] xyzBuffer;
	private final double dMin;
	private final double dMax;
	
	public FocusDepthFilter(double focalDistance, double maxBlurRadius, E3DVector viewPos, float[][][] xyzBuffer, double dMin, double dMax) {
		this.focalDistance = focalDistance;
		this.maxBlurRadius = maxBlurRadius;
		this.viewPos = viewPos;
		this.xyzBuffer = xyzBuffer;
		this.dMin = dMin;
		this.dMax = dMax;
	}
	
	public double getMaxBlurRadius() {
		return maxBlurRadius;
	}
	
	public double getFocalDistance() {
		return focalDistance;
	}
	
	@Override
	public void filter(E3DImage source, E3DImage target) throws InterruptedException {
		if (TaskUtils.isInterrupted()) throw new InterruptedException();
		
		if (source.getWidth() != target.getWidth() || source.getHeight() != target.getHeight()) {
			throw new RuntimeException("Source and target image must have the same size!");
		}
		if (xyzBuffer == null || source.getWidth() != xyzBuffer.length || source.getHeight() != xyzBuffer[0].length) {
			throw new RuntimeException("A xyz-buffer of the same size as the given image has to be set");
		}
		
		for (ProgressListener listener : progressListeners) 
			listener.init(source.getHeight(), name());
		for (ProgressListener listener : progressListeners) 
			listener.done(0, "Start filtering");
		
		// Accumulators are indexed [y][x], unlike the xyz buffer, which is indexed [x][y].
		double[][] reds = new double[source.getHeight()][source.getWidth()];
		double[][] greens = new double[source.getHeight()][source.getWidth()];
		double[][] blues = new double[source.getHeight()][source.getWidth()];
		double[][] alphas = new double[source.getHeight()][source.getWidth()];
		double[][] weights = new double[source.getHeight()][source.getWidth()];
		
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				int color = source.getRGB(x, y);
				double alpha = E3DColor.alpha(color);
				double red = E3DColor.red(color);
				double green = E3DColor.green(color);
				double blue = E3DColor.blue(color);
				// Each pixel scatters its colour onto its neighbours rather than gathering from
				// them, so a wide blur spreads a pixel outward even next to sharp pixels.
				blur(red, green, blue, alpha, x, y, reds, greens, blues, alphas, weights);
			}
			if (TaskUtils.isInterrupted()) throw new InterruptedException();
			for (ProgressListener listener : progressListeners) 
				listener.done(y, "filtering");
		}
		// Each pixel's own contribution at offset zero adds to its weight total. Progress is not
		// reported during this pass, and interruption is not checked.
		for (int y = 0; y < target.getHeight(); y++) {
			for (int x = 0; x < target.getWidth(); x++) {
				int color = E3DColor.rgb((int)(reds[y][x] / weights[y][x]), (int)(greens[y][x] / weights[y][x]), (int)(blues[y][x] / weights[y][x]), (int)(alphas[y][x] / weights[y][x]));
				target.setRGB(x, y, color);
			}
		}
		for (ProgressListener listener : progressListeners) 
			listener.done(listener.steps(), "Filtering complete");
		for (ProgressListener listener : progressListeners) 
			listener.finish();
	}

	@Override
	public int filter(int color) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isChanging() {
		if (maxBlurRadius > 0) return true;
		return false;
	}
	
	private void blur(double red, double green, double blue, double alpha, int x, int y, 
			double[][] reds, double[][] greens, double[][] blues, double[][] alphas, double[][] weights) {
		// The radius is truncated to a whole range, so 3.7 gives a 7x7 square.
		double radius = radius(x, y);
		int range = (int)(radius);
		for (int dy = -range; dy <= range; dy++) {
			// Neighbours outside the image are skipped, so edge pixels get fewer contributions,
			// and the division by total weight makes up for that.
			if (y + dy < 0 || y + dy >= reds.length) continue;
			for (int dx = -range; dx <= range; dx++) {
				if (x + dx < 0 || x + dx >= reds[y + dy].length) continue;
				double weight = WEIGHTS[range][dx * dx + dy * dy];
				reds[y + dy][x + dx] += red * weight;
				greens[y + dy][x + dx] += green * weight;
				blues[y + dy][x + dx] += blue * weight;
				alphas[y + dy][x + dx] += alpha * weight;
				weights[y + dy][x + dx] += weight;
			}
		}
	}
	
	private double radius(int x, int y) {
		// Points with infinite z get the largest blur of maxBlurRadius + 1, capped at 50.
		if (Float.isInfinite(xyzBuffer[x][y][2])) {
			return Math.min(MAX_BLUR_RADIUS, maxBlurRadius + 1);
		}
		double z = (viewPos.dist(xyzBuffer[x][y][0], xyzBuffer[x][y][1], xyzBuffer[x][y][2]) - dMin) / (dMax - dMin);
		double dist = Math.abs(z - focalDistance);
		// For example, with dMin 0, dMax 10, distance 5 and focal distance 0.2, z = 0.5 and dist =
		// 0.3. Then atan(1.2) / atan(4) ≈ 0.66, and with maxBlurRadius 10 the radius is 7.6, so
		// the range is 7. A point exactly in focus still gets radius 1.
		return Math.min(MAX_BLUR_RADIUS, Math.atan(dist * ATANMAX) / ATANX * maxBlurRadius + 1); 
	}

	@Override
	public String name() {
		return "INTRODUCING DEPTH OF FOCUS";
	}
}

/*
 * Tints and brightens each pixel according to how far its 3D point is from the view position. That
 * distance, taken from an xyz buffer indexed [x][y][coordinate], is normalised so that dMin gives
 * 0 and dMax gives 1, then clamped. The white shift adds a brightness offset that grows with
 * depth, and the blue shift multiplies each channel by a factor that follows the shift colour's
 * channels. Alpha is passed through unchanged.
 */
package e3d.visualization.image.filter;

import e3d.euclidean.E3DVector;
import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DColor;

public class ColorShiftFilter extends E3DImageFilter {
	
	private final int blueShiftColor;
	private final double blueShift;
	private final double whiteShift;
	private final E3DVector viewPos;
	private final float[][][] xyzBuffer;
	private final double dMin;
	private final double dMax;
	
	public ColorShiftFilter(int blueShiftColor, double blueShift, double whiteShift, E3DVector viewPos, float[][][] xyzBuffer, double dMin, double dMax) {
		this.blueShiftColor = blueShiftColor;
		this.blueShift = blueShift;
		this.whiteShift = whiteShift;
		this.viewPos = viewPos;
		this.xyzBuffer = xyzBuffer;
		this.dMin = dMin;
		this.dMax = dMax;
	}
	
	@Override
	public void filter(E3DImage source, E3DImage target) throws InterruptedException {
		if (TaskUtils.isInterrupted()) throw new InterruptedException();
		
		if (source.getWidth() != target.getWidth() || source.getHeight() != target.getHeight()) {
			throw new RuntimeException("Source and target image must have the same size!");
		}
		// The buffer is indexed by x first, and only the height of its first column is checked
		// against the image.
		if (xyzBuffer == null || source.getWidth() != xyzBuffer.length || source.getHeight() != xyzBuffer[0].length) {
			throw new RuntimeException("A xyz-buffer of the same size as the given image has to be set");
		}
		
		for (ProgressListener listener : progressListeners) 
			listener.init(source.getHeight(), name());
		for (ProgressListener listener : progressListeners) 
			listener.done(0, "Start filtering");
		
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				double z = (viewPos.dist(xyzBuffer[x][y][0], xyzBuffer[x][y][1], xyzBuffer[x][y][2]) - dMin) / (dMax - dMin);
				int color = source.getRGB(x, y);
				// Depth is clamped to the range 0 to 1, so points nearer than dMin or farther than
				// dMax get no shift or the full shift.
				double d = Math.max(0, Math.min(1, z));
				double w = whiteShift * d;
				double r = blueShift * d * E3DColor.red(blueShiftColor)/255;
				double g = blueShift * d * E3DColor.green(blueShiftColor)/255;
				double b = blueShift * d * E3DColor.blue(blueShiftColor)/255;
				// For example, at d = 0.5 with whiteShift 0.4, blueShift 1 and a pure blue shift
				// colour, offset = 51, the blue factor is 1.5 and the red factor is 1. A pixel
				// with red 100 and blue 100 then becomes red 151 and blue (100 + 51) * 1.5 = 226.
				int offset = (int)(w * 255);
				// Only the upper limit of 255 is enforced, because both the offset and the factors
				// are zero or more for non-negative shifts.
				target.setRGB(x, y, 
						E3DColor.rgb(
							Math.min(255, (int)((E3DColor.red(color) + offset) * (1 + r))), 
							Math.min(255, (int)((E3DColor.green(color) + offset) * (1 + g))), 
							Math.min(255, (int)((E3DColor.blue(color) + offset) * (1 + b))), 
							E3DColor.alpha(color)));
			}
			if (TaskUtils.isInterrupted()) throw new InterruptedException();
			for (ProgressListener listener : progressListeners) 
				listener.done(y, "filtering");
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
		// With both shifts at zero, the offset is 0 and every factor is 1, so pixels come out
		// unchanged.
		if (blueShift == 0 && whiteShift == 0) return false;
		return true;
	}
	
	@Override
	public String name() {
		return "BLUE-SHIFT AND FOG";
	}

}

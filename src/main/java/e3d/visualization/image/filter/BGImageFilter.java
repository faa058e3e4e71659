/*
 * Composites a rendered image with a background image that is scaled and aligned to the output.
 * Each output pixel needs its position to find the background pixel under it, so the whole-image
 * pass is overridden and the single-colour filter is unsupported. The pass checks for interruption
 * and reports progress once per row.
 */
package e3d.visualization.image.filter;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DColor;

public class BGImageFilter extends E3DImageFilter {
	protected final E3DImage bgImage;
	protected final double scale;
	protected final HorizontalAlignment horizontalAlignment;
	protected final VerticalAlignment verticalAlignment;
	
	public BGImageFilter(E3DImage bgImage, double scale, HorizontalAlignment hAlign, VerticalAlignment vAlign) {
		this.bgImage = bgImage;
		this.scale = scale;
		this.horizontalAlignment = hAlign;
		this.verticalAlignment = vAlign;
	}

	public void filter(E3DImage source, E3DImage target) throws InterruptedException {
		if (TaskUtils.isInterrupted()) throw new InterruptedException();
		if (source.getWidth() != target.getWidth() || source.getHeight() != target.getHeight()) {
			throw new RuntimeException("Source and target image must have the same size!");
		}
		for (ProgressListener listener : progressListeners) 
			listener.init(source.getHeight(), name());
		for (ProgressListener listener : progressListeners) 
			listener.done(0, "Start filtering");
		
		// A scale of zero or less means fit: the larger size ratio is taken, so the scaled
		// background covers the output both ways. For example, a source of 800x600 and a
		// background of 400x400 give s = max(2, 1.5) = 2, and the background spans 800x800.
		double s = (scale > 0) ?
				scale :
				Math.max((double)source.getWidth() / bgImage.getWidth(), (double)source.getHeight() / bgImage.getHeight());
		//Offset by which the background image is shifted within the 2D-rendering window to screen
		int xOffset, yOffset;
		switch (horizontalAlignment) {
		case LEFT:
			xOffset = 0;
			break;
		case CENTER:
			// This centres the background on the output. With s = 2, source width 800 and
			// background width 500, xOffset = 250 - 200 = 50, and output column 400 maps to 400/2
			// + 50 = 250, the background's centre.
			xOffset = bgImage.getWidth() / 2 - (int)(source.getWidth() / 2 / s);
			break;
		case RIGHT:
			// The offset is chosen so the last output column lands on the last background column:
			// for x = width - 1, x2 = (int)((width - 1) / s) + xOffset = bgWidth - 1.
			xOffset = bgImage.getWidth() - 1 - (int)((source.getWidth() -1) / s);
			break;
		default:
			xOffset = 0;
		}
		switch (verticalAlignment) {
		case TOP:
			yOffset = 0;
			break;
		case MIDDLE:
			yOffset = bgImage.getHeight() / 2 - (int)(source.getHeight() / 2 / s);
			break;
		case BOTTOM:
			yOffset = bgImage.getHeight() -1 - (int)((source.getHeight() - 1) / s);
			break;
		default:
			yOffset = 0;
		}
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				int fg = source.getRGB(x, y);
				int bg;
				// Output coordinates are divided by the scale, truncated and then shifted by the
				// alignment offset, so each background pixel covers about s by s output pixels.
				int x2 = (int)(x / s) + xOffset;
				int y2 = (int)(y / s) + yOffset;
				// pixels outside the background image are left unchanged
				if (y2 >= 0 && y2 < bgImage.getHeight() && x2 >= 0 && x2 < bgImage.getWidth()) {
					bg = bgImage.getRGB(x2, y2);
					// When target differs from source, target pixels outside the background receive
					// the source colour.
					target.setRGB(x,  y, E3DColor.overlay(fg, bg));
				} else {
					target.setRGB(x, y, fg);
				}
			}
			// Interruption is checked after each row, so an interrupted pass leaves the target
			// partly written.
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
		if (bgImage != null) return true;
		return false;
	}

	@Override
	public String name() {
		return "SETTING BACKGROUND IMAGE";
	}

	public enum HorizontalAlignment {
		LEFT, CENTER, RIGHT
	}
	
	public enum VerticalAlignment {
		TOP, MIDDLE, BOTTOM
	}
}

/*
 * Base for image filters. The default whole-image pass feeds each source pixel through the
 * single-colour filter and writes the result to the target at the same position. It goes row by
 * row, checks for interruption after each row and reports progress to the registered listeners.
 * Subclasses that need a pixel's neighbours or position override the two-image pass. The listener
 * list is copy-on-write, so adding or removing a listener during a pass does not disturb the loops
 * over it.
 */
package e3d.visualization.image.filter;

import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.image.E3DImage;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class E3DImageFilter {
	
	protected final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	
	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}
	
	public void removeProgressListener(ProgressListener listener) {
		progressListeners.remove(listener);
	}
	
	public void filter(E3DImage image) throws InterruptedException {
		// Filtering in place works with the default pass because each pixel is read just before it
		// is written and no other pixel is read.
		filter(image, image);
	}
	
	public void filter(E3DImage source, E3DImage target) throws InterruptedException {
		if (TaskUtils.isInterrupted()) throw new InterruptedException();
		if (source.getWidth() != target.getWidth() || source.getHeight() != target.getHeight()) {
			throw new RuntimeException("Source and target image must have the same size!");
		}
		// Each listener is told there are as many steps as rows, then gets step 0, then each
		// finished row index, and finally its own step count.
		for (ProgressListener listener : progressListeners) 
			listener.init(source.getHeight(), name());
		for (ProgressListener listener : progressListeners) 
			listener.done(0, "Start filtering");
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				target.setRGB(x, y, filter(source.getRGB(x, y)));
			}
			// Interruption is checked between rows, so an interrupted pass leaves the target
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
	
	public abstract int filter(int color);
	public abstract boolean isChanging();
	public String name() {
		return "FILTERING";
	}
	
}

/*
 * Implements ProgressListener by painting a translucent progress panel over a ScrollableImage. The
 * panel holds the main task, the current sub-task and a bar with a percentage, is centred
 * vertically in the visible area shifted by yOffset, and is scaled by scaleFactor. init, done and
 * finish update the shared fields, and the paint listener reads them. done queues at most one
 * redraw on the UI thread at a time. The panel is drawn only while currentStep is at least 0 and
 * steps is positive, so init and finish hide it.
 */
package e3d.gui.images;

import e3d.utils.ProgressListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ImageProgress implements ProgressListener {

	protected final ScrollableImage scrollableImage;
	protected final Color bgColor;
	protected final Color fgColor;
	protected final Font taskFont;
	protected final Font currentTaskFont;
	protected final Font currentPercentFont;
	protected final ControlListener canvasControlListener;
	protected final ControlListener scrollControlListener;
	protected final PaintListener paintListener;
	/**
	 * -1 means no step reported yet, which keeps the panel hidden.
	 */
	protected int currentStep = -1;
	protected int steps = 100;
	protected String task = "";
	protected String currentTask = "";
	/**
	 * True while no redraw is queued; volatile because done and the queued task run on different
	 * threads.
	 */
	protected volatile boolean redraw = true;

	public ImageProgress(final ScrollableImage scrollableImage, final int yOffset, final double scaleFactor) {
		super();
		this.scrollableImage = scrollableImage;
		Display display = scrollableImage.getCanvas().getDisplay();
		fgColor = new Color(display, 255, 255, 255);
		bgColor = new Color(display, 0, 0, 0);
		taskFont = new Font(display, new FontData("Arial", (int)(20*scaleFactor), SWT.NORMAL));
		currentTaskFont = new Font(display, new FontData("Arial", (int)(16*scaleFactor), SWT.NORMAL));
		currentPercentFont = new Font(display, new FontData("Arial", (int)(16*scaleFactor), SWT.BOLD));
		canvasControlListener = new ControlListener() {

			@Override
			public void controlResized(ControlEvent event) {
			}

			@Override
			public void controlMoved(ControlEvent event) {
				// The panel is placed from the scroll origin, so moving the canvas requires a
				// repaint.
				scrollableImage.getCanvas().redraw();
			}

		};
		scrollControlListener = new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent event) {
				scrollableImage.getCanvas().redraw();
			}
			
			@Override
			public void controlMoved(ControlEvent event) {
			}
			
		};
		
		paintListener = new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent event) {
				if ((currentStep >= 0) && (steps > 0)) {
					Rectangle area = scrollableImage.getScroll().getClientArea();
					Point origin = scrollableImage.getScroll().getOrigin();
					// Integer percentage, truncated: step 37 of 200 gives 3700/200 = 18, shown as
					// 18%.
					String percentText = Math.max(0, (100*currentStep/steps))+"%";
					int x = origin.x + 25;
					int y = origin.y + area.height/2 - 10 + yOffset;
					// The bar spans the visible width less 25 pixels on each side, and p is its
					// filled part: w=500 at step 37 of 200 gives 92.
					int w = area.width - 50;
					int h = (int)(20*scaleFactor);
					int p = w*currentStep/steps;
					event.gc.setAlpha(127);
					event.gc.setForeground(bgColor);
					event.gc.setBackground(bgColor);
					// A dark backdrop behind the title above the bar, the bar itself and the
					// sub-task below it.
					event.gc.fillRectangle(origin.x+15, y-(int)(35*scaleFactor), area.width-30, h+(int)(65*scaleFactor));
					event.gc.setAlpha(161);
					event.gc.setForeground(fgColor);
					event.gc.setBackground(fgColor);
					event.gc.setFont(taskFont);
					event.gc.drawText(task, x, y-(int)(30*scaleFactor), true);
					event.gc.setFont(currentTaskFont);
					event.gc.drawText(currentTask, x, y+(int)(20*scaleFactor), true);
					event.gc.setLineWidth(1);
					event.gc.drawRectangle(x-1, y-1, w+1, h+1);
					event.gc.fillRectangle(x, y, p, h);
					event.gc.setFont(currentPercentFont);
					Point textExtend = event.gc.textExtent(percentText, SWT.DRAW_TRANSPARENT);
					// percentage text drawn twice: translucent over the empty part, opaque over the filled part
					event.gc.setClipping(x+p, y, w-p, h);
					event.gc.drawText(percentText, x+w/2-textExtend.x/2, y+(h-textExtend.y)/2, true);
					event.gc.setAlpha(255);
					event.gc.setClipping(x, y, p, h);
					event.gc.drawText(percentText, x+w/2-textExtend.x/2, y+(h-textExtend.y)/2, true);
					// Clipping is reset so later paint listeners on the same canvas draw
					// unclipped.
					event.gc.setClipping((Rectangle)null);
				}
			}
			
		};
		
		scrollableImage.getScroll().addControlListener(scrollControlListener);
		scrollableImage.getCanvas().addControlListener(canvasControlListener);
		scrollableImage.getCanvas().addPaintListener(paintListener);
	}

	@Override
	public void init(int steps, String mainTask) {
		this.steps = steps;
		// Resetting to -1 hides the panel until the first done call for the new run.
		currentStep = -1;
		this.task = mainTask;
		this.currentTask = "";
	}

	@Override
	public void done(final int step, final String task) {
		// task is compared by reference, so equal text in a new String object still counts as a
		// change.
		if ((step != currentStep) || (task != currentTask)) {
			this.currentStep = step;
			this.currentTask = task;
			// If a redraw is already queued, only the fields are updated; the queued redraw paints
			// the latest values. asyncExec runs the repaint on the display's UI thread.
			if (redraw) {
				redraw = false;
				scrollableImage.getCanvas().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						scrollableImage.getCanvas().redraw();
						redraw = true;
					}
					
				});
			}
		}
	}

	@Override
	public int done() {
		// Clamped to 0..steps, so this returns 0 before the first step.
		return Math.max(0, Math.min(steps, currentStep));
	}

	@Override
	public int steps() {
		return steps;
	}

	@Override
	public void finish() {
		// Hides the panel at its next repaint.
		currentStep = -1;
	}

	public void dispose() {
		scrollableImage.getCanvas().removePaintListener(paintListener);
		scrollableImage.getCanvas().removeControlListener(canvasControlListener);
		scrollableImage.getScroll().removeControlListener(scrollControlListener);
		bgColor.dispose();
		fgColor.dispose();
		taskFont.dispose();
		currentTaskFont.dispose();
		currentPercentFont.dispose();
	}

}

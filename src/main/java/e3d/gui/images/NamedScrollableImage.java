/*
 * A ScrollableImage that paints a caption in its top-left corner in translucent white bold text.
 * The caption is the name, followed by the image's pixel size when an image is set. dispose frees
 * the color and font after the superclass cleanup.
 */
package e3d.gui.images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NamedScrollableImage extends ScrollableImage {
	protected final Color color;
	protected final Font font;
	String name = "";

	public NamedScrollableImage(Composite parent) {
		super(parent);
		Display display = canvas.getDisplay();
		color = new Color(display, 255, 255, 255);
		font = new Font(display, new FontData("Arial", 16, SWT.BOLD));
		
		canvas.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent event) {
				event.gc.setAlpha(127);
				event.gc.setForeground(color);
				event.gc.setFont(font);
				if (image != null) {
					// The result reads like "Depth (640x480)", using the current image's data on
					// each paint.
					event.gc.drawText(name+" ("+image.getImageData().width+"x"+image.getImageData().height+")", 10, 10, true);
				} else {
					event.gc.drawText(name, 10, 10, true);
				}
			}
			
		});
	}

	public String getName() {
		return name;
	}

	/**
	 * No redraw is requested, so the new name appears at the next paint.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void dispose() {
		super.dispose();
		font.dispose();
		color.dispose();
	}


}

package e3d.gui.images;

import e3d.visualization.image.E3DImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A scrolled canvas that paints one image scaled by the zoom factor. It owns the image it shows
 * and disposes it when another one is set.
 */
public class ScrollableImage {
	/** The name of the font used to display the error message */
	private final static String ERROR_FONT_NAME   = "Arial";
	/** The height of the font used to display the error message */
	private final static int    ERROR_FONT_HEIGHT = 16;
	/** The style of the font used to display the error message */
	private final static int    ERROR_FONT_STYLE  = SWT.BOLD;
	/** The height of one line of error text (used for line breaks) */
	private final static int    ERROR_LINE_HEIGHT = ERROR_FONT_HEIGHT + 4;
	
	/** The ScrolledComposite used for the image */
	protected final ScrolledComposite scroll;
	/** The canvas used to draw the image on */
	protected final Canvas canvas;
	/** The image displayed by the composite */
	protected Image image = null;
	/** The current zoom */
	protected double zoom = 1d;
	/** The font used to display the error message */
	protected final Font errorFont;
	/** The image displayed when an error occurs */
	protected final Image errorImage;

	//=========================================================================================================

	/**
	 * Creates a new ScrollableImage class.
	 * @param parent The parent of this composite.
	 */
	public ScrollableImage(Composite parent) {
		// scroll helds canvas as only child
		scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// canvas displays the image
		canvas = new Canvas(scroll, SWT.DOUBLE_BUFFERED);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		scroll.setContent(canvas);
		// With both expand flags set, the canvas fills the viewport when it is larger than the min
		// size, and scroll bars appear only below the min size set in setImage and setZoom.
		scroll.setExpandVertical(true);
		scroll.setExpandHorizontal(true);
		
		// create font and image for error message
		errorFont  = new Font(parent.getDisplay(),new FontData(ERROR_FONT_NAME,ERROR_FONT_HEIGHT,ERROR_FONT_STYLE));
		// This image is never drawn. It is a marker compared by identity, so setImage(errorImage)
		// makes the paint listener show the error text. setImage never disposes it; only dispose()
		// does.
		errorImage = new Image(parent.getDisplay(),1,1);
		
		// add paint listener so that we can draw the image
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The cast truncates, e.g. a width of 333 at zoom 1.5 gives 499.
				int w = (int) (getWidth()*zoom);
				int h = (int) (getHeight()*zoom);

				// draw semi-transparent frame around the image area
				e.gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				e.gc.setAlpha(127);
				e.gc.setLineWidth(1);
				e.gc.drawRectangle(0,0,w,h);
				e.gc.setAlpha(255);
				
				// Identity check first, because errorImage is non-null and must not reach
				// drawImage.
				if (image == errorImage) {
					showErrorMessage(e.gc);
				} else if (image != null) {
					// SWTError extends Error, not Exception, so it needs its own catch clause.
					try {
						// draw image
						e.gc.drawImage(image,0,0,getWidth(),getHeight(),0,0,w,h);
					} catch (Exception ex) {
						// also show error if an exception occurred
						setImage(errorImage);
						// setImage disposes the image that failed, shrinks the min size to 1x1
						// times zoom and asks for a repaint, which then takes the errorImage
						// branch.
						showErrorMessage(e.gc);
					} catch (SWTError exception) {
						setImage(errorImage);
						showErrorMessage(e.gc);
					}
				}
			}
		});
	}
	
	/**
	 * Disposed allocated resources;
	 */
	public void dispose() {
		if (image != null)
			image.dispose();
		errorFont.dispose();
		errorImage.dispose();
	}

	/**
	 * Shows a error message in the center of the client area.
	 * @param gc The GC to draw to.
	 */
	private void showErrorMessage(GC gc) {
		Rectangle area = getScroll().getClientArea();
		Point origin = getScroll().getOrigin();

		// Centre of the visible part in canvas coordinates, e.g. origin (100,50) with a 400x300
		// client area gives (300,200).
		int x = origin.x + area.width/2;
		int y = origin.y + area.height/2;

		// display error message
		String lines[] = new String[]{
				"Could not display image",
				"Most likely reason:",
				"- image is too large",
				"Image might well be ok,",
				"so please, try to save it",
				"and use some other viewer."
		};
		// make sure text is centered
		y -= (int) ((double) lines.length/2d*ERROR_LINE_HEIGHT);
		// draw each line centered at the center of the display
		for (String line : lines) {
			// y was first moved up by half the block: 6 lines * 20 / 2 = 60 px. Each line is drawn
			// 8 px above y, half the font height, so y marks its vertical middle.
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_RED));
			gc.setFont(errorFont);
			Point textExtend = gc.textExtent(line,SWT.DRAW_TRANSPARENT);
			// draw it centered
			gc.drawText(line,x-textExtend.x/2,y-8,true);
			// next line
			y += ERROR_LINE_HEIGHT;
		}
	}

	//=========================================================================================================

	/**
	 * @return The scrolled composite holding the canvas.
	 */
	public ScrolledComposite getScroll() {
		return scroll;
	}
	
	/**
	 * @return The canvas in which the image is drawn.
	 */
	public Canvas getCanvas() {
		return canvas;
	}
	
	/**
	 * @return The displayed image.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Sets the image to display.
	 * @param image The image to display.
	 */
	public void setImage(Image image) {
		// dispose of old image
		if (this.image != null &&
			this.image != errorImage)
			this.image.dispose();
		// this the new one
		this.image = image;
		// set minimum size and update image view
		scroll.setMinSize((int) (getWidth()*getZoom()),(int) (getHeight()*getZoom()));
		// redraw only queues a paint; update runs it now.
		canvas.redraw();
		canvas.update();
	}

	/**
	 * Sets the image to display.
	 * @param imageData The image data to display.
	 */
	public void setImageData(ImageData imageData) {
		// No image: getWidth and getHeight fall back to 200, so the frame stays 200x200 times
		// zoom.
		if (imageData == null) {
			setImage(null);
		} else {
			try {
				// Owned by this object from here on and disposed by the next setImage or by
				// dispose(). If creation throws, the error message is shown instead.
				Image image = new Image(canvas.getDisplay(),imageData);
				setImage(image);
			} catch (Exception e) {
				setImage(errorImage);
			} catch (SWTError e) {
				setImage(errorImage);
			}
		}
	}

	/**
	 * Sets the image to display.
	 * @param image The image to display.
	 */
	public void setE3DImage(E3DImage image) {
		if (image == null) {
			setImage(null);
		} else
			setImageData(image.getImageData());
	}
	
	/**
	 * @return The current zoom.
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * Sets the current zoom.
	 * @param zoom The zoom.
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		// The min size follows the zoom, e.g. 640x480 at zoom 0.5 gives 320x240.
		scroll.setMinSize((int) (getWidth()*getZoom()),(int) (getHeight()*getZoom()));
		canvas.redraw();
		canvas.update();
	}
	
	/**
	 * @return The width of the image that to be displayed.
	 */
	public int getWidth() {
		if (image != null) {
			return image.getBounds().width;
		} else
			return 200;
	}

	/**
	 * @return The height of the image that to be displayed.
	 */
	public int getHeight() {
		if (image != null) {
			return image.getBounds().height;
		} else
			return 200;
	}
	
}

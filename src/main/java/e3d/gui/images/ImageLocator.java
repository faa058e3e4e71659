/*
 * Shows a pixel's details and handles right-button zoom selection on a ScrollableImage's canvas.
 * Pressing any mouse button shows an info box for the pixel under the cursor, and dragging with
 * the right button also draws a square zoom selection. The mouse handlers update the shared press
 * and cursor coordinates and the active, zoom and dragged flags, then request a redraw. The paint
 * listener draws from those fields and from whatever the getters return at paint time. Releasing
 * after a right-button drag turns the selection into a 3D centre and extent for each ZoomListener;
 * dispose detaches the listeners and frees the colors and font.
 */
package e3d.gui.images;

import e3d.euclidean.E3DVector;
import e3d.utils.Getter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ImageLocator {

	protected final ScrollableImage scrollableImage;
	/**
	 * Per-pixel x, y, z coordinates indexed [i][j][component]; painting is skipped unless its
	 * first two dimensions equal the image width and height.
	 */
	final Getter<float[][][]> xyzBufferGetter;
	/**
	 * Index 0 is the minimum and index 1 the maximum distance, used only to normalize the relative
	 * distance in the info box.
	 */
	final Getter<double[]> dMinMaxGetter;
	final Getter<E3DVector> voxelSizeGetter;
	final Getter<E3DVector> viewPosGetter;
	protected final Color fgColor;
	protected final Color bgColor;
	protected final Font font;
	protected final MouseMoveListener mouseMoveListener;
	protected final MouseListener mouseButtonListener;
	protected final PaintListener paintListener;
	/**
	 * x0/y0 hold the press position and x/y the current cursor, both in canvas coordinates; all
	 * stay -1 until the first press.
	 */
	protected int x0 = -1;
	protected int y0 = -1;
	protected int x = -1;
	protected int y = -1;
	protected boolean active = false;
	protected boolean zoom = false;
	protected boolean dragged = false;
	/**
	 * Copy-on-write lets listeners be added or removed while callZoomListeners is iterating.
	 */
	protected final List<ZoomListener> listeners = new CopyOnWriteArrayList<ImageLocator.ZoomListener>();

	public ImageLocator(final ScrollableImage scrollableImage, Getter<E3DVector> voxelSizeGetter, Getter<E3DVector> viewPosGetter, Getter<float[][][]> xyzBufferGetter, Getter<double[]> dMinMaxGetter) {
		super();
		this.scrollableImage = scrollableImage;
		this.voxelSizeGetter = voxelSizeGetter;
		this.viewPosGetter = viewPosGetter;
		this.xyzBufferGetter = xyzBufferGetter;
		this.dMinMaxGetter = dMinMaxGetter;
		Display display = scrollableImage.getCanvas().getDisplay();
		fgColor = new Color(display, 255, 255, 255);
		bgColor = new Color(display, 0, 0, 0);
		font = new Font(display, new FontData("Arial", 10, SWT.NORMAL));
		
		mouseMoveListener = new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent event) {
				// Motion with no button held is ignored, so the info box only follows the cursor
				// during a press.
				if (active) {
					dragged = true;
					x = event.x;
					y = event.y;
					scrollableImage.getCanvas().redraw();
				}
			}
			
		};
		mouseButtonListener = new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				// A right click without any motion never zooms, because dragged is only set by a
				// move after the press.
				if (active && dragged && zoom) {
					callZoomListeners();
				}
				// Flags are cleared on every release, so the repaint below removes the info box
				// and selection.
				zoom = false;
				active = false;
				dragged = false;
				scrollableImage.getCanvas().redraw();
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
				// right button starts a zoom selection
				if (event.button == 3) {
					zoom = true;
				}
				active = true;
				dragged = false;
				// Setting the cursor to the press point lets a plain click show the pressed pixel
				// before any move.
				x0 = x = event.x;
				y0 = y = event.y;
				scrollableImage.getCanvas().redraw();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
			
		};
		paintListener = new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent event) {
				if (!active) {
					return;
				}
				E3DVector viewPos = viewPosGetter.get();
				float[][][] xyzBuffer = xyzBufferGetter.get();
				double[] dMinMax = dMinMaxGetter.get();
				// A buffer of another size (for example, from an earlier image) would index the
				// wrong pixels, so nothing is drawn.
				if ((xyzBuffer == null) || (xyzBuffer.length != scrollableImage.getWidth()) || (xyzBuffer[0].length != scrollableImage.getHeight())) {
					return;
				}
				double zoomFactor = scrollableImage.getZoom();
				// Canvas coordinates are divided by the zoom to get image pixels: at zoom 2, x=101
				// gives i=50.
				int i = (int)(x/zoomFactor);
				int j = (int)(y/zoomFactor);

				event.gc.setForeground(fgColor);
				event.gc.setBackground(bgColor);
				event.gc.setFont(font);
				
				if (zoom) {
					// wh is the larger axis distance plus one, used as a half-side around the
					// press point: press (100,100) and cursor (110,104) give wh=11 and a 22-pixel
					// square from 89 to 111.
					int wh = Math.max(Math.abs(x-x0)+1, Math.abs(y-y0)+1);
					event.gc.drawRectangle(x0-wh, y0-wh, wh*2, wh*2);
					// A 3x3 marker shows the press point, which is the zoom centre.
					event.gc.drawRectangle(x0-1, y0-1, 3, 3);
				}
				
				// The zoom square is still drawn when the cursor leaves the image; only the info
				// box needs a valid pixel.
				if ((i < 0) || (i >= xyzBuffer.length) || (j < 0) || (j >= xyzBuffer[0].length)) {
					return;
				}

				ImageData data = scrollableImage.getImage().getImageData();
				// getPixel returns the raw pixel value; the palette turns it into RGB for both
				// direct and indexed image data.
				RGB color = data.palette.getRGB(data.getPixel(i, j));
				double d = viewPos.dist(xyzBuffer[i][j][0], xyzBuffer[i][j][1], xyzBuffer[i][j][2]);
				String[] lines = new String[] {
						String.format("Pixel: (%d, %d)", i, j),
						String.format("Color: (r=%d, g=%d, b=%d)", color.red, color.green, color.blue),
						String.format("Coord: (%g, %g, %g)", xyzBuffer[i][j][0], xyzBuffer[i][j][1], xyzBuffer[i][j][2]),
						String.format("Abs. Dist.: %g / Rel. Dist.: %g", d, (d - dMinMax[0])/(dMinMax[1] - dMinMax[0]))
				};
				// The box width comes from the widest line, and each line is given the height of
				// the tallest one.
				Point extend = new Point(0, 0);
				for (String line : lines) {
					Point ext = event.gc.textExtent(line, SWT.DRAW_TRANSPARENT);
					extend.x = Math.max(extend.x, ext.x);
					extend.y = Math.max(extend.y, ext.y);
				}
				
				// keep the info box inside the visible area, below the cursor if it fits, else above
				Point origin = scrollableImage.getScroll().getOrigin();
				Rectangle area = scrollableImage.getScroll().getClientArea();
				// The box is centred near the cursor and clamped 5 pixels inside the visible
				// edges; if it is wider than the view, the left clamp wins.
				int xLine = Math.max(5+origin.x, Math.min(area.width+origin.x-extend.x-5, x+5-extend.x/2));
				int lineDist = 5;
				int hRect = (extend.y+lineDist)*lines.length+10;
				int yLine = (y + 20 - 5 + hRect < area.height + origin.y) ? (y + 20) : (y - hRect);
				
				// The background is drawn translucent and the text fully opaque.
				event.gc.setAlpha(193);
				event.gc.fillRectangle(xLine-5, yLine-5, extend.x+10, hRect);
				event.gc.setAlpha(255);
				for (String line : lines) {
					event.gc.drawText(line, xLine, yLine, true);
					yLine += extend.y+lineDist;
				}
			}
			
		};
		
		scrollableImage.getCanvas().addMouseMoveListener(mouseMoveListener);
		scrollableImage.getCanvas().addMouseListener(mouseButtonListener);
		scrollableImage.getCanvas().addPaintListener(paintListener);
	}

	public void addZoomListener(ZoomListener listener) {
		this.listeners.add(listener);
	}

	public void removeZoomListener(ZoomListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * The zoom centre is the pressed pixel, not the release pixel. Nothing is sent if that pixel
	 * lies outside the buffer or its z is infinite.
	 */
	private void callZoomListeners() {
		E3DVector voxelSize = voxelSizeGetter.get();
		float[][][] xyzBuffer = xyzBufferGetter.get();
		double zoom = scrollableImage.getZoom();
		int i = (int)(x/zoom);
		int j = (int)(y/zoom);
		int i0 = (int)(x0/zoom);
		int j0 = (int)(y0/zoom);
		if ((xyzBuffer == null) || (i0 < 0) || (i0 >= xyzBuffer.length) || (j0 < 0) || (j0 >= xyzBuffer[0].length) || Float.isInfinite(xyzBuffer[i0][j0][2])) {
			return;
		}
        double xm = xyzBuffer[i0][j0][0];
        double ym = xyzBuffer[i0][j0][1];
        double zm = xyzBuffer[i0][j0][2];
        // The Chebyshev pixel distance is scaled by the larger of the x and y voxel sizes: press
        // (50,50), release (54,47) and voxel size 0.5 by 0.25 give dij=4 and dxyz=2.0, used for
        // all three extents.
        double dij = Math.max(Math.abs(i-i0), Math.abs(j-j0));
        double dxyz = Math.max(voxelSize.x * dij, voxelSize.y * dij);
        for (ZoomListener listener : listeners) {
        	listener.zoom(xm, ym, zm, dxyz, dxyz, dxyz);
        }
	}

	public void dispose() {
		scrollableImage.getCanvas().removePaintListener(paintListener);
		scrollableImage.getCanvas().removeMouseMoveListener(mouseMoveListener);
		scrollableImage.getCanvas().removeMouseListener(mouseButtonListener);
		fgColor.dispose();
		bgColor.dispose();
		font.dispose();
	}

	/**
	 * Receives the selected centre point and its extent along each axis.
	 */
	public interface ZoomListener {
		
		void zoom(double x, double y, double z, double dx, double dy, double dz);
	
	}

}

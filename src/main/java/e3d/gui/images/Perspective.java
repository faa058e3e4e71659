/*
 * Paints a small cube wireframe near an edge of the image as an orientation indicator for the
 * vector held by an XYZScaleGroup. The constructor listens to every scale and text field of the
 * group, so any selection calls set. set rotates the eight corners of a cube spanning -10 to 10
 * with an E3DRotation built from the negated vector and stores them in the shared corner fields.
 * The paint listener, added by show and removed by hide, draws those corners using only x and y,
 * offset to the chosen position.
 */
package e3d.gui.images;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DRotation;
import e3d.gui.groups.scales.XYZScaleGroup;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;

public class Perspective {
	
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_BOTTOM = 2;
	protected final ScrollableImage scrollableImage;
	protected final Color color;
	final int alpha;
	protected final PaintListener paintListener;
	/**
	 * The 0 corners form the z=-10 face and the 1 corners the z=+10 face, before rotation.
	 */
	final E3DVector nw0 = new E3DVector();
	final E3DVector ne0 = new E3DVector();
	final E3DVector se0 = new E3DVector();
	final E3DVector sw0 = new E3DVector();
	final E3DVector nw1 = new E3DVector();
	final E3DVector ne1 = new E3DVector();
	final E3DVector se1 = new E3DVector();
	final E3DVector sw1 = new E3DVector();

	public Perspective(final ScrollableImage scrollableImage, final XYZScaleGroup xyzGroup, final Color color, final int position) {
		super();
		this.scrollableImage = scrollableImage;
		this.color = color;
		this.alpha = 191;
		paintListener = new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent event) {
				double zoom = scrollableImage.getZoom();
				event.gc.setAlpha(alpha);
				event.gc.setForeground(color);
				event.gc.setBackground(color);
				event.gc.setLineWidth(1);
				// POSITION_RIGHT centres the cube 25 pixels in from the right edge at half the
				// height; any other value centres it horizontally 25 pixels above the bottom. Both
				// use the zoomed image size, not the visible area.
				int w = (position == POSITION_RIGHT) ? ((int)(scrollableImage.getWidth() * zoom)-25) : ((int)(scrollableImage.getWidth() * zoom)/2);
				int h = (position == POSITION_RIGHT) ? ((int)(scrollableImage.getHeight() * zoom)/2) : ((int)(scrollableImage.getHeight() * zoom)-25);
				// The z=+10 face is outlined, the four edges joining the faces are drawn, and the
				// z=-10 face is filled, so the filled face marks one side of the cube.
				event.gc.drawPolygon(new int[] {
						(int)nw1.x + w, (int)nw1.y + h, 
						(int)ne1.x + w, (int)ne1.y + h, 
						(int)se1.x + w, (int)se1.y + h, 
						(int)sw1.x + w, (int)sw1.y + h});
				event.gc.drawLine((int)nw0.x + w, (int)nw0.y + h, (int)nw1.x + w, (int)nw1.y + h);
				event.gc.drawLine((int)ne0.x + w, (int)ne0.y + h, (int)ne1.x + w, (int)ne1.y + h);
				event.gc.drawLine((int)se0.x + w, (int)se0.y + h, (int)se1.x + w, (int)se1.y + h);
				event.gc.drawLine((int)sw0.x + w, (int)sw0.y + h, (int)sw1.x + w, (int)sw1.y + h);
				event.gc.fillPolygon(new int[] {
						(int)nw0.x + w, (int)nw0.y + h, 
						(int)ne0.x + w, (int)ne0.y + h, 
						(int)se0.x + w, (int)se0.y + h, 
						(int)sw0.x + w, (int)sw0.y + h});
			}
			
		};
		
		// Both selection and default selection (such as Enter in a text field) update the cube.
		SelectionListener bindingListener = new SelectionListener() {
			
			private void selected() {
				set(xyzGroup.getXYZ());
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selected();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				selected();
			}
		};
		
		// One scale and one text field per axis.
		for (int i = 0; i < 3; i++) {
			xyzGroup.getScale(i).addSelectionListener(bindingListener);
			xyzGroup.getText(i).addSelectionListener(bindingListener);
		}
		set(xyzGroup.getXYZ());
	}

	public void show() {
		scrollableImage.getCanvas().addPaintListener(paintListener);
		scrollableImage.getCanvas().redraw();
	}

	public void set(E3DVector point) {
		E3DRotation spin = new E3DRotation(point.product(-1.0), false, false, true);
		double x0 = -10;
		double y0 = -10;
		double z0 = -10;
		double x1 = 10;
		double y1 = 10;
		double z1 = 10;
		
		// Corners are reset on every call, so each rotation starts from the unrotated cube instead
		// of adding to the previous one.
		nw0.set(-10, -10, -10);
		ne0.set( 10, -10, -10);
		se0.set( 10,  10, -10);
		sw0.set(-10,  10, -10);
		nw1.set(-10, -10,  10);
		ne1.set( 10, -10,  10);
		se1.set( 10,  10,  10);
		sw1.set(-10,  10,  10);
		
		spin.transform(nw0);
		spin.transform(ne0);
		spin.transform(se0);
		spin.transform(sw0);
		spin.transform(nw1);
		spin.transform(ne1);
		spin.transform(se1);
		spin.transform(sw1);
		
		scrollableImage.getCanvas().redraw();
	}

	public void hide() {
		scrollableImage.getCanvas().removePaintListener(paintListener);
		scrollableImage.getCanvas().redraw();
	}

	public void dispose() {
		scrollableImage.getCanvas().removePaintListener(paintListener);
		// The Color passed to the constructor is disposed here, so this object owns it.
		color.dispose();
	}

}

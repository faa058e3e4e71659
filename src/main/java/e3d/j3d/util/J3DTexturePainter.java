/*
 * Stamps a mask along a polyline of texture coordinates into a texture's base image, then
 * refreshes the lower mipmap levels. The constructor does all the work: per segment it places
 * stamps about a pixel apart, clips each to the image, paints it via paintUpdater, then halves the
 * region level by level and redraws it via subImgUpdater from the previous level, held in image.
 */
package e3d.j3d.util;

import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DColor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture2D;
import javax.vecmath.TexCoord3f;

public
class J3DTexturePainter
{
	protected final int color;

	protected final double opacity;

	protected final E3DImage mask;

	/**
	 * Level last written; subImgUpdater reads it, so it is set before each level's update.
	 */
	BufferedImage image;

	final ImageComponent2D.Updater paintUpdater = new ImageComponent2D.Updater()
	{
		public void updateData(ImageComponent2D imageComponent, int x0, int y0,
		                       int w, int h)
		{
			BufferedImage image = imageComponent.getImage();

			final int x1 = x0 + w;
			final int y1 = y0 + h;

			// A stamp clipped at the left or top starts at 0 and reads the mask's far part: mask
			// width 8 at x = -3 gives w = 5, xm = 3.
			final int xm = (x0==0)? J3DTexturePainter.this.mask.getWidth()  - w : 0;
			final int ym = (y0==0)? J3DTexturePainter.this.mask.getHeight() - h : 0;

			for (int y = y0; y < y1; y++)
			{
				for (int x = x0; x < x1; x++)
				{
					if ((x >= 0 && x < image.getWidth()) && (y >= 0 && y < image.getHeight()))
					{
						// Mask alpha scales the opacity, e.g. alpha 51 with opacity 0.5 gives 0.1.
						final double factor = (double) E3DColor.alpha(J3DTexturePainter.this.mask.getRGB(x-x0+xm, y-y0+ym)) / 255;
						final int oldColor = image.getRGB(x, y);
						final int newColor = E3DColor.overlay(J3DTexturePainter.this.color,
						                                      J3DTexturePainter.this.opacity * factor, oldColor);
						image.setRGB(x, y, newColor);
					}
				}
			}
		}
	};

	final ImageComponent2D.Updater subImgUpdater = new ImageComponent2D.Updater()
	{
		public void updateData(ImageComponent2D imageComponent,
	                                 int x0, int y0, int w, int h)
		{
			BufferedImage img = imageComponent.getImage();
			Graphics2D graphics2D = img.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The source rectangle is twice the target per axis, shrinking the previous level by
			// half with bilinear filtering.
			graphics2D.drawImage(J3DTexturePainter.this.image, x0, y0, x0+w, y0+h,
			                     (x0*2), (y0*2), (x0+w)*2, (y0+h)*2, null);
			graphics2D.dispose();
		}
	};


	/**
	 * Paints the mask along the path of the given texture coordinates into
	 * all image levels of the texture.
	 *
	 * @param texture
	 * @param coords
	 * @param color
	 * @param opacity
	 * @param mask     The stamp painted at each step of the path.
	 */
	public
	J3DTexturePainter(Texture2D texture, TexCoord3f[] coords, int color,
	                  double opacity, E3DImage mask)
	{
		this.mask = mask;
		this.color = color;
		this.opacity = opacity;

		final ImageComponent[] imageComponents = texture.getImages();
		final ImageComponent2D imageComponent0 =
			(ImageComponent2D) imageComponents[0];

		final BufferedImage image0 = imageComponent0.getImage();

		for (int i = 1; i < coords.length; i++)
		{
			final double x0 = coords[i-1].x;
			final double y0 = coords[i-1].y;
			final double x1 = coords[i  ].x;
			final double y1 = coords[i  ].y;

			final double dx = x1 - x0;
			final double dy = y1 - y0;

			// One stamp per pixel of length plus one: 0.1 of a 256-wide image is 25.6 pixels, so
			// 26 stamps.
			final int steps = (int) Math.sqrt(Math.pow(dx * image0.getWidth(), 2) +
			                                  Math.pow(dy * image0.getHeight(),2)) + 1;
			for (int step = 1; step <= steps; step++)
			{
				double t = (double) step / steps;

				int w = mask.getWidth();
				int h = mask.getHeight();

				// Coordinates are fractions of the base image size; adding 0.5 rounds, and
				// subtracting half the mask centers the stamp.
				int x = (int) ((x0 + dx * t) * image0.getWidth() + 0.5) - w/2;
				int y = (int) ((y0 + dy * t) * image0.getHeight() + 0.5) - h/2;

				// Pixels hanging off the left and top (w1, h1) or right and bottom (w2, h2) are
				// trimmed so the region fits the image.
				int w1 = Math.max(0, -x);
				int h1 = Math.max(0, -y);
				int w2 = Math.max(0, (x+w)-image0.getWidth() );
				int h2 = Math.max(0, (y+h)-image0.getHeight() );

				x = x + w1;
				y = y + h1;
				w = w - (w1 + w2);
				h = h - (h1 + h2);

				imageComponent0.updateData(paintUpdater, x, y, w, h);

				// propagate the painted region down the mipmap levels
				image = image0;
				for (int level = 1; level < imageComponents.length; level++)
				{
					// Position rounds down and size rounds up, so a 5-pixel run from x = 3 becomes
					// 3 pixels from x = 1.
					x = x/2;
					y = y/2;
					w = (w+1)/2;
					h = (h+1)/2;

					ImageComponent2D imageComponent =
						(ImageComponent2D) imageComponents[level];
					imageComponent.updateData(subImgUpdater, x, y, w, h);
					image = imageComponent.getImage();
				}
			}
		}
	}
}

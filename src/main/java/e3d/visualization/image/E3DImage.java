package e3d.visualization.image;

import e3d.visualization.util.E3DColor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.ImageData;

/**
 * Abstract image whose shared helpers (crop, clone and mirroring) rely only on the pixel accessors
 * and the instance factory image(width, height). Because of that factory, each subclass's crop
 * returns an image of its own kind. The static factories pick the AWT or SWT implementation by
 * Type, and getFormat maps a file suffix to a Format.
 */
public abstract class E3DImage {
	/**
	 * JPEG compression quality read through getJPGQuality when saving; defaults to 0.9.
	 */
	protected float quality = 0.9f;

	public static enum Format {
		PNG, JPG, GIF, TIF, BMP
	}

	public static Format getFormat(File file) throws IOException {
		// Upper-casing makes the match case-insensitive. ".jpeg" and ".tiff" fold into JPG and
		// TIF, and any other suffix throws.
		String filename = file.getName().toUpperCase();
		if (filename.endsWith(".PNG"))
			return Format.PNG;
		else if (filename.endsWith(".JPG"))
			return Format.JPG;
		else if (filename.endsWith(".JPEG"))
			return Format.JPG;
		else if (filename.endsWith(".GIF"))
			return Format.GIF;
		else if (filename.endsWith(".TIF"))
			return Format.TIF;
		else if (filename.endsWith(".TIFF"))
			return Format.TIF;
		else if (filename.endsWith(".BMP"))
			return Format.BMP;
		else
			throw new IOException("Unkown image format of file \"" + file.getName() + "\".");
	}

	public static enum Type {
		AWT, SWT
	}

	public abstract E3DImage image(int width, int height);

	public abstract E3DImage image(int width, int height, Color rgb);

	public static E3DImage image(int width, int height, Type type) {
		switch (type) {
			case AWT:
				return new E3DImageAWT(width, height);
			case SWT:
				return new E3DImageSWT(width, height);
			default:
				return null;
		}
	}

	public static E3DImage image(int width, int height, Color rgb, Type type) {
		switch (type) {
			case AWT:
				return new E3DImageAWT(width, height, rgb);
			case SWT:
				return new E3DImageSWT(width, height, rgb);
			default:
				return null;
		}
	}

	/**
	 * Copies only the overlap with this image; other target pixels keep whatever the new image
	 * starts with. For example, crop(-2,0,4,1) on a 3-pixel-wide image skips the first two columns
	 * and copies source columns 0 and 1 into columns 2 and 3.
	 */
	public E3DImage crop(int x0, int y0, int width, int height) {
		E3DImage img = image(width, height);
		for (int y1 = 0, y2 = y0; y1 < height; y1++, y2++)
			for (int x1 = 0, x2 = x0; x1 < width; x1++, x2++)
				if (x2 >= 0 && x2 < getWidth())
					if (y2 >= 0 && y2 < getHeight())
						img.setRGB(x1, y1, getRGB(x2, y2));
		return img;
	}

	public abstract E3DImage scale(int x, int y);

	@Override
	public E3DImage clone() {
		// A full-size crop, so the clone gets its own pixel copy.
		return crop(0, 0, getWidth(), getHeight());
	}

	public abstract void save(File file) throws IOException;

	public abstract void save(File file, Format format) throws IOException;

	public abstract void load(File file) throws IOException;

	public abstract void set(int x, int y, Color rgb);

	public abstract E3DColor get(int x, int y);

	public abstract void setRGB(int x, int y, int rgb);

	public abstract int getRGB(int x, int y);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract ImageData getImageData();

	public abstract BufferedImage getBufferedImage();

	public void setJPGQuality(float quality) {
		this.quality = quality;
	}

	public float getJPGQuality() {
		return quality;
	}

	/**
	 * Swaps columns pairwise in place. With an odd width the middle column is left as is; for
	 * width 5, columns 0 and 4 swap, then columns 1 and 3.
	 */
	public void mirrorHorizontal() {
		int width = getWidth();
		int height = getHeight();
		for (int y = 0; y < height; y++)
			for (int x1 = 0; x1 < width / 2; x1++) {
				int x2 = width - x1 - 1;
				int color1 = getRGB(x1, y);
				setRGB(x1, y, getRGB(x2, y));
				setRGB(x2, y, color1);
			}
	}

	/**
	 * The same pairwise swap applied to rows.
	 */
	public void mirrorVertical() {
		int width = getWidth();
		int height = getHeight();
		for (int y1 = 0; y1 < height / 2; y1++)
			for (int x = 0; x < width; x++) {
				int y2 = height - y1 - 1;
				int color1 = getRGB(x, y1);
				setRGB(x, y1, getRGB(x, y2));
				setRGB(x, y2, color1);
			}
	}

}

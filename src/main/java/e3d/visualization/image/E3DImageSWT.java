/*
 * Wraps SWT image data as an E3DImage, giving per-pixel colour and alpha access plus loading and
 * saving through one ImageLoader. A constructor builds a blank or uniformly coloured 24-bit
 * direct-palette image, loads the first frame of a file or stream, adopts existing image data, or
 * copies another E3DImage pixel by pixel. Pixel writes map red, green and blue through the palette
 * to a pixel value and store alpha separately, and reads reverse that mapping. The loader field is
 * shared by load and save, and save overwrites its data before writing.
 */
package e3d.visualization.image;

import e3d.visualization.util.E3DColor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class E3DImageSWT extends E3DImage {
	
	protected ImageData image = null;
	protected ImageLoader loader = new ImageLoader();
	
	public E3DImageSWT (int width, int height) {
		// 24-bit direct palette with red, green and blue masks; the pixel data starts zeroed, so
		// every pixel begins black, and the loop makes each one fully opaque. Rows are unpadded
		// (scanline pad 1), as SWT's PNG writer reads them without padding.
		image = new ImageData(width, height, 24, new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF), 1, new byte[width * height * 3]);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setAlpha(x, y, 0xFF);
			}
		}
	}
	
	/**
	 * The colour's RGB is mapped to a pixel value once, then every pixel gets that value and the
	 * colour's own alpha, so a translucent colour gives a translucent fill.
	 */
	public E3DImageSWT (int width, int height, java.awt.Color color) {
		image = new ImageData(width, height, 24, new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF), 1, new byte[width * height * 3]);
		int alpha = color.getAlpha();
		int rgb = image.palette.getPixel(new RGB(color.getRed(), color.getGreen(), color.getBlue()));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setAlpha(x, y, alpha);
				image.setPixel(x, y, rgb);
			}
		}
	}
	
	/**
	 * Only the first frame the loader returns is kept, so later frames of a multi-frame file are
	 * dropped.
	 */
	public E3DImageSWT (File file) throws Exception {
		image = loader.load(file.getAbsolutePath())[0];
	}
	
	public E3DImageSWT (InputStream stream) throws Exception {
		image = loader.load(stream)[0];
	}
	
	/**
	 * The given data is stored as is, so changes made through this object show up in it and the
	 * reverse.
	 */
	public E3DImageSWT (ImageData imageData) {
		image = imageData;
	}
	
	/**
	 * Only the data taken from the SWT Image is held, not the Image itself.
	 */
	public E3DImageSWT (Image image) {
		this.image = image.getImageData();
	}
	
	/**
	 * Starts as a blank opaque image of the same size, then set copies each pixel's colour and
	 * alpha, which replaces that opacity.
	 */
	public E3DImageSWT(E3DImage image) {
		this(image.getWidth(), image.getHeight());
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				set(x, y, image.get(x, y));
			}
		}
	}
	
	public E3DImageSWT image(int width, int height) {
		return new E3DImageSWT(width, height);
	}
	
	public E3DImageSWT image(int width, int height, java.awt.Color color) {
		return new E3DImageSWT(width, height, color);
	}
	
	public E3DImageSWT crop(int x0, int y0, int width, int height) {
		// The cast narrows the inherited crop's result to this class.
		return (E3DImageSWT)super.crop(x0, y0, width, height);
	}
	
	public E3DImageSWT scale(int width, int height) {
		// Scaling is done by ImageData.scaledTo, and the new data is wrapped in a new object.
		return new E3DImageSWT(image.scaledTo(width, height));
	}
	
	public E3DImageSWT clone() {
		// A full-size crop serves as the copy.
		return crop(0, 0, getWidth(), getHeight());
	}
	
	public void save(File file) throws IOException {
		save(file, getFormat(file));
	}
	
	public void save(File file, Format format) throws IOException {
		// Whatever the loader held from an earlier load or save is replaced by the current data
		// before writing.
		loader.data = new ImageData[]{ image };
		switch (format) {
		case PNG:
			loader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
			break;
		case JPG:
			loader.save(file.getAbsolutePath(), SWT.IMAGE_JPEG);
			break;
		case GIF:
			loader.save(file.getAbsolutePath(), SWT.IMAGE_GIF);
			break;
		case TIF:
			loader.save(file.getAbsolutePath(), SWT.IMAGE_TIFF);
			break;
		case BMP:
			loader.save(file.getAbsolutePath(), SWT.IMAGE_BMP);
			break;
		default:
			throw new IOException("Format not supported");
		}
	}
	
	public void load(File file) throws IOException {
		image = loader.load(file.getAbsolutePath())[0];
	}
	
	public void set(int x, int y, java.awt.Color c) {
		image.setAlpha(x, y, c.getAlpha());
		// The colour goes through the palette to become a pixel value, and alpha is stored on its
		// own.
		image.setPixel(x, y, image.palette.getPixel(new RGB(c.getRed(), c.getGreen(), c.getBlue())));
	}
	
	public E3DColor get(int x, int y) {
		// The palette turns the pixel value back into RGB, and the alpha is attached to it.
		return new E3DColor(image.palette.getRGB(image.getPixel(x, y)), image.getAlpha(x, y));
	}

	public void setRGB(int x, int y, int rgb) {
		image.setAlpha(x, y, E3DColor.alpha(rgb));
		// The packed int is split into its channels, and each is stored the same way as in set.
		image.setPixel(x, y, image.palette.getPixel(new RGB(E3DColor.red(rgb), E3DColor.green(rgb), E3DColor.blue(rgb))));
	}
	
	public int getRGB(int x, int y) {
		return E3DColor.rgb(image.palette.getRGB(image.getPixel(x, y)), image.getAlpha(x, y));
	}
	
	public int getWidth() {
		return image.width;
	}
	
	public int getHeight() {
		return image.height;
	}

	public ImageData getImageData() {
		return image;
	}

	@Override
	public BufferedImage getBufferedImage() {
		throw new UnsupportedOperationException("Conversion to an BufferedImage is not yet supported!");
	}
	
}

package e3d.visualization.image;

import e3d.visualization.util.E3DColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * E3DImage backed by an AWT BufferedImage, with pixel access delegated to it. Constructors create
 * a blank ARGB image, fill one with a colour, read a file or stream through ImageIO, wrap an
 * existing image by reference, or copy another E3DImage pixel by pixel. Saving picks an ImageIO
 * writer per format, with JPEG written through an explicit quality setting. getImageData converts
 * the image into SWT image data.
 */
public class E3DImageAWT extends E3DImage {
	protected BufferedImage image = null;

	public E3DImageAWT(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public E3DImageAWT(int width, int height, Color rgb) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int rgb1 = rgb.getRGB();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, rgb1);
	}

	public E3DImageAWT(File file) throws IOException {
		// ImageIO.read yields null when no registered reader accepts the input, which leaves image
		// null.
		image = ImageIO.read(file);
	}

	public E3DImageAWT(InputStream stream) throws IOException {
		image = ImageIO.read(stream);
	}

	public E3DImageAWT(BufferedImage image) {
		this.image = image;
	}

	public E3DImageAWT(E3DImage image) {
		this(image, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Copies each pixel through get and set, converting via E3DColor into the requested
	 * BufferedImage type.
	 */
	public E3DImageAWT(E3DImage image, int type) {
		int width = image.getWidth();
		int height = image.getHeight();
		this.image = new BufferedImage(width, height, type);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				set(x, y, image.get(x, y));
	}

	public E3DImageAWT image(int width, int height) {
		return new E3DImageAWT(width, height);
	}

	public E3DImageAWT image(int width, int height, Color rgb) {
		return new E3DImageAWT(width, height, rgb);
	}

	public E3DImageAWT crop(int x0, int y0, int width, int height) {
		// The cast holds because the inherited crop builds its result through image(width,
		// height), which here creates an E3DImageAWT.
		return (E3DImageAWT) super.crop(x0, y0, width, height);
	}

	public E3DImageAWT scale(int x, int y) {
		// Draws into a new ARGB image of the target size using bilinear interpolation; this image
		// is left unchanged.
		BufferedImage scaledImage = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = scaledImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, x, y, null);
		graphics2D.dispose();
		return new E3DImageAWT(scaledImage);
	}

	public E3DImageAWT clone() {
		return crop(0, 0, getWidth(), getHeight());
	}

	public void save(File file) throws IOException {
		// The format comes from the file suffix, so an unknown suffix throws before anything is
		// written.
		save(file, getFormat(file));
	}

	public void save(File file, Format format) throws IOException {
		switch (format) {
			case PNG:
				ImageIO.write(image, "png", file);
				break;
			case JPG:
				BufferedImage rgbImg;
				// JPEG is written from an RGB copy without alpha channel
				if (image.getType() != BufferedImage.TYPE_INT_RGB) {
					// Drawing onto a TYPE_INT_RGB image drops the alpha channel.
					rgbImg = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D graphics2D = rgbImg.createGraphics();
					graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					graphics2D.drawImage(image, 0, 0, getWidth(), getHeight(), null);
					graphics2D.dispose();
				} else
					rgbImg = image;
				// The stream is closed in finally even when writing throws.
				FileImageOutputStream output = new FileImageOutputStream(file);
				try {
					// Takes the first registered JPEG writer; next throws if no writer is
					// available.
					ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
					ImageWriteParam param = writer.getDefaultWriteParam();
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionQuality(getJPGQuality());
					writer.setOutput(output);
					IIOImage outputImage = new IIOImage(rgbImg, null, null);
					writer.write(null, outputImage, param);
				} finally {
					output.close();
				}
				break;
			case GIF:
				ImageIO.write(image, "gif", file);
				break;
			case TIF:
				ImageIO.write(image, "tiff", file);
				break;
			case BMP:
				ImageIO.write(image, "bmp", file);
				break;
			default:
				throw new IOException("Format not supported");
		}
	}

	public void load(File file) throws IOException {
		// Replaces the backing image, so later calls see the loaded image's size.
		image = ImageIO.read(file);
	}

	public void set(int x, int y, Color rgb) {
		image.setRGB(x, y, rgb.getRGB());
	}

	public E3DColor get(int x, int y) {
		return new E3DColor(image.getRGB(x, y));
	}

	public void setRGB(int x, int y, int rgb) {
		image.setRGB(x, y, rgb);
	}

	public int getRGB(int x, int y) {
		return image.getRGB(x, y);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	// copies the pixels into 24-bit SWT image data, with alpha values taken from the alpha raster if present
	public ImageData getImageData() {
		// The masks place red, green and blue at the byte positions getRGB uses, so the alpha byte
		// of each pixel is ignored.
		ImageData imageData = new ImageData(image.getWidth(), image.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// For width 10 this gives ((30+3)*4)/4 = 33. With a single row, getRGB allocates that many
		// ints and fills the first 10, and setPixels reads only those.
		int scansize = (((image.getWidth() * 3) + 3) * 4) / 4;
		// The alpha raster is null for images without alpha, in which case no alphas are set. The
		// byte buffer is reused for every row.
		WritableRaster alphaRaster = image.getAlphaRaster();
		byte[] alphaBytes = new byte[image.getWidth()];
		for (int y = 0; y < image.getHeight(); y++) {
			int[] buff = image.getRGB(0, y, image.getWidth(), 1, null, 0, scansize);
			imageData.setPixels(0, y, image.getWidth(), buff, 0);
			if (alphaRaster != null) {
				int[] alpha = alphaRaster.getPixels(0, y, image.getWidth(), 1, (int[]) null);
				for (int i = 0; i < image.getWidth(); i++)
					alphaBytes[i] = (byte) alpha[i];
				imageData.setAlphas(0, y, image.getWidth(), alphaBytes, 0);
			}
		}
		return imageData;
	}

	public BufferedImage getBufferedImage() {
		// Returns the backing image itself, so changes to it also change this object.
		return image;
	}
}

/*
 * Handles colors packed as 32-bit ARGB ints, with alpha in the top byte, then red, green and blue.
 * Static functions pack, unpack, blend and light these ints. The awt Color subclass forwards its
 * instance methods to those functions through getRGB, which uses the same layout, and wraps each
 * result in a new E3DColor.
 */
package e3d.visualization.util;

import e3d.utils.MathUtils;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;

public class E3DColor extends Color {
	
	private static final long serialVersionUID = 1L;

	public static enum Channel {
		RED, GREEN, BLUE, ALPHA, GRAY
	}

	/**
	 * Masks each component to 8 bits, so out-of-range values wrap rather than clamp; rgb(255, 128,
	 * 0, 255) gives 0xFFFF8000, a negative int.
	 */
	public static int rgb(int red, int green, int blue, int alpha) {
		return ((red & 0xFF) << 16) + ((green & 0xFF) << 8) + (blue & 0xFF) + ((alpha & 0xFF) << 24);
	}

	public static int rgb(int rgb, int alpha) {
		return (rgb & 0xFFFFFF) + ((alpha & 0xFF) << 24);
	}

	public static int rgb(RGB rgb, int alpha) {
		return rgb(rgb.red, rgb.green, rgb.blue, alpha);
	}

	/**
	 * Replaces one component with value clamped to 0..255; GRAY sets red, green and blue all to
	 * value, ALPHA only alpha.
	 */
	public static int rgb(int rgb, int value, Channel channel) {
		return rgb(channel != Channel.RED && channel != Channel.GRAY ? red(rgb) : Math.max(0, Math.min(255, value)), channel != Channel.GREEN && channel != Channel.GRAY ? green(rgb) : Math.max(0, Math.min(255, value)), channel != Channel.BLUE && channel != Channel.GRAY ? blue(rgb) : Math.max(0, Math.min(255, value)), channel == Channel.ALPHA ? Math.max(0, Math.min(255, value)) : alpha(rgb));
	}

	public static int red(int rgb) {
		return (rgb >> 16) & 0xFF;
	}

	public static int green(int rgb) {
		return (rgb >> 8) & 0xFF;
	}

	public static int blue(int rgb) {
		return rgb & 0xFF;
	}

	public static int alpha(int rgb) {
		// The shift sign-extends negative ints, so the mask is needed to get 0..255.
		return (rgb >> 24) & 0xFF;
	}

	public static int gray(int rgb) {
		return (red(rgb) + green(rgb) + blue(rgb)) / 3;
	}

	public static int channel(int rgb, Channel channel) {
		switch (channel) {
		case RED:
			return red(rgb);
		case GREEN:
			return green(rgb);
		case BLUE:
			return blue(rgb);
		case ALPHA:
			return alpha(rgb);
		default:
			return gray(rgb);
		}
	}

	/**
	 * Compares channel proportions regardless of brightness: each color is scaled so its largest
	 * channel is 255, and the squared distance is divided by 3 * 255 * 255 = 195075. (100, 50, 0)
	 * and (200, 100, 0) both become (255, 127.5, 0) and score 1.0; alpha is ignored.
	 */
	public static double similarity(int rgb1, int rgb2) {
		int r1 = red(rgb1);
		int g1 = green(rgb1);
		int b1 = blue(rgb1);
		int r2 = red(rgb2);
		int g2 = green(rgb2);
		int b2 = blue(rgb2);
		
		// Math.max(1, ...) avoids dividing by zero for black, whose channels stay zero.
		double f1 = 255.0 / Math.max(1, MathUtils.max(r1, g1, b1));
		double f2 = 255.0 / Math.max(1, MathUtils.max(r2, g2, b2));
		
		return 1.0 - (Math.pow(r1 * f1 - r2 * f2, 2) + Math.pow(g1 * f1 - g2 * f2, 2) + Math.pow(b1 * f1 - b2 * f2, 2)) / 195075.0;
	}

	/**
	 * Scales, clamps to 0..255 and truncates each channel, keeping alpha; (200, 100, 50) with
	 * factor 1.5 becomes (255, 150, 75).
	 */
	public static int illuminate(int rgb, double factor) {
		return rgb((int) Math.min(255, Math.max(0, red(rgb) * factor)), (int) Math.min(255, Math.max(0, green(rgb) * factor)), (int) Math.min(255, Math.max(0, blue(rgb) * factor)), alpha(rgb));
	}
	
	public static int illuminate(int rgb, double r, double g, double b) {
		return rgb((int) Math.min(255, Math.max(0, red(rgb) * r)), (int) Math.min(255, Math.max(0, green(rgb) * g)), (int) Math.min(255, Math.max(0, blue(rgb) * b)), alpha(rgb));
	}

	/**
	 * Per-channel factor is mirrored / 255 * reflection + (1 - reflection): reflection 0 leaves
	 * rgb unchanged, reflection 1 multiplies it by mirrored / 255.
	 */
	public static int mirror(int rgb, int mirrored, double reflection) {
		return illuminate(rgb, (red(mirrored) / 255.0) * reflection + (1 - reflection), (green(mirrored) / 255.0) * reflection + (1 - reflection), (blue(mirrored) / 255.0) * reflection + (1 - reflection));
	}

	/**
	 * Weights by the foreground's alpha and keeps the larger alpha; an opaque fg replaces bg, a
	 * zero-alpha fg keeps bg's channels.
	 */
	public static int overlay(int fg, int bg) {
		double f = alpha(fg) / 255.0;
		double b = 1 - f;
		return rgb((int) (red(bg) * b + red(fg) * f), (int) (green(bg) * b + green(fg) * f), (int) (blue(bg) * b + blue(fg) * f), Math.max(alpha(fg), alpha(bg)));
	}

	public static int overlay(int fg, double opacity, int bg) {
		double b = 1.0 - opacity;
		return rgb((int) (red(bg) * b + red(fg) * opacity), (int) (green(bg) * b + green(fg) * opacity), (int) (blue(bg) * b + blue(fg) * opacity), (int) (alpha(bg) * b + alpha(fg) * opacity));
	}

	/**
	 * HSBtoRGB uses only the fractional part of hue, so the offset needs no wrapping; the original
	 * alpha replaces the opaque one HSBtoRGB returns.
	 */
	public static int changeHSB(int rgb, double hueOffset, double saturationFactor, double brightnessFactor) {
		float[] hsb = RGBtoHSB(red(rgb), green(rgb), blue(rgb), null);
		return rgb(HSBtoRGB(hsb[0] + (float) hueOffset, Math.max(0.0f, Math.min(1.0f, hsb[1] * (float) saturationFactor)), Math.max(0.0f, Math.min(1.0f, hsb[2] * (float) brightnessFactor))), alpha(rgb));
	}
	
	public static int hsb(float hue, float saturation, float brightness, int alpha) {
		return rgb(HSBtoRGB(hue, saturation, brightness), alpha);
	}

	/**
	 * Unpacks all four bytes, so an int with a zero top byte gives a fully transparent color.
	 */
	public E3DColor(int rgb) {
		super((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, (rgb >> 24) & 0xFF);
	}

	public E3DColor(int red, int green, int blue) {
		super(Math.max(0, Math.min(255, red)), Math.max(0, Math.min(255, green)), Math.max(0, Math.min(255, blue)));
	}

	public E3DColor(int red, int green, int blue, int alpha) {
		super(Math.max(0, Math.min(255, red)), Math.max(0, Math.min(255, green)), Math.max(0, Math.min(255, blue)), Math.max(0, Math.min(255, alpha)));
	}

	public E3DColor(Color color, int value, Channel channel) {
		super(channel != Channel.RED && channel != Channel.GRAY ? color.getRed() : Math.max(0, Math.min(255, value)), channel != Channel.GREEN && channel != Channel.GRAY ? color.getGreen() : Math.max(0, Math.min(255, value)), channel != Channel.BLUE && channel != Channel.GRAY ? color.getBlue() : Math.max(0, Math.min(255, value)), channel == Channel.ALPHA ? Math.max(0, Math.min(255, value)) : color.getAlpha());
	}

	/**
	 * Components are passed unclamped, so Color rejects values outside 0..255.
	 */
	public E3DColor(RGB rgb, int alpha) {
		super(rgb.red, rgb.green, rgb.blue, alpha);
	}
	
	public int getGray() {
		return (getRed() + getGreen() + getBlue()) / 3;
	}
	
	public int getChannel(Channel channel) {
		switch (channel) {
		case RED:
			return getRed();
		case GREEN:
			return getGreen();
		case BLUE:
			return getBlue();
		case ALPHA:
			return getAlpha();
		default:
			return getGray();
		}
	}

	public double similarity(Color color) {
		return similarity(getRGB(), color.getRGB());
	}
	
	public E3DColor illuminate(double factor) {
		return new E3DColor(illuminate(getRGB(), factor));
	}
	
	public E3DColor mirror(Color mirrored, double reflection) {
		return new E3DColor(mirror(getRGB(), mirrored.getRGB(), reflection));
	}
	
	public E3DColor overlay(Color bg) {
		return new E3DColor(overlay(getRGB(), bg.getRGB()));
	}
	
	public E3DColor overlay(double opacity, Color bg) {
		return new E3DColor(overlay(getRGB(), opacity, bg.getRGB()));
	}
	
	public E3DColor changeHSB(double hueOffset, double saturationFactor, double brightnessFactor) {
		return new E3DColor(changeHSB(getRGB(), hueOffset, saturationFactor, brightnessFactor));
	}
	
	@Override
	public String toString() {
		return new StringBuilder("E3EColor[r=").append(getRed()).append(", ").append("g=").append(getGreen()).append(", ").append("b=").append(getBlue()).append(", ").append("a=").append(getAlpha()).append("]").toString();
	}

}

/*
 * Supplies a background colour for a ray by finding where it leaves an axis-aligned box and
 * sampling the image on that face. The images are indexed first by axis (x, y, z) and then by exit
 * direction: 0 for the face reached while moving negative, 1 for the face reached while moving
 * positive.
 */
package e3d.visualization.environment;

import e3d.utils.MathUtils;
import e3d.visualization.image.E3DImage;
import e3d.visualization.util.E3DBoundingBox;

public class E3DBoxEnvironment extends E3DEnvironment {
	protected final E3DBoundingBox bounds;
	protected final E3DImage[][] images = new E3DImage[3][2];

	public E3DBoxEnvironment(boolean directlyVisible, E3DBoundingBox bounds, E3DImage left, E3DImage right, E3DImage top, E3DImage bottom, E3DImage front, E3DImage back) {
		super(directlyVisible);
		this.bounds = bounds;
		images[0][0] = left;
		images[0][1] = right;
		images[1][0] = top;
		images[1][1] = bottom;
		images[2][0] = front;
		images[2][1] = back;
	}

	@Override
	public Integer getColor(double o0, double o1, double o2, double d0, double d1, double d2) {
		// Each factor is the ray parameter at which the ray reaches the box plane ahead of it on
		// one axis. A zero direction component gives infinity, so that axis can never be chosen.
		double f0 = (d0 < 0) ? (bounds.x0 - o0) / d0 : ((d0 > 0) ? (bounds.x1 - o0) / d0 : Double.POSITIVE_INFINITY);
		double f1 = (d1 < 0) ? (bounds.y0 - o1) / d1 : ((d1 > 0) ? (bounds.y1 - o1) / d1 : Double.POSITIVE_INFINITY);
		double f2 = (d2 < 0) ? (bounds.z0 - o2) / d2 : ((d2 > 0) ? (bounds.z1 - o2) / d2 : Double.POSITIVE_INFINITY);
		// The smallest factor is the exit point. For example, with origin (0,0,0), direction
		// (1,2,0) and bounds -1..1: f0=1, f1=0.5 and f2=infinity, so the ray leaves at y=1 through
		// images[1][1] with u=0.75 and v=0.5.
		double f = MathUtils.min(f0, f1, f2);
		double x = o0 + d0 * f;
		double y = o1 + d1 * f;
		double z = o2 + d2 * f;
		// Ties are resolved x first, then y, then z; some faces measure from the upper bound,
		// which flips their image horizontally.
		if (f0 == f)
			if (d0 < 0)
				return getColor(images[0][0], (z - bounds.z0) / bounds.depth(), (y - bounds.y0) / bounds.height());
			else
				return getColor(images[0][1], (bounds.z1 - z) / bounds.depth(), (y - bounds.y0) / bounds.height());
		else if (f1 == f)
			if (d1 < 0)
				return getColor(images[1][0], (x - bounds.x0) / bounds.width(), (z - bounds.z0) / bounds.depth());
			else
				return getColor(images[1][1], (x - bounds.x0) / bounds.width(), (bounds.z1 - z) / bounds.depth());
		else if (d2 < 0)
			return getColor(images[2][0], (bounds.x1 - x) / bounds.width(), (y - bounds.y0) / bounds.height());
		else
			return getColor(images[2][1], (x - bounds.x0) / bounds.width(), (y - bounds.y0) / bounds.height());
	}

	private Integer getColor(E3DImage image, double x, double y) {
		if (image == null)
			return null;
		// Normalised coordinates are scaled by size minus one and clamped, so values outside 0..1
		// sample the border pixels.
		int xi = Math.max(0, Math.min(image.getWidth() - 1, (int) (x * (image.getWidth() - 1))));
		int yi = Math.max(0, Math.min(image.getHeight() - 1, (int) (y * (image.getHeight() - 1))));
		return image.getRGB(xi, yi);
	}

}

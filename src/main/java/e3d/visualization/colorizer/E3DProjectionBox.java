/*
 * Colours mesh points by projecting them onto the six faces of an axis-aligned box, each face
 * optionally carrying an image. setBounds derives the box extents and one plane per face, with
 * opposite faces having opposing normals. setProjections then visits every mesh point and, for
 * each enabled face, casts a line from the point along that face's normal and intersects it with
 * the face plane. It converts the hit into pixel coordinates from its distances to two
 * neighbouring faces and writes the pixel colour into the point. Faces run in SIDES order, so a
 * later face that yields a colour overwrites an earlier one. Bounds must be set before projecting,
 * because the default constructor leaves all extents at zero.
 */
package e3d.visualization.colorizer;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DPlane;
import e3d.euclidean.E3DVector;
import e3d.visualization.image.E3DImage;
import e3d.visualization.mesh.E3DMesh;
import e3d.visualization.mesh.E3DMeshPoint;
import e3d.visualization.util.E3DBoundingBox;

import java.util.Set;

public class E3DProjectionBox {
	public static final int TOPSIDE = 0;
	public static final int BOTTOMSIDE = 1;
	public static final int LEFTSIDE = 2;
	public static final int RIGHTSIDE = 3;
	public static final int FRONTSIDE = 4;
	public static final int BACKSIDE = 5;
	public static final int[] SIDES = new int[] { TOPSIDE, BOTTOMSIDE, LEFTSIDE, RIGHTSIDE, FRONTSIDE, BACKSIDE };

	protected final E3DImage[] images = new E3DImage[6];
	/**
	 * One plane per face, indexed by the side constants; the array and its plane objects are never
	 * replaced, only updated through set.
	 */
	protected final E3DPlane[] sides = new E3DPlane[] { new E3DPlane(), new E3DPlane(), new E3DPlane(), new E3DPlane(), new E3DPlane(), new E3DPlane() };
	protected final boolean[] enabled = new boolean[] { true, true, true, true, true, true };

	protected double width;
	protected double height;
	protected double depth;

	public E3DProjectionBox() {
		width = 0;
		height = 0;
		depth = 0;
	}

	/**
	 * Images are shared with the source by reference, while each plane keeps its own object and
	 * only takes the source's values.
	 */
	public E3DProjectionBox(E3DProjectionBox projectionBox) {
		this.width = projectionBox.width;
		this.height = projectionBox.height;
		this.depth = projectionBox.depth;
		for (int i = 0; i < 6; i++) {
			this.images[i] = projectionBox.images[i];
			this.sides[i].set(projectionBox.sides[i]);
		}
	}

	public E3DProjectionBox(double x0, double y0, double z0, double x1, double y1, double z1) {
		setBounds(x0, y0, z0, x1, y1, z1);
	}

	public E3DProjectionBox(E3DBoundingBox bounds) {
		setBounds(bounds.x0, bounds.y0, bounds.z0, bounds.x1, bounds.y1, bounds.z1);
	}

	/**
	 * Both methods defer to Object, so two boxes are equal only when they are the same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getDepth() {
		return depth;
	}

	public boolean isEnabled(int side) {
		return enabled[side];
	}

	public void setEnabled(int side, boolean enable) {
		enabled[side] = enable;
	}

	/**
	 * Each face is enabled exactly when its tag is in the set and disabled otherwise, with the top
	 * face taking upTag and the bottom face taking downTag.
	 */
	public void setEnabled(Set<String> sides, String frontTag, String leftTag, String upTag, String backTag, String rightTag, String downTag) {
		setEnabled(E3DProjectionBox.FRONTSIDE, sides.contains(frontTag));
		setEnabled(E3DProjectionBox.LEFTSIDE, sides.contains(leftTag));
		setEnabled(E3DProjectionBox.TOPSIDE, sides.contains(upTag));
		setEnabled(E3DProjectionBox.BACKSIDE, sides.contains(backTag));
		setEnabled(E3DProjectionBox.RIGHTSIDE, sides.contains(rightTag));
		setEnabled(E3DProjectionBox.BOTTOMSIDE, sides.contains(downTag));
	}

	public E3DImage getImage(int side) {
		return images[side];
	}

	public void setImage(int side, E3DImage image) {
		images[side] = image;
	}

	public E3DPlane getSide(int side) {
		return sides[side];
	}

	/**
	 * Extents are absolute differences, so corner order does not affect width, height or depth,
	 * but it does decide where each plane sits. For example, top passes through y0 with normal +y
	 * and bottom passes through y1 with normal -y.
	 */
	public void setBounds(double x0, double y0, double z0, double x1, double y1, double z1) {
		E3DVector p = new E3DVector();
		E3DVector n = new E3DVector();
		width = Math.abs(x1 - x0);
		height = Math.abs(y1 - y0);
		depth = Math.abs(z1 - z0);
		p.set(x0, y0, z0);
		n.set(0, 1, 0);
		sides[TOPSIDE].set(n, p);
		p.set(x0, y1, z0);
		n.set(0, -1, 0);
		sides[BOTTOMSIDE].set(n, p);
		p.set(x0, y0, z0);
		n.set(1, 0, 0);
		sides[LEFTSIDE].set(n, p);
		p.set(x1, y0, z0);
		n.set(-1, 0, 0);
		sides[RIGHTSIDE].set(n, p);
		p.set(x0, y0, z0);
		n.set(0, 0, 1);
		sides[FRONTSIDE].set(n, p);
		p.set(x0, y0, z1);
		n.set(0, 0, -1);
		sides[BACKSIDE].set(n, p);
	}

	public void setBounds(E3DBoundingBox bounds) {
		setBounds(bounds.x0, bounds.y0, bounds.z0, bounds.x1, bounds.y1, bounds.z1);
	}

	/**
	 * Rows are the outer loop and columns the inner one; every enabled face is tried for each
	 * point.
	 */
	public void setProjections(E3DMesh mesh) {
		for (int h = 0; h < mesh.height(); h++)
			for (int w = 0; w < mesh.width(); w++) {
				E3DMeshPoint p = mesh.get(w, h);
				for (int side : SIDES)
					if (isEnabled(side)) {
						// A null result, from a missing image or an out-of-range pixel, leaves the
						// point's current colour unchanged.
						Integer color = mirrored(p, side);
						if (color != null)
							p.setColor(color);
					}
			}
	}

	private Integer mirrored(E3DVector point, int side) {
		// The line runs through the point along the face normal, so the hit is the point's
		// perpendicular foot on that face.
		E3DLine ray = new E3DLine(point, sides[side].n);
		E3DVector p = sides[side].intersection(ray);
		return mirrored(side, p);
	}

	/**
	 * Each pixel coordinate is the distance to a reference face divided by the box extent on that
	 * axis, then scaled by the image size. For example, a width of 10, an image 200 pixels wide
	 * and a distance of 2.5 from the left face give w = 50. The back face measures from the right
	 * face, so its horizontal axis runs opposite to the front face's.
	 */
	protected Integer mirrored(int side, E3DVector p) {
		double w, h;
		switch (side) {
			case TOPSIDE:
				w = sides[LEFTSIDE].dist(p) / this.width * imageWidth(side);
				h = sides[BACKSIDE].dist(p) / this.depth * imageHeight(side);
				break;
			case BOTTOMSIDE:
				w = sides[LEFTSIDE].dist(p) / this.width * imageWidth(side);
				h = sides[FRONTSIDE].dist(p) / this.depth * imageHeight(side);
				break;
			case LEFTSIDE:
				w = sides[FRONTSIDE].dist(p) / this.depth * imageWidth(side);
				h = sides[TOPSIDE].dist(p) / this.height * imageHeight(side);
				break;
			case RIGHTSIDE:
				w = sides[BACKSIDE].dist(p) / this.depth * imageWidth(side);
				h = sides[TOPSIDE].dist(p) / this.height * imageHeight(side);
				break;
			case FRONTSIDE:
				w = sides[LEFTSIDE].dist(p) / this.width * imageWidth(side);
				h = sides[TOPSIDE].dist(p) / this.height * imageHeight(side);
				break;
			case BACKSIDE:
				w = sides[RIGHTSIDE].dist(p) / this.width * imageWidth(side);
				h = sides[TOPSIDE].dist(p) / this.height * imageHeight(side);
				break;
			default:
				return null;
		}
		return mirrored(side, w, h);
	}

	private Integer mirrored(int side, double w, double h) {
		// Casting truncates toward zero, so values just below 0, such as -0.5, land in column 0
		// rather than being rejected.
		int iw = (int) w;
		int ih = (int) h;
		if (images[side] == null)
			return null;
		else if (iw < 0 || iw >= images[side].getWidth() || ih < 0 || ih >= images[side].getHeight())
			return null;
		else
			return images[side].getRGB(iw, ih);
	}

	/**
	 * Returns 0 without an image, which makes the scaled coordinate 0; the pixel lookup then
	 * returns null for the missing image.
	 */
	private double imageWidth(int side) {
		if (images[side] == null)
			return 0;
		else
			return images[side].getWidth();
	}

	private double imageHeight(int side) {
		if (images[side] == null)
			return 0;
		else
			return images[side].getHeight();
	}

}

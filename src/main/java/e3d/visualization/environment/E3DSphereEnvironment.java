package e3d.visualization.environment;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DSphere;
import e3d.euclidean.E3DVector;
import e3d.visualization.image.E3DImage;

/**
 * Colours rays by intersecting them with a sphere and sampling a single image by the spherical
 * angles of the hit.
 */
public class E3DSphereEnvironment extends E3DEnvironment {
	protected final E3DSphere sphere;
	protected final E3DImage image;

	public E3DSphereEnvironment(boolean directlyVisible, E3DVector center, double radius, E3DImage image) {
		super(directlyVisible);
		sphere = new E3DSphere(center, radius);
		this.image = image;
	}

	@Override
	public Integer getColor(double o0, double o1, double o2, double d0, double d1, double d2) {
		E3DLine ray = new E3DLine(new E3DVector(o0, o1, o2), new E3DVector(d0, d1, d2));
		E3DVector[] is = sphere.intersections(ray);
		for (E3DVector i : is)
			if (i.isValid() && ray.direction(i) >= 0) {
				// Swaps the y and z offsets from the centre, so the angles are taken with those
				// two axes exchanged.
				E3DVector switchedIntersection = new E3DVector(i.x, i.z - sphere.center.z + sphere.center.y, i.y - sphere.center.y + sphere.center.z);
				double azimuth = sphere.azimuth(switchedIntersection);
				double inclination = sphere.polar(switchedIntersection);
				// Each angle is shifted by π and divided by 2π, so an angle of 0 maps to 0.5.
				return getColor(image, (azimuth + Math.PI) / (2 * Math.PI), (inclination + Math.PI) / (2 * Math.PI));
			}
		return null;
	}

	/**
	 * Unlike the box environment, this lookup neither clamps nor checks for null, so the image
	 * must exist and u and v must stay below 1.
	 */
	private Integer getColor(E3DImage image, double u, double v) {
		int xi = (int) (u * image.getWidth());
		int yi = (int) (v * image.getHeight());
		return image.getRGB(xi, yi);
	}

}

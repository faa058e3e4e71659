/*
 * Models light sources whose brightness at a point falls off with the inverse square of distance.
 * The scale is set so the brightness equals the base luminocity at the configured distance. The
 * undirected light shines everywhere and the spot light only inside a cone around its direction.
 * Both share the package-private color, luminocity, distance and position fields of the abstract
 * base.
 */
package e3d.visualization.util;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DVector;

public abstract class E3DLight {

	public static class E3DUndirectedLight extends E3DLight {

		public E3DUndirectedLight(int color, double luminocity, double distance, E3DVector position) {
			super(color, luminocity, distance, position);
		}
		
		/**
		 * relDist is distance over the length of point.diff(position); with distance 10 and a
		 * point 20 away the result is luminocity * 0.25.
		 */
		@Override
		public double getLuminocity(E3DVector point) {
			E3DLine ray = new E3DLine(point, point.diff(position));
			double relDist = distance / ray.b.length();
			return luminocity * relDist * relDist;
		}

	}

	public static abstract class E3DDirectedLight extends E3DLight {

		final E3DVector direction;
		final double angle;
		
		public E3DDirectedLight(int color, double luminocity, double distance, E3DVector position, E3DVector direction, double angle) {
			super(color, luminocity, distance, position);
			this.direction = direction;
			this.angle = angle;
		}
		
		public E3DVector getDirection() {
			return direction;
		}
		
		public double getAngle() {
			return angle;
		}
		
	}
	
	public static class E3DSpotLight extends E3DDirectedLight {

		public E3DSpotLight(int color, double luminocity, double distance, E3DVector position, E3DVector direction, double angle) {
			super(color, luminocity, distance, position, direction, angle);
		}
		
		/**
		 * A point whose ray makes an angle with direction above angle gets 0; inside the cone the
		 * fall-off matches the undirected light. angle must use the unit E3DVector.angle returns.
		 */
		@Override
		public double getLuminocity(E3DVector point) {
			E3DLine ray = new E3DLine(point, point.diff(position));
			double relDist = distance / ray.b.length();
			double emissionAngle = ray.b.angle(direction);
			return emissionAngle <= angle ? luminocity * relDist * relDist : 0;
		}

		
	}

	final int color;
	final double luminocity, distance;
	final E3DVector position;

	public E3DLight(int color, double luminocity, double distance, E3DVector position) {
		this.color = color;
		this.luminocity = luminocity;
		this.distance = distance;
		this.position = position;
	}

	public int getColor() {
		return color;
	}

	public double getDistance() {
		return distance;
	}

	public E3DVector getPosition() {
		return position;
	}

	/**
	 * Base luminocity for any point; the abstract overload gives the value at a specific point.
	 */
	public double getLuminocity() {
		return luminocity;
	}

	public abstract double getLuminocity(E3DVector point);
	
}

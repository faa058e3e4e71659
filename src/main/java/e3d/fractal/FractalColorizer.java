/*
 * Turns the orbit of a fractal iteration into a packed color int, with one interchangeable
 * strategy per subclass. A colorizer is driven by hooks: init with the constant, the start value
 * and the squared bail-out, next with the current value and iteration index, and finish with an
 * estimator. getColor then reads what those hooks left in the instance's fields. Most strategies
 * reset their running values in init and accumulate them in next, so init must precede each
 * orbit's next calls. Static presets give one instance of each strategy.
 */
package e3d.fractal;

import e3d.euclidean.E3DVector;
import e3d.numbers.E3DNumber;
import e3d.numbers.Quaternion;
import e3d.utils.MathUtils;
import e3d.visualization.util.E3DColor;

public abstract class FractalColorizer {
	
	/**
	 * All three hooks do nothing by default, so subclasses override only the stages they need.
	 */
	public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
		// NO-OP
	}
	
	public void next(E3DNumber c, E3DNumber z, int iter) {
		// NO-OP
	}
	
	public void finish(E3DNumber c, E3DNumber z, int iter, FractalEstimator estimator) {
		// NO-OP
	}
	
	public abstract int getColor();
	
	public abstract String getName();
	
	public static class FixedColorizer extends FractalColorizer {
		
		protected int color;
		
		public FixedColorizer(int color) {
			this.color = color;
		}

		@Override
		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		@Override
		public String getName() {
			return "Uniform color";
		}
	}
	
	/**
	 * Colors by the orbit's start point: z for Julia sets, otherwise c, is copied into point with
	 * put, and getColor blends the glow over the base color by its distance to glowCenter.
	 */
	public static class GlowColorizer extends FixedColorizer {
		
		public static enum GlowShape {
			SPHERE,
			CUBE
		}
		
		private int glowColor;
		
		private E3DVector glowCenter = new E3DVector();
		
		private GlowShape shape;
		
		private double glowRadius;
		
		private double blurRadius;
		
		private final E3DVector point = new E3DVector();
		
		private boolean isJulia;

		public GlowColorizer(int color, int glowColor, E3DVector glowCenter, double glowRadius, double blurRadius, GlowShape shape, boolean isJulia) {
			super(color);
			this.glowCenter.set(glowCenter);
			this.glowColor = glowColor;
			this.glowRadius = glowRadius;
			this.blurRadius = blurRadius;
			this.shape = shape;
			this.isJulia = isJulia;
		}

		@Override
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			super.init(c, z, sqBailOut);
			if (isJulia) {
				z.put(point);
			} else {
				c.put(point);
			}
		}

		@Override
		public int getColor() {
			switch (shape) {
				case SPHERE:
					double dist = point.dist(glowCenter);
					// Logistic falloff: opacity is 0.5 at glowRadius. With radius 2 and blur 0.5,
					// distance 1.5 gives exponent -8 and opacity near 1, while 2.5 gives near 0. A
					// blurRadius of 0 makes a hard edge.
					double opacity = 1 / (1 + Math.exp((dist - glowRadius) / blurRadius * 8.));
					return E3DColor.overlay(E3DColor.illuminate(glowColor, opacity + 0.667), opacity, color);
				case CUBE:
					// Combines the per-axis offsets with absMax instead of the Euclidean dist,
					// then applies the same falloff.
					dist = MathUtils.absMax(point.x - glowCenter.x, point.y - glowCenter.y, point.z - glowCenter.z);
					opacity = 1 / (1 + Math.exp((dist - glowRadius) / blurRadius * 8.));
					return E3DColor.overlay(E3DColor.illuminate(glowColor, opacity + 0.667), opacity, color);
			}
			// Needed because Java does not treat an enum switch as exhaustive; both current shapes
			// return earlier.
			return 0;
		}
		
		public void setGlowColor(int glowColor) {
			this.glowColor = glowColor;
		}

		public void setGlowCenter(E3DVector glowCenter) {
			// Keeps the caller's vector object itself, unlike the constructor, which copies into
			// its own vector with set; later changes to the argument move the glow.
			this.glowCenter = glowCenter;
		}

		public void setGlowRadius(double glowRadius) {
			this.glowRadius = glowRadius;
		}

		public void setBlurRadius(double blurRadius) {
			this.blurRadius = blurRadius;
		}

		public void setGlowShape(GlowShape shape) {
			this.shape = shape;
		}

		public void setJulia(boolean isJulia) {
			this.isJulia = isJulia;
		}

		@Override
		public String getName() {
			return "Glowing";
		}
	}
	
	public static class EstimatedDistanceColorizer extends FractalColorizer {
		
		/**
		 * Starts at 0, so until setFrequency is called every pixel gets hue 0.
		 */
		private double frequency;

		private final double maxDist;
		
		private double distance = -1;
		
		public EstimatedDistanceColorizer(double maxDist) {
			this.maxDist = maxDist;
		}

		@Override
		public void finish(E3DNumber c, E3DNumber z, int iter, FractalEstimator estimator) {
			distance = estimator.getDistance();
		}

		@Override
		public int getColor() {
			// With maxDist 0.1 and frequency 1, an estimated distance of 0.05 gives hue argument
			// 0.5; before any finish, distance is -1.
			return E3DColor.hsb((float)(distance / maxDist * frequency), 1, 1, 255);
		}

		@Override
		public String getName() {
			return "Distance";
		}

		public void setFrequency(double hueFrequency) {
			this.frequency = hueFrequency;
		}
	}
	
	public static class EstimatedNormalColorizer extends FractalColorizer {
		
		protected E3DVector normal = new E3DVector();

		@Override
		public void finish(E3DNumber c, E3DNumber z, int iter, FractalEstimator estimator) {
			estimator.getNormal(normal);
			normal.norm();
		}

		@Override
		public int getColor() {
			// Maps each component from -1..1 to 0..255: -1 gives 0, 0 gives 127 and 1 gives 255.
			return E3DColor.rgb((int) ((normal.x / 2. + .5) * 255), (int) ((normal.y / 2. + .5) * 255), (int) ((normal.z / 2. + .5) * 255), 255);
		}

		@Override
		public String getName() {
			return "Normal";
		}
	}
	
	public static class EstimatedAbsoluteNormalColorizer extends EstimatedNormalColorizer {
		
		@Override
		public int getColor() {
			// Uses absolute components, so opposite normals get the same color.
			return E3DColor.rgb((int) (Math.abs(normal.x) * 255), (int) (Math.abs(normal.y) * 255), (int) (Math.abs(normal.z) * 255), 255);
		}

		@Override
		public String getName() {
			return "Normal (abolute x,y,z values)";
		}
	}

	public static class SingleOrbitTrapColorizer extends FractalColorizer {
		
		private final E3DNumber orbit;
		
		private double frequency;
		
		private double normDist = 0.;
		
		private double minDist = Double.POSITIVE_INFINITY;

		public SingleOrbitTrapColorizer(E3DNumber orbit, double frequency) {
			this.orbit = orbit;
			this.frequency = frequency;
		}
		
		@Override
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			super.init(c, z, sqBailOut);
			minDist = Double.POSITIVE_INFINITY;
			normDist = 0.;
		}

		@Override
		public void next(E3DNumber c, E3DNumber z, int iter) {
			minDist = Math.min(minDist, z.dist(orbit));
			// minDist never grows, so normDist stays at the first iteration's distance and the
			// ratio lies in 0..1. For example, distances 0.8, 0.2 and 0.5 leave minDist 0.2 and
			// ratio 0.25. If next is never called, the ratio is infinite.
			normDist = MathUtils.max(normDist, minDist);
		}

		@Override
		public int getColor() {
			return E3DColor.hsb((float)(minDist / normDist * frequency), 1, 1, 255);
		}

		@Override
		public String getName() {
			return "Min. dist. to one orbit trap as the hue value";
		}

		public void setFrequency(double frequency) {
			this.frequency = frequency;
		}
	}
	
	public static class MultiOrbitTrapColorizer extends FractalColorizer {
		
		private final E3DNumber redOrbit;
		
		private final E3DNumber greenOrbit;

		private final E3DNumber blueOrbit;
		
		private double normDist = 0.;
		
		private double minRedDist = Double.POSITIVE_INFINITY;

		private double minGreenDist = Double.POSITIVE_INFINITY;

		private double minBlueDist = Double.POSITIVE_INFINITY;

		public MultiOrbitTrapColorizer(E3DNumber redOrbit, E3DNumber greenOrbit, E3DNumber blueOrbit) {
			this.redOrbit = redOrbit;
			this.greenOrbit = greenOrbit;
			this.blueOrbit = blueOrbit;
		}
		
		@Override
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			super.init(c, z, sqBailOut);
			minRedDist = Double.POSITIVE_INFINITY;
			minGreenDist = Double.POSITIVE_INFINITY;
			minBlueDist = Double.POSITIVE_INFINITY;
			normDist = 0.;
		}

		@Override
		public void next(E3DNumber c, E3DNumber z, int iter) {
			minRedDist = Math.min(minRedDist, z.dist(redOrbit));
			minGreenDist = Math.min(minGreenDist, z.dist(greenOrbit));
			minBlueDist = Math.min(minBlueDist, z.dist(blueOrbit));
			// normDist holds the largest of the three first-iteration distances, so each channel
			// shows how much closer the orbit came to its own trap.
			normDist = MathUtils.max(normDist, minRedDist, minBlueDist, minGreenDist);
		}

		@Override
		public int getColor() {
			// The clamps bound each channel; the int cast turns NaN from 0/0 into 0 and an
			// infinite ratio into a large value that clamps to 255.
			return E3DColor.rgb(
				Math.max(0, Math.min(255, (int)(minRedDist / normDist * 255))),
				Math.max(0, Math.min(255, (int)(minGreenDist / normDist * 255))),
				Math.max(0, Math.min(255, (int)(minBlueDist / normDist * 255))),
				255
			);
		}

		@Override
		public String getName() {
			return "Min. dist. to 3 orbit traps for red, green, blue";
		}
	}
	
	public static class ZColorizer extends FractalColorizer {
		
		/**
		 * Keeps a reference to the last z passed to next, not a copy, and init does not clear it,
		 * so an orbit with no next calls reuses the previous one.
		 */
		private E3DNumber z = null;
		
		public ZColorizer() {}
		
		@Override
		public void next(E3DNumber c, E3DNumber z, int iter) {
			this.z = z;
		}

		@Override
		public int getColor() {
			if (z == null) {
				return 0xFF000000;
			}
			// Only Quaternion values are supported; any other E3DNumber fails this cast.
			Quaternion zi = (Quaternion) z;
			double red = Math.abs(zi.imagI());
			double green = Math.abs(zi.imagJ());
			double blue = Math.abs(zi.real());
			// Scales so the largest channel is 255: i 0.5, j -0.25 and real 1 give red 127, green
			// 63 and blue 255.
			double norm = MathUtils.max(red, green, blue);
			if (norm == 0) {
				return E3DColor.rgb(85, 85, 85, 255);
			}
			return E3DColor.rgb(
				(int)(red / norm * 255),
				(int)(green / norm * 255),
				(int)(blue / norm * 255),
				255
			);
		}

		@Override
		public String getName() {
			return "Last Z.{x,y,z} for red, green, blue";
		}
	}

	public static class AxisTrapColorizer extends FractalColorizer {
		
		private double normDist = 0.;
		
		private double minRedDist = Double.POSITIVE_INFINITY;

		private double minGreenDist = Double.POSITIVE_INFINITY;

		private double minBlueDist = Double.POSITIVE_INFINITY;
		
		public AxisTrapColorizer() {}
		
		@Override
		public void init(E3DNumber c, E3DNumber z, double sqBailOut) {
			minRedDist = Double.POSITIVE_INFINITY;
			minGreenDist = Double.POSITIVE_INFINITY;
			minBlueDist = Double.POSITIVE_INFINITY;
			normDist = 0.;
		}

		@Override
		public void next(E3DNumber c, E3DNumber z, int iter) {
			// Tracks the smallest absolute r, i and j components seen, with the same
			// first-iteration normalisation as the orbit traps.
			minRedDist = Math.min(minRedDist, Math.abs(((Quaternion) z).r));
			minGreenDist = Math.min(minGreenDist, Math.abs(((Quaternion) z).i));
			minBlueDist = Math.min(minBlueDist, Math.abs(((Quaternion) z).j));
			normDist = MathUtils.max(normDist, minRedDist, minBlueDist, minGreenDist);
		}

		@Override
		public int getColor() {
			// Inverted, so a channel is brighter the closer its component came to zero.
			return E3DColor.rgb(
				Math.max(0, Math.min(255, 255 - (int)(minRedDist / normDist * 255))),
				Math.max(0, Math.min(255, 255 - (int)(minGreenDist / normDist * 255))),
				Math.max(0, Math.min(255, 255 - (int)(minBlueDist / normDist * 255))),
				255
			);
		}

		@Override
		public String getName() {
			return "The 3 axes as orbit traps for red, green, blue";
		}
	}
	
	public static class IterColorizer extends FractalColorizer {
		
		/**
		 * Last iteration index passed to next; init does not reset it.
		 */
		private int iter;

		@Override
		public void next(E3DNumber c, E3DNumber z, int iter) {
			this.iter = iter;
		}

		@Override
		public int getColor() {
			if (iter == 0) {
				return 0xFF000000;
			}
			// Each channel takes one base-3 digit of iter, 0, 127 or 255, and the pattern repeats
			// every 27 iterations. Example: iter 5 gives red 0, green 1, blue 2.
			return E3DColor.rgb(
				Math.max(0, iter / 9 % 3 * 128 - 1),
				Math.max(0, iter / 3 % 3 * 128 - 1),
				Math.max(0, iter / 1 % 3 * 128 - 1),
				255);
		}

		@Override
		public String getName() {
			return "Number of iterations";
		}
	}

	/**
	 * The presets keep per-orbit state in their fields, so two computations using one preset at
	 * the same time would overwrite each other's values.
	 */
	public static final FractalColorizer FIXED_COLORIZER = new FixedColorizer(0xFFFFFFFF);
	public static final FractalColorizer GLOW_COLORIZER = new GlowColorizer(0xFFFFFFFF, 0xFFFF6600, new E3DVector(0.0, 0.0, 0.0), 2., .5, GlowColorizer.GlowShape.SPHERE, true);
	public static final FractalColorizer SINGLE_ORBIT_TRAP_COLORIZER = new SingleOrbitTrapColorizer(new Quaternion(-.25, -.125, .125, 0), 1.);
	public static final FractalColorizer MULTI_ORBIT_TRAP_COLORIZER = new MultiOrbitTrapColorizer(new Quaternion(-.25, 0, 0, 0), new Quaternion(0, 0, 0, 0), new Quaternion(.25, 0, 0, 0));
	public static final FractalColorizer AXIS_TRAP_COLORIZER = new AxisTrapColorizer();
	public static final FractalColorizer ESTIMATED_DISTANCE_COLORIZER = new EstimatedDistanceColorizer(.1);
	public static final FractalColorizer ESTIMATED_NORMAL_COLORIZER = new EstimatedNormalColorizer();
	public static final FractalColorizer ESTIMATED_ABSOLUTE_NORMAL_COLORIZER = new EstimatedAbsoluteNormalColorizer();
	public static final FractalColorizer Z_COLORIZER = new ZColorizer();
	public static final FractalColorizer ITER_COLORIZER = new IterColorizer();
}

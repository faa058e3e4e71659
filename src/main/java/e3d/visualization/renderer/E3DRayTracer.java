package e3d.visualization.renderer;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DRotation;
import e3d.utils.MathUtils;
import e3d.utils.ProgressListener;
import e3d.utils.TaskUtils;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.image.E3DImage;
import e3d.visualization.space.Point;
import e3d.visualization.space.Scan;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of a raytracing algorithm with lights, shadows and
 * reflections.
 */
public class E3DRayTracer
{
	/*============================== STATIC CLASSES ==========================*/
	/**
	 * color of a ray, with components in the unit range.
	 */
	protected static class RayColor
	{
		public RayColor(double red, double green, double blue, double alpha)
		{
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.alpha = alpha;
		}

		/**
		 * Each channel is scaled into 0 to 1, so 255 becomes 1.0.
		 */
		public RayColor(int color)
		{
			this.red = E3DColor.red(color) / 255.0;
			this.green = E3DColor.green(color) / 255.0;
			this.blue = E3DColor.blue(color) / 255.0;
			this.alpha = E3DColor.alpha(color) / 255.0;
		}

		/**
		 * Components are truncated and clamped to 0 to 255, since lighting sums and HSV changes
		 * can push them out of range.
		 */
		public int getColor()
		{
			return E3DColor.rgb(
				Math.max(0, Math.min(255, (int)(red * 255))),
				Math.max(0, Math.min(255, (int)(green * 255))),
				Math.max(0, Math.min(255, (int)(blue * 255))),
				Math.max(0, Math.min(255, (int)(alpha * 255))));
		}

		public double getLuminocity()
		{
			return (red + green + blue) / 3.0;
		}

		public void changeHSV(double hueAdd, double satMul, double valMul)
		{
			double max = MathUtils.max(red, green, blue);
			double min = MathUtils.min(red, green, blue);
			double delta = max - min;
			// With max 0, saturation is 0 and the result is black.
			double h, s, v = max * valMul;
			s = (max == 0) ? 0 : (delta / max) * satMul;
			// Gray input leaves the hue at 0 and does not apply hueAdd.
			if (max == min)
			{
				h = 0;
			}
			else
			{
				if (max == red)
				{
					h = (green - blue) / delta + ((green < blue) ? 6 : 0);
				}
				else
				{
					if (max == green)
					{
						h = (blue - red) / delta + 2;
					}
					else
					{
						h = (red - green) / delta + 4;
					}
				}
				h /= 6.0;
				h += hueAdd;
			}

			// A non-negative hue keeps the remainder in 0 to 5, so one case always matches. For
			// example, (1, 0.5, 0) gives h = 1/12, i = 0 and f = 0.5, which returns (1, 0.5, 0).
			double i = Math.floor(h * 6);
			double f = h * 6 - i;
			double p = v * (1 - s);
			double q = v * (1 - f * s);
			double t = v * (1 - (1 - f) * s);

			switch ((int)i % 6)
			{
			case 0:
				red = v;
				green = t;
				blue = p;
				break;
			case 1:
				red = q;
				green = v;
				blue = p;
				break;
			case 2:
				red = p;
				green = v;
				blue = t;
				break;
			case 3:
				red = p;
				green = q;
				blue = v;
				break;
			case 4:
				red = t;
				green = p;
				blue = v;
				break;
			case 5:
				red = v;
				green = p;
				blue = q;
				break;
			}
		}
		protected double red, green, blue, alpha;
	}

	/**
	 * defines main directions of the screen.
	 */
	protected static class Screen
	{
		public Screen(int width, int height, E3DVector viewPos,
			E3DVector focusPnt, E3DBoundingBox bounds)
		{
			/*
			 * creation of view line.
			 */
			centralViewRay = new E3DLine(viewPos, focusPnt.diff(viewPos));
			// Corners are laid out in the z = 0 plane around the origin, turned to face the view
			// direction, and then moved onto the focus point.
			E3DRotation spin = new E3DRotation(centralViewRay.b, false, false,
				false); //spin rotation
			/*
			 * defining corners according to the screen.
			 */
			final E3DVector upperLeftCorner =
				new E3DVector(-bounds.width() / 2.0, -bounds.height() / 2.0, 0);
			// The screen spans the bounds' width and height whatever the pixel counts, so pixels
			// need not be square.
			final E3DVector upperRightCorner =
				new E3DVector(bounds.width() / 2.0, -bounds.height() / 2.0, 0);
			final E3DVector lowerLeftCorner =
				new E3DVector(-bounds.width() / 2.0, bounds.height() / 2.0, 0);

			/*
			 * applying spin transformation.
			 */
			spin.transform(upperLeftCorner);
			spin.transform(upperRightCorner);
			spin.transform(lowerLeftCorner);

			/*
			 * moving corners.
			 */
			upperLeftCorner.x += focusPnt.x;
			upperLeftCorner.y += focusPnt.y;
			upperLeftCorner.z += focusPnt.z;
			upperRightCorner.x += focusPnt.x;
			upperRightCorner.y += focusPnt.y;
			upperRightCorner.z += focusPnt.z;
			lowerLeftCorner.x += focusPnt.x;
			lowerLeftCorner.y += focusPnt.y;
			lowerLeftCorner.z += focusPnt.z;

			// Each direction is one pixel step. For example, a bounds width of 200 over 100 pixels
			// gives a step of 2 units.
			colRay = new E3DLine(upperLeftCorner, upperRightCorner.diff(
				upperLeftCorner).quotient(width)); //column ray
			rowRay = new E3DLine(upperLeftCorner, lowerLeftCorner.diff(
				upperLeftCorner).quotient(height)); //row ray
		}
		/**
		 * column line.
		 */
		protected final E3DLine colRay;
		/**
		 * row line.
		 */
		protected final E3DLine rowRay;
		/**
		 * main view line.
		 */
		protected final E3DLine centralViewRay;
	}
	/*============================== STATIC FIELDS ===========================*/
	/**
	 * color of background.
	 */
	protected final static E3DColor BACKGROUND_COLOR = new E3DColor(
		255, 255, 255, 0);

	/*============================== DYNAMIC FIELDS ==========================*/
	/**
	 * maximum recursion depth.
	 */
	protected int maxDepth = 0;
	/**
	 * offset factor.
	 */
	protected double offsetFactor = 3;
	/**
	 * default atom material.
	 */
	protected E3DMaterial defaultMaterial;
	/**
	 * type of image.
	 */
	protected E3DImage.Type imageType;
	/**
	 * progress listeners.
	 */
	protected final CopyOnWriteArrayList<ProgressListener> progressListeners =
		new CopyOnWriteArrayList<ProgressListener>();

	/*============================== CONSTRUCTORS ============================*/
	/**
	 * No-argument constructor. It initialized tracer to default parameters.
	 */
	public E3DRayTracer()
	{
		// Gives atoms with a null material a substitute in trace.
		defaultMaterial = new E3DMaterial();
		imageType = E3DImage.Type.AWT;
	}

	/**
	 * sets up the renderer.
	 * @param maxDepth maximum recursion depth of ray tracing algorithm.
	 * @param offsetFactor factor to which multiply an approximate voxel size in
	 * order to obtain the offset of the ray from intersection point. This
	 * parameter will be used for shadowing and relfection ray creation.
	 * @param defaultMaterial material to use as substitute of null.
	 * @param imageType type of bitmap to use.
	 */
	public E3DRayTracer(int maxDepth, double offsetFactor,
		E3DMaterial defaultMaterial, E3DImage.Type imageType)
	{
		// Values are stored without checks. A maxDepth of 0 or less disables reflections.
		this.maxDepth = maxDepth;
		this.offsetFactor = offsetFactor;
		this.defaultMaterial = defaultMaterial;
		this.imageType = imageType;
	}

	/*============================== GETTERS =================================*/
	/**
	 * returns tracer maximum recursion depth.
	 * @return maximum recursion depth level.
	 */
	public int getMaxDepth()
	{
		return maxDepth;
	}

	/**
	 * returns offset factor.
	 * @return offset factor.
	 */
	public double getOffsetFactor()
	{
		return offsetFactor;
	}

	/**
	 * returns default atom material.
	 * @return default atom material.
	 */
	public E3DMaterial getDefaultMaterial()
	{
		return defaultMaterial;
	}

	/**
	 * returns image type.
	 * @return image type.
	 */
	public E3DImage.Type getImageType()
	{
		return imageType;
	}

	/*============================== SETTERS =================================*/
	/**
	 * sets renderer maximum recursion level.
	 * @param maxDepth maximum recursion level to set.
	 */
	public void setMaxDepth(int maxDepth)
	{
		this.maxDepth = maxDepth;
	}

	/**
	 * sets offset factor.
	 * @param factor factor to set.
	 */
	public void setOffsetFactor(double factor)
	{
		offsetFactor = factor;
	}

	/**
	 * sets default material.
	 * @param material default material to set.
	 */
	public void setDefaultMaterial(E3DMaterial material)
	{
		defaultMaterial = material;
	}

	/**
	 * sets bitmap image type.
	 * @param imageType image type to set.
	 */
	public void setImageType(E3DImage.Type imageType)
	{
		this.imageType = imageType;
	}

	/*============================== PUBLIC METHODS ==========================*/
	/**
	 * renders scene in the image.
	 * @param scene scene to render.
	 * @param xyzBuffer buffer receiving the hit coordinates of each pixel, or
	 * null.
	 * @return rendered image.
	 * @throws InterruptedException if processing has been interrupted.
	 */
	public E3DImage getImage(E3DScene scene, int width, int height,
		int mode, float[][][] xyzBuffer) throws InterruptedException
	{
		E3DBoundingBox bounds = scene.getBounds();
		List<E3DLight> lights = scene.getLights();
		E3DEnvironment environment = scene.getEnvironment();
		E3DVector viewPos = scene.getViewerPosition();
		E3DVector focusPnt = scene.getFocusPoint();
		Scan<E3DAtom> scan = scene.getScan();

		/*
		 * calculating offset factor.
		 */
		final E3DVector voxelSize = scan.getElementSize();
		// The offset is the voxel diagonal times the factor. For example, 1x1x1 voxels with factor
		// 3 give 3·√3 ≈ 5.2.
		double offset = offsetFactor * Math.sqrt(voxelSize.x * voxelSize.x +
			voxelSize.y * voxelSize.y + voxelSize.z * voxelSize.z);

		/*
		 * informing of processing start.
		 */
		for (ProgressListener listener : progressListeners)
		{
			listener.init(width, "RENDERING");
		}

		/*
		 * informing of initial progress.
		 */
		for (ProgressListener listener : progressListeners)
		{
			listener.done(0, "rendering");
		}

		/*
		 * creating the screen object.
		 */
		final Screen screen =
			new Screen(width, height, viewPos, focusPnt, bounds);

		/*
		 * creating the image.
		 */
		final E3DImage image = E3DImage.image(width, height, BACKGROUND_COLOR,
			imageType); //result image

		/*
		 * column cycle.
		 */
		final E3DLine ray = new E3DLine(); //view ray
		final E3DVector pixelPos = new E3DVector(); //position of a pixel
		for (int col = 0; col < width; col++)
		{
			// The row line's origin is moved to the top of each column, so this Screen serves only
			// one render.
			screen.rowRay.a.set(screen.colRay.point(col));
			/*
			 * line cycle.
			 */
			for (int row = 0; row < height; row++)
			{
				// Pixel positions fall on pixel corners, not centres: col 0 and row 0 give the
				// upper left corner itself.
				screen.rowRay.point(row, pixelPos);

				/*
				 * interruption checking.
				 */
				if (TaskUtils.isInterrupted())
				{
					// This is checked before every pixel, and the throw discards the partly drawn
					// image.
					throw new InterruptedException();
				}

				/*
				 * creating a ray from user eyes to the screen pixel.
				 */
				ray.set(viewPos, pixelPos.diff(viewPos));

				/*
				 * finding point whose color must be calculated.
				 */
				Point<E3DAtom> point = scan.getNextPointInRay(
					ray.a.x, ray.a.y, ray.a.z,
					ray.b.x, ray.b.y, ray.b.z,
					0, Double.POSITIVE_INFINITY);

				/*
				 * tracing color.
				 */
				RayColor color = trace(ray, point, scan, environment, lights,
					offset, maxDepth);

				/*
				 * painting the pixel when an atom is hit or the environment
				 * is directly visible.
				 */
				if (color != null && (point != null ||
					(environment != null && environment.isDirectlyVisible())))
				{
					// A miss is painted only if the environment is directly visible. Otherwise the
					// pixel keeps the transparent white background.
					image.setRGB(col, row, color.getColor());
				}

				// The buffer is indexed [col][row][axis] and must be at least width by height by
				// 3.
				if (xyzBuffer != null)
				{
					if (point != null)
					{
						xyzBuffer[col][row][0] = (float)point.x;
						xyzBuffer[col][row][1] = (float)point.y;
						xyzBuffer[col][row][2] = (float)point.z;
					}
					else
					{
						// Infinity in all three coordinates marks a pixel whose ray hit no atom.
						xyzBuffer[col][row][0] = Float.POSITIVE_INFINITY;
						xyzBuffer[col][row][1] = Float.POSITIVE_INFINITY;
						xyzBuffer[col][row][2] = Float.POSITIVE_INFINITY;
					}
				}
			}
			/*
			 * informing of progress.
			 */
			for (ProgressListener listener : progressListeners)
			{
				listener.done(col, "rendering");
			}
		}
		/*
		 * informing of processing end.
		 */
		for (ProgressListener listener : progressListeners)
		{
			listener.done(width, "Rendering complete");
		}

		for (ProgressListener listener : progressListeners)
		{
			listener.finish();
		}
		return image;
	}

	/*============================== PROTECTED METHODS =======================*/
	/**
	 * traces the color of a ray.
	 * @param ray starting ray to notNullPoint.
	 * @param notNullPoint intersection point of the ray, or null if none.
	 * @param scan scan of atoms.
	 * @param lights lights in the scene.
	 * @param environment environment color.
	 * @param offset offset to use when taking points.
	 * @param recursionLevel current recursion depth.
	 * @return color of the ray.
	 */
	protected RayColor trace(E3DLine ray, Point<E3DAtom> notNullPoint,
		Scan<E3DAtom> scan, E3DEnvironment environment, List<E3DLight> lights,
		double offset, int recursionLevel)
	{
		/*
		 * point whose color must be calculated.
		 */
		if (notNullPoint == null)
		{
			/*
			 * ray goes to infinite.
			 */
			if (environment == null)
			{
				// A null result means nothing is painted, so getImage leaves the background pixel.
				return null;
			}
			else
			{
				Integer environmentColor =
					environment.getColor(ray.a.x, ray.a.y, ray.a.z,
					ray.b.x, ray.b.y, ray.b.z);
				if (environmentColor == null)
				{
					return null;
				}
				else
				{
					return new RayColor(environmentColor);
				}
			}
		}
		final E3DAtom atom = notNullPoint.getAtom();

		/*
		 * calculating normal of the surface.
		 */
		final E3DVector normal = atom.getNormal();
		E3DMaterial material = (atom.getMaterial() == null) ? defaultMaterial :
			atom.getMaterial();

		// Normal is changed in place and then scaled by n, so the point moves exactly offset along
		// it. For example, a normal of length 2 with offset 3 gives n = 1.5.
		normal.oppose(ray.b);
		double n = offset / normal.length();
		// This lifted point starts both shadow and reflection rays, so neither of them hits the
		// atom just found.
		final Point<E3DAtom> point =
			new Point<E3DAtom>(notNullPoint.x + normal.x * n,
			notNullPoint.y + normal.y * n,
			notNullPoint.z + normal.z * n, atom);
		//reflection ray move of 
		//offset related to the
		//collision point.

		/*
		 * calculating reflection ray.
		 */
		E3DLine reflectedRay = new E3DLine(point, ray.b.mirrored(normal));

		/*
		 * lighting.
		 */
		RayColor color = traceLights(point, normal, offset, reflectedRay,
			material, lights, scan);

		/*
		 * generating reflected ray of light.
		 */
		if (recursionLevel > 0)
		{
			double reflectivity = material.getReflectivity();
			// Zero reflectivity or an invalid reflected ray skips recursion, and so does a
			// maxDepth of 0 or less.
			if (reflectivity > 0 && reflectedRay.isValid())
			{
				/*
				 * finding point whose color must be reflected too.
				 */
				Point<E3DAtom> reflectedNotNullPoint = scan.getNextPointInRay(
					reflectedRay.a.x, reflectedRay.a.y, reflectedRay.a.z,
					reflectedRay.b.x, reflectedRay.b.y, reflectedRay.b.z,
					offset / reflectedRay.b.length(),
					Double.POSITIVE_INFINITY);

				/*
				 * tracing reflected color.
				 */
				RayColor reflectedColor = trace(reflectedRay,
					reflectedNotNullPoint,
					scan, environment, lights, offset, recursionLevel - 1);

				// A null reflection, from a ray that leaves the scan with no environment color,
				// keeps the local color unmixed.
				if (reflectedColor != null)
				{
					double luminocity = color.getLuminocity();
					/*
					 * red, green and blue components of reflected light are all
					 * mixed with the same reflection coefficient: a parabola
					 * in the luminocity peaking at mid luminocity, plus a
					 * linear term decreasing with luminocity.
					 */
					double factor = reflectivity / 2 - MathUtils.square(
						(luminocity - 0.5) * reflectivity) + reflectivity / 2
						* (1 - luminocity);

					// For example, reflectivity 1 gives a factor of 0.75 at luminocity 0 or 0.5,
					// and 0.25 at luminocity 1.
					color.red =
						color.red * (1 - factor) + reflectedColor.red * factor;
					color.green =
						color.green * (1 - factor) +
						reflectedColor.green * factor;
					color.blue =
						color.blue * (1 - factor) + reflectedColor.blue * factor;
				}
			}
		}
		return color;
	}

	/**
	 * calculates all illumination and shadows and returns color.
	 * @param point 3D point from which reflection ray must be traced.
	 * @param normal vector normal to the surface.
	 * @param offset offset to add to eliminate bad intersection.
	 * @param reflected line reflected from the line.
	 * @return color of the point.
	 * @param lights vector containing all sources of light of the scene.
	 * @param scan scan of atoms.
	 */
	protected RayColor traceLights(Point<E3DAtom> point,
		E3DVector normal, double offset, E3DLine reflected,
		E3DMaterial material, List<E3DLight> lights, Scan<E3DAtom> scan)
	{
		int color = point.getAtom().getColor();
		double alpha = E3DColor.alpha(color) / 255.0;

		// Alpha comes from the atom alone and is not averaged over lights.
		RayColor cumulatedColor = new RayColor(0.0, 0.0, 0.0, alpha);

		for (E3DLight light : lights)
		{
			// This is rebuilt for each light because the light filter and changeHSV modify it in
			// place.
			RayColor voxelColor = new RayColor(color);
			/*
			 * light ray pointing the height point of the object and detecting
			 * if any atom stands in ray way.
			 */
			E3DVector lightPos = light.getPosition();
			E3DVector lightDir = point.diff(lightPos);
			E3DLine lightRay = new E3DLine(lightPos, lightDir);

			// The search covers parameters 0 to just under 1 along the light-to-point ray. It ends
			// offset short of the lifted point so that the point's own atom is never found.
			E3DAtom shadower = scan.getNextAtomInRay(
				lightRay.a.x, lightRay.a.y, lightRay.a.z,
				lightRay.b.x, lightRay.b.y, lightRay.b.z,
				0, 1 - offset / lightRay.b.length());

			RayColor lightColor = new RayColor(light.getColor());

			//adding 180 degrees in order to obtain real angle.
			double lightObjAngle = lightRay.b.angle(normal) + Math.PI;
			// Adding π flips the cosine sign. lightRay.b points from the light toward the point,
			// so a normal facing the light gives an angle near π and cos(2π) = 1, which is full
			// illumination. The reflection term ((cos + 1) / 2)^4 is 1 when the rays are aligned
			// and 0.0625 at a right angle.
			double lightRayAngle = lightRay.b.angle(reflected.b) + Math.PI;

			/*
			 * calculating collision factor from light: the cosine of the
			 * incidence angle, zero when the surface faces away from the
			 * light.
			 */
			double illumination = Math.max(Math.cos(lightObjAngle), 0.0);

			/*
			 * calculating reflective factor from light, highest when the
			 * light ray is aligned with the reflected ray. An exponent of 4
			 * narrows the reflection.
			 */
			double reflection = Math.pow((Math.cos(lightRayAngle) + 1) / 2, 4);

			/*
			 * luminocity is zero when an atom shadows the point.
			 */
			double luminocity =
				(shadower == null) ? light.getLuminocity(point) : 0.0;

			// A null glow color means the full material glow applies. Otherwise glow is scaled by
			// how similar the unfiltered atom color is to it.
			Integer glowColor = material.getGlowColor();
			/*
			 * glowness factor. In glow surfaces all angle dependent factors
			 * (illuminaton, reflection, ...) have no effect.
			 */
			double glow = material.getGlow() * ((glowColor == null) ? 1 :
				E3DColor.similarity(voxelColor.getColor(), glowColor));

			double glossiness = material.getGlossiness();

			/*
			 * factor combines luminocity and shadows with reflection and
			 * incidence illumination, weighted by the glossiness, and is then
			 * blended with the glow. It is used as the intensity parameter (V)
			 * in the HSV color model.
			 */
			double factor = luminocity * reflection * glossiness +
				luminocity * illumination * (1 - glossiness);
			// A glow of 1 forces the factor to 1 even in shadow, while a glow of 0 leaves it
			// unchanged.
			factor = factor * (1 - glow) + glow;

			/*
			 * color is filtered by the light color and modified following
			 * factor effect, using HSV color model: the more the factor is,
			 * the lower the saturation and the higher the intensity.
			 */
			voxelColor.red *= lightColor.red;
			voxelColor.green *= lightColor.green;
			voxelColor.blue *= lightColor.blue;
			// The factor sets brightness and inversely scales saturation. Factor 1 leaves the
			// filtered color as it is, 0 makes it black, and 0.5 halves its value and multiplies
			// its saturation by 1.5.
			voxelColor.changeHSV(0, 2 - factor, factor);

			/*
			 * average ray color obtained through the calculated values.
			 */
			cumulatedColor.red += voxelColor.red;
			cumulatedColor.green += voxelColor.green;
			cumulatedColor.blue += voxelColor.blue;
		}
		// An empty light list gives 0/0, which is NaN, in every channel, and getColor turns that
		// into 0.
		int nLights = lights.size();
		cumulatedColor.red /= nLights;
		cumulatedColor.green /= nLights;
		cumulatedColor.blue /= nLights;

		return cumulatedColor;
	}

	/*============================== PROGRESS MONITORING =====================*/
	/**
	 * adds observer to the object.
	 * @param listener a progress listener.
	 */
	public void addProgressListener(ProgressListener listener)
	{
		// The copy-on-write list lets listeners be added or removed while a render is iterating
		// over them.
		progressListeners.add(listener);
	}

	/**
	 * removes observer from the object.
	 * @param listener a progress listener.
	 */
	public void removeProgressListener(ProgressListener listener)
	{
		progressListeners.remove(listener);
	}

}

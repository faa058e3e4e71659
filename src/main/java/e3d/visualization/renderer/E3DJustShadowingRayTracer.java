package e3d.visualization.renderer;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DVector;
import e3d.visualization.image.E3DImage;
import e3d.visualization.space.Point;
import e3d.visualization.space.Scan;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.util.List;

/**
 * Raytracer computing only direct illumination and shadows, without
 * reflections.
 */
public class E3DJustShadowingRayTracer extends E3DRayTracer
{
	/*============================== CONSTRUCTORS ============================*/
	/**
	 * No-argument constructor. It initialized tracer to default parameters.
	 */
	public E3DJustShadowingRayTracer()
	{
	}

	/**
	 * sets up the renderer.
	 * @param offsetFactor factor to which multiply an approximate voxel size in
	 * order to obtain the offset of the ray from intersection point. This
	 * parameter will be used for shadowing and relfection ray creation.
	 * @param defaultMaterial material to use as substitute of null.
	 * @param imageType type of bitmap to use.
	 */
	public E3DJustShadowingRayTracer(double offsetFactor,
		E3DMaterial defaultMaterial, E3DImage.Type imageType)
	{
		// Passing a maximum depth of 0 makes trace skip reflection rays, though setMaxDepth can
		// raise it later.
		super(0, offsetFactor, defaultMaterial, imageType);
	}

	/*============================== PUBLIC METHODS ==========================*/
	/**
	 * traces the color of a ray in the scene.
	 * @param ray first ray to search intersection point.
	 * @param notNullPoint intersection point of the ray, or null if none.
	 * @param scene scene to render.
	 * @param offset offset of the rays from intersection points, used for
	 * shadowing and relfection ray creation.
	 * @return color traced.
	 */
	public RayColor trace(E3DLine ray, Point<E3DAtom> notNullPoint,
		E3DScene scene, double offset)
	{
		// Uses the scene's own scan, environment and lights with the current maxDepth. A null
		// point yields the environment color or null.
		return trace(ray, notNullPoint, scene.getScan(),
			scene.getEnvironment(), scene.getLights(), offset, maxDepth);
	}

	/*============================== PROTECTED METHODS =======================*/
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
	@Override
	protected RayColor traceLights(Point<E3DAtom> point, E3DVector normal,
		double offset, E3DLine reflected, E3DMaterial material,
		List<E3DLight> lights, Scan<E3DAtom> scan)
	{
		int color = point.getAtom().getColor();
		RayColor voxelColor = new RayColor(color);

		// Alpha is taken from the atom color and is never divided by the light count.
		RayColor cumulatedColor = new RayColor(0.0, 0.0, 0.0, voxelColor.alpha);

		for (E3DLight light : lights)
		{
			/*
			 * light ray pointing the height point of the object and detecting
			 * if any atom stands in ray way.
			 */
			E3DVector lightPos = light.getPosition();
			E3DVector lightDir = point.diff(lightPos);
			E3DLine lightRay = new E3DLine(lightPos, lightDir);

			// The shadow ray runs from the light (parameter 0) to the lifted point (parameter 1).
			// Stopping offset short of it, for example at 1 - 0.5/10 = 0.95 on a 10-unit ray,
			// keeps the point's own atom from counting as its shadower.
			E3DAtom shadower = scan.getNextAtomInRay(
					lightRay.a.x, lightRay.a.y, lightRay.a.z,
					lightRay.b.x, lightRay.b.y, lightRay.b.z,
					0,
					1 - offset / lightRay.b.length());

			RayColor lightColor = new RayColor(light.getColor());

			// No incidence angle, glossiness or glow is applied here: an unshadowed point gets the
			// light's full luminocity and a shadowed one gets nothing.
			double factor = (shadower == null) ? light.getLuminocity(point) :
				0.0;
			/*
			 * average ray color obtained through the calculated values.
			 */
			cumulatedColor.red += voxelColor.red * lightColor.red * factor;
			cumulatedColor.green += voxelColor.green * lightColor.green *
				factor;
			cumulatedColor.blue += voxelColor.blue * lightColor.blue * factor;
		}
		// With an empty light list the sums become 0/0, which is NaN, and getColor turns each such
		// channel into 0.
		int nLights = lights.size();
		cumulatedColor.red /= nLights;
		cumulatedColor.green /= nLights;
		cumulatedColor.blue /= nLights;

		return cumulatedColor;
	}
}

package e3d.visualization.renderer;

import e3d.euclidean.E3DLine;
import e3d.euclidean.E3DVector;
import e3d.visualization.image.E3DImage;
import e3d.visualization.space.Point;
import e3d.visualization.space.Scan;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;

import java.util.List;

/**
 * Raytracer using the atom colors as they are, without lights or shadows.
 */
public class E3DNoShadingRayTracer extends E3DRayTracer
{
	/*============================== CONSTRUCTORS ============================*/
	public E3DNoShadingRayTracer()
	{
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
	public E3DNoShadingRayTracer(int maxDepth, double offsetFactor,
		E3DMaterial defaultMaterial, E3DImage.Type imageType)
	{
		// Unlike the shadowing tracer, maxDepth is kept as given, so reflective materials still
		// recurse.
		super(maxDepth, offsetFactor, defaultMaterial, imageType);
	}

	/*============================== PROTECTED METHODS =======================*/
	/**
	 * returns the color of the atom at the point, ignoring lights.
	 * @param point 3D point from which reflection ray must be traced.
	 * @param normal vector normal to the surface.
	 * @param offset offset to add to eliminate bad intersection.
	 * @param reflected line reflected from the line.
	 * @return color of the atom.
	 * @param lights vector containing all sources of light of the scene.
	 * @param scan scan of atoms.
	 */
	@Override
	protected RayColor traceLights(Point<E3DAtom> point, E3DVector normal,
		double offset, E3DLine reflected, E3DMaterial material,
		List<E3DLight> lights, Scan<E3DAtom> scan)
	{
		// Lights, scan, normal, material and offset are all ignored, so no shadows are cast.
		// Reflections can still be blended in by trace when maxDepth is above 0, and the result is
		// a new object each call, so that blending may mutate it.
		return new RayColor(point.getAtom().getColor());
	}
}

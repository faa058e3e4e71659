/*
 * Renders fractal sets through each scan type and checks that the images show something; two
 * further tests probe single scans directly. render picks the scan class by the GUI's name and
 * sets a Julia or Mandelbrot subject, clipped to the cube ±1.25, as its object. It then ray traces
 * that scan at 48 x 48 from far out on -z, and countSetPixels counts opaque non-black pixels. The
 * other tests check the Naive scan's normals on a unit ball and the Direct scan's ray search
 * beside the box.
 */
package e3d.fractal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import e3d.euclidean.E3DVector;
import e3d.fractal.MyQuaternion.QuaternionMultiplicator;
import e3d.fractal.MyQuaternion.QuaternionSummarizer;
import e3d.visualization.image.E3DImage;
import e3d.visualization.object.E3DCubicSubject;
import e3d.visualization.object.E3DIntersectionSubject;
import e3d.visualization.object.E3DObject;
import e3d.visualization.object.E3DSubject;
import e3d.visualization.renderer.E3DRayTracer;
import e3d.visualization.scanner.E3DHybridSubjectScan;
import e3d.visualization.scanner.E3DObjectScan;
import e3d.visualization.scanner.E3DPhysicalObjectScan;
import e3d.visualization.scanner.E3DPhysicalSubjectScan;
import e3d.visualization.scanner.E3DVirtualSubjectScan;
import e3d.visualization.space.Voxel;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Renders a Julia and a Mandelbrot 3D set with each scan type that FractalGUI offers (Hybrid,
 * Direct, Naive, Full), built and rendered as FractalGUI's scanning and SpaceGUI's rendering do it.
 */
public class FractalRenderTest
{
	private static final int SIZE = 48;

	private static final E3DBoundingBox BOUNDS = new E3DBoundingBox(-1.25, -1.25, -1.25, 1.25, 1.25, 1.25);

	@Test
	public void rendersBothSetsWithEveryScanType() throws Exception
	{
		for(FractalType type : FractalType.values())
			for(String scanType : new String[] { "Hybrid", "Direct", "Naive", "Full" })
			{
				int hits = countSetPixels(render(type, scanType));
				// Each set and scan type must light more than 1/20 of the 2304 pixels; integer
				// division gives 115, so at least 116.
				assertTrue(type + " / " + scanType + " shows " + hits + " pixels of the set", hits > SIZE * SIZE / 20);
			}
	}

	/**
	 * The Naive scan takes each surface normal from the singular value decomposition of four
	 * probed surface points; on a sphere those normals must point radially, out to the empty side.
	 */
	@Test
	public void naiveScanNormalsAreSurfaceNormals() throws Exception
	{
		// Twenty-four cells on each axis over the 2.5-wide cube, so each cell edge is about 0.104.
		E3DPhysicalObjectScan scan = new E3DPhysicalObjectScan(BOUNDS, 24, 24, 24, 10, 8);
		// A solid unit ball: setPoint stores the squared radius, and getColor answers for the
		// point last set, -1 inside r < 1 and null outside.
		scan.setObject(new E3DObject()
		{
			private double r2;

			@Override
			public void setPoint(double x, double y, double z)
			{
				r2 = x * x + y * y + z * z;
			}

			@Override
			public Integer getColor()
			{
				return r2 < 1 ? -1 : null;
			}
		});
		List<Voxel<E3DAtom>> voxels = scan.getAllVoxels();
		// Guards against an empty scan, which would let the loop pass without checking anything.
		assertTrue(voxels.size() > 100);
		for(Voxel<E3DAtom> voxel : voxels)
		{
			// The voxel's indices mapped back to world coordinates; as the ball is centred at the
			// origin, this is also its outward radial direction.
			E3DVector radial = new E3DVector(scan.getCoords().x(voxel.i()), scan.getCoords().y(voxel.j()), scan.getCoords().z(voxel.k()));
			double cos = voxel.getAtom().getNormal().cosinus(radial);
			// A cosine above 0.95 keeps each normal within about 18 degrees of the radial
			// direction.
			assertTrue("normal " + voxel.getAtom().getNormal() + " at " + radial, cos > 0.95);
		}
	}

	/** The Direct scan finds nothing on a ray that passes the search box by, though the subject fills all space */
	@Test
	public void directScanRaysPassingTheBoxFindNothing() throws Exception
	{
		E3DVirtualSubjectScan scan = new E3DVirtualSubjectScan(BOUNDS, 8, 8, 8, 1.5);
		// The subject is present everywhere at distance 0 with a fixed normal, so only the search
		// box can make a ray miss.
		scan.setObject(new E3DSubject()
		{
			@Override
			public void setPoint(double x, double y, double z)
			{
			}

			@Override
			public Integer getColor()
			{
				return -1;
			}

			@Override
			public double getDistance()
			{
				return 0;
			}

			@Override
			public E3DVector getNormal()
			{
				return new E3DVector(0, 0, -1);
			}
		});
		// From (0, 0, -10) the direction (1, 0, 0.1) has reached only z = -9.875 when x leaves the
		// box at 1.25, while (0, 0, 1) runs straight through its centre.
		assertNull(scan.getNextPointInRay(0, 0, -10, 1, 0, 0.1, 0, Double.POSITIVE_INFINITY));
		assertNotNull(scan.getNextPointInRay(0, 0, -10, 0, 0, 1, 0, Double.POSITIVE_INFINITY));
	}

	private static E3DImage render(FractalType type, String scanType) throws Exception
	{
		E3DObjectScan scan;
		switch(scanType)
		{
			// Any other name, here "Full", falls to the default physical subject scan.
			case "Hybrid": scan = new E3DHybridSubjectScan(BOUNDS, SIZE, SIZE, SIZE, 1.5); break;
			case "Direct": scan = new E3DVirtualSubjectScan(BOUNDS, SIZE, SIZE, SIZE, 1.5); break;
			case "Naive": scan = new E3DPhysicalObjectScan(BOUNDS, SIZE, SIZE, SIZE, 10, 8); break;
			default: scan = new E3DPhysicalSubjectScan(BOUNDS, SIZE, SIZE, SIZE, 1.5, false);
		}
		E3DVector voxelSize = scan.getElementSize();
		// With equal cell edges of 2.5/48 ≈ 0.052, maxDist is about 0.052 and minDist half an edge
		// less, about 0.026; the max keeps minDist from going negative.
		double maxDist = voxelSize.mean();
		double minDist = Math.max(0, maxDist - voxelSize.min() / 2.0);
		// The Julia set uses a fixed quaternion constant; the Mandelbrot iteration starts from
		// zero.
		MyQuaternion start = type == FractalType.JULIA ? new MyQuaternion(-0.5, 0.45, -0.35, 0.25) : new MyQuaternion(0, 0, 0, 0);
		start.setMultiplicator(QuaternionMultiplicator.DEFAULT);
		start.setSummarizer(QuaternionSummarizer.DEFAULT);
		E3DSubject fractal = type == FractalType.JULIA
				? new Julia3D(2.0, 16, maxDist, minDist, FractalEstimator.FORWARD_GRADIENT_ESTIMATOR_ALL_JULIA, FractalColorizer.FIXED_COLORIZER, start, 0.0)
				: new Mandelbrot3D(2.0, 16, maxDist, minDist, FractalEstimator.FORWARD_GRADIENT_ESTIMATOR_ALL_MANDELBROT, FractalColorizer.FIXED_COLORIZER, start, 0.25);
		// Intersecting with the cube subject clips the fractal to BOUNDS, so nothing outside the
		// scanned box is rendered.
		scan.setObject(new E3DIntersectionSubject(fractal, new E3DCubicSubject(BOUNDS, -1)));

		E3DVector focusPoint = scan.getCenter();
		// The viewer lies on the -z axis, looking at the scan's centre; both lights below are
		// placed at the viewer.
		E3DVector viewPos = new E3DVector(0, 0, -10);
		viewPos.norm(100000);
		List<E3DLight> lights = new ArrayList<E3DLight>();
		lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 1.9, viewPos.dist(focusPoint), viewPos));
		lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 0.1, viewPos.dist(focusPoint), viewPos));
		// Only the hybrid scan is told the view and lights before the ray tracer runs.
		if(scan instanceof E3DHybridSubjectScan)
			((E3DHybridSubjectScan)scan).setViews(viewPos, focusPoint, lights);
		E3DRayTracer rayTracer = new E3DRayTracer();
		rayTracer.setDefaultMaterial(new E3DMaterial(0.5, 0.0, 0.0, -1, 0.0));
		rayTracer.setOffsetFactor(3);
		rayTracer.setMaxDepth(3);
		return rayTracer.getImage(new E3DScene(scan.getTightBounds(), scan, lights, viewPos, focusPoint, null), SIZE, SIZE, SIZE, new float[SIZE][SIZE][3]);
	}

	/** Pixels that are neither the transparent background nor black */
	private static int countSetPixels(E3DImage image)
	{
		int count = 0;
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 0; x < image.getWidth(); x++)
			{
				int rgb = image.getRGB(x, y);
				// Counts a pixel only when its alpha and its colour are both nonzero; transparent
				// 0x00FFFFFF and opaque black 0xFF000000 are both skipped.
				if((rgb >>> 24) != 0 && (rgb & 0xFFFFFF) != 0)
					count++;
			}
		return count;
	}
}

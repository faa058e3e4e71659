/*
 * Checks end to end that a Bezier square written as XML can be parsed, turned into surfaces,
 * scanned into a grid and ray traced into a visible red patch. The scene string goes to a
 * temporary file for XMLMeshParser, and the parsed meshes become Surfaces. Those surfaces are
 * split and transformed, then scanned by a SurfaceScan sized to their padded bounds. The scan is
 * rendered at 64 x 64, with the viewer and lights far out along -z. The test passes when more than
 * half the pixels are opaque and clearly red.
 */
package e3d.bezier;

import static org.junit.Assert.assertTrue;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DMultiTransformation;
import e3d.io.xml.XMLMeshObjects;
import e3d.io.xml.XMLMeshParser;
import e3d.visualization.image.E3DImage;
import e3d.visualization.renderer.E3DRayTracer;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SurfaceScanTest
{
	/** A red 100 x 100 Bezier square in the plane z=0, its normals towards the viewer at -z */
	private static final String SCENE = "<Scene><Tags/><Tangents>"
			+ "<Tangent id='t1'><Point x='0' y='0' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='t2'><Point x='100' y='0' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='t3'><Point x='0' y='100' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='t4'><Point x='100' y='100' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "</Tangents><BezierMeshes><BezierMesh id='m1' cols='2' rows='2'><Color r='255' g='0' b='0' a='255'/>"
			+ "<TangentRefs><TangentRef ref='t1'/><TangentRef ref='t2'/><TangentRef ref='t3'/><TangentRef ref='t4'/></TangentRefs>"
			+ "</BezierMesh></BezierMeshes></Scene>";

	@Test
	public void rendersABezierSceneReadFromXML() throws Exception
	{
		// readXML takes a File, so the scene string is written to a temporary file first and
		// deleted once it has been read.
		File file = File.createTempFile("scene", ".xml");
		Files.write(file.toPath(), SCENE.getBytes());
		XMLMeshObjects objects = new XMLMeshParser().readXML(file);
		file.delete();
		Surfaces surfaces = new Surfaces();
		// Needle meshes are added as surfaces and point meshes as point hoods, both sharing the
		// parsed tagger.
		surfaces.add(objects.getNeedleMeshes(), objects.getTagger());
		surfaces.addAsPointHoods(objects.getPointMeshes(), objects.getTagger());

		// as BezierGUI.scanning with its default settings
		Surfaces transformed = surfaces.split(1, 0, 0).transformed(new E3DMultiTransformation());
		E3DBoundingBox bounds = transformed.getBounds();
		double margin = 10;
		// Widens the box by 10 on every side; a square lying in z=0 alone spans no depth, so
		// without the margin the grid below would get no cells along z.
		bounds.x0 -= margin; bounds.x1 += margin; bounds.y0 -= margin; bounds.y1 += margin; bounds.z0 -= margin; bounds.z1 += margin;
		// The cell counts are the box's extents truncated to int, so the grid has about one cell
		// per world unit on each axis.
		SurfaceScan scan = new SurfaceScan(bounds, (int)bounds.width(), (int)bounds.height(), (int)bounds.depth());
		scan.setDensity(2);
		scan.setSurfaces(transformed);

		// as SpaceGUI.rendering
		E3DVector focus = scan.getCenter();
		// Viewer and light sit 100000 units out on -z, the side the normals face, so the square is
		// seen and lit from the front.
		E3DVector viewPos = new E3DVector(0, 0, -100000);
		E3DVector lightPos = new E3DVector(0, 0, -100000);
		List<E3DLight> lights = new ArrayList<E3DLight>();
		// Both lights are white and share one position, with strengths 1.9 and 0.1; each is given
		// its distance to the focus.
		lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 1.9, lightPos.dist(focus), lightPos));
		lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 0.1, viewPos.dist(focus), viewPos));
		E3DRayTracer rayTracer = new E3DRayTracer();
		rayTracer.setImageType(E3DImage.Type.SWT);
		rayTracer.setDefaultMaterial(new E3DMaterial(0.5, 0, 0, null, 0));
		rayTracer.setOffsetFactor(3);
		rayTracer.setMaxDepth(3);
		E3DImage image = rayTracer.getImage(new E3DScene(scan.getTightBounds(), scan, lights, viewPos, focus, null),
				64, 64, scan.getDepth(), new float[64][64][3]);

		// the background is transparent white; the surface is opaque and red
		int surface = 0;
		for(int y = 0; y < 64; y++)
			for(int x = 0; x < 64; x++)
			{
				int argb = image.getRGB(x, y);
				// Counts opaque pixels whose red exceeds blue by more than 20; for example
				// 0xFFC80000 (red 200, blue 0) counts, opaque white (red equals blue) does not.
				if((argb >>> 24) == 255 && ((argb >> 16) & 0xFF) > (argb & 0xFF) + 20)
					surface++;
			}
		// More than half of the 4096 pixels, so at least 2049, must show the surface.
		assertTrue("surface pixels: " + surface, surface > 64 * 64 / 2);
	}
}

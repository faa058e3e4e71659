package e3d.io.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.bezier.SurfaceScan;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.io.xml.XMLMeshObjects;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DBoundingBox;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class WavefrontExportTest
{
	private static long count(File file, String prefix) throws Exception
	{
		List<String> lines = Files.readAllLines(file.toPath());
		return lines.stream().filter(line -> line.startsWith(prefix)).count();
	}

	/** A flat 10 x 10 Bezier square at z=0, scanned as BezierGUI does, one voxel thick */
	private static File exportSquare(int border) throws Exception
	{
		NeedleMesh mesh = new NeedleMesh(2, 2);
		for(int i = 0; i < 4; i++)
			mesh.set(i % 2, i / 2, new Needle(new Position(i % 2 * 10, i / 2 * 10, 0), new E3DVector(0, 0, -1)));
		NeedleMeshes meshes = new NeedleMeshes();
		meshes.add(mesh);
		Surfaces surfaces = new Surfaces();
		surfaces.add(meshes, new Tagger<Object>());
		E3DBoundingBox bounds = surfaces.getBounds();
		bounds.x0 -= border; bounds.x1 += 1; bounds.y0 -= border; bounds.y1 += 1; bounds.z0 -= 1; bounds.z1 += 1;
		SurfaceScan scan = new SurfaceScan(bounds, 11 + border, 11 + border, 2);
		scan.setSurfaces(surfaces);

		File obj = File.createTempFile("space", ".obj");
		obj.deleteOnExit();
		File png = new File(obj.getPath() + ".png");
		png.deleteOnExit();
		new WavefrontSpaceExporter().export(scan, obj, png);
		return obj;
	}

	@Test
	public void exportsAScannedSpace() throws Exception
	{
		File obj = exportSquare(1);

		// 11 x 11 voxels in one layer: 12 x 12 corners on two levels; top, bottom and the border sides
		assertEquals(2 * 12 * 12, count(obj, "v "));
		assertEquals(2 * 11 * 11 + 4 * 11, count(obj, "f "));
		assertEquals(11 * 11, count(obj, "vt "));
		// the corners lie on the scene's coordinates: the square spans 0..11 in x and y
		List<String> lines = Files.readAllLines(obj.toPath());
		assertTrue(lines.contains("v 0.0 0.0 0.0") && lines.contains("v 11.0 11.0 1.0"));
	}

	/** Voxels in the first and the last column: a row's last corner stays apart from the next row's first */
	@Test
	public void exportsASpaceFilledToItsEdges() throws Exception
	{
		assertEquals(2 * 12 * 12, count(exportSquare(0), "v "));
	}

	/** A rendered 4 x 3 xyz-buffer of a plane, with one pixel where the rays hit nothing */
	@Test
	public void exportsAZBuffer() throws Exception
	{
		float[][][] xyz = new float[4][3][];
		for(int i = 0; i < 4; i++)
			for(int j = 0; j < 3; j++)
				xyz[i][j] = new float[] {i, j, 5};
		xyz[3][2] = new float[] {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};

		File obj = File.createTempFile("zbuffer", ".obj");
		new WavefrontZBufferExporter().export(xyz, obj);

		assertEquals(11, count(obj, "v "));
		assertEquals(11, count(obj, "vt "));
		assertEquals(5, count(obj, "f "));
		obj.delete();
	}

	/** A 3 x 2 needle mesh and a 2 x 2 point mesh */
	@Test
	public void exportsMeshes() throws Exception
	{
		NeedleMesh needleMesh = new NeedleMesh(3, 2);
		for(int i = 0; i < 6; i++)
			needleMesh.set(i % 3, i / 3, new Needle(new Position(i % 3, i / 3, 0), new E3DVector(0, 0, 1)));
		PointMesh pointMesh = new PointMesh(2, 2);
		for(int i = 0; i < 4; i++)
			pointMesh.set(i % 2, i / 2, new Position(i % 2, i / 2, 1));
		NeedleMeshes needleMeshes = new NeedleMeshes();
		needleMeshes.add(needleMesh);
		PointMeshes pointMeshes = new PointMeshes();
		pointMeshes.add(pointMesh);

		File obj = File.createTempFile("meshes", ".obj");
		new WavefrontMeshExporter().export(new XMLMeshObjects(needleMeshes, pointMeshes, null, null, new Tagger<Object>()), obj);

		assertEquals(10, count(obj, "v "));
		assertEquals(3, count(obj, "f "));
		List<String> lines = Files.readAllLines(obj.toPath());
		assertEquals("f 7/7 9/9 10/10 8/8", lines.get(lines.size() - 1));
		obj.delete();
	}
}

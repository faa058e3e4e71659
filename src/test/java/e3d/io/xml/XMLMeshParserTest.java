/*
 * Builds a small scene, writes it to XML and reads it back with a second parser, then checks that
 * every value, shared object and tag survives. The scene has two needle meshes that share one
 * needle, a point mesh with one empty cell, a texture plane and a tagger. Both parsers get the
 * same base directory before use. File paths written against that directory come back as files
 * under it.
 */
package e3d.io.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.texture.E3DTextureFile;
import e3d.texture.TexturePlane;
import e3d.texture.TexturePlanes;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class XMLMeshParserTest
{
	@Test
	public void writtenMeshesReadBackTheSame() throws Exception
	{
		File dir = Files.createTempDirectory("scene").toFile();
		Tagger<Object> tagger = new Tagger<Object>();

		// a 2 x 2 needle mesh whose last needle also sits in a second 1 x 1 mesh
		NeedleMesh needleMesh = new NeedleMesh(2, 2);
		// i % 2 is the column and i / 2 the row, so i = 0..3 fills (0,0), (1,0), (0,1), (1,1);
		// each needle sits at its grid cell at height 0.5 with the unit normal (0, 0.6, 0.8).
		for(int i = 0; i < 4; i++)
			needleMesh.set(i % 2, i / 2, new Needle(new Position(i % 2, i / 2, 0.5), new E3DVector(0, 0.6, 0.8)));
		needleMesh.setColor(new E3DColor(10, 20, 30, 40));
		needleMesh.setMaterial(new E3DMaterial(0.1, 0.2, 0.3, 0xFF00FF00, 0.4));
		needleMesh.setRoundness(0.5);
		needleMesh.setTexture(new E3DTextureFile(new File(dir, "tex/wood.png").getPath()));
		NeedleMesh shared = new NeedleMesh(1, 1);
		// The same Needle object, not a new one, goes into the 1 x 1 mesh; the assertSame after
		// reading depends on this.
		shared.set(0, 0, needleMesh.get(1, 1));
		tagger.addTag(needleMesh, "_FRONT");
		// Tags go on a whole mesh and on a single needle, so both kinds of object must keep their
		// tags through the file.
		tagger.addTag(needleMesh.get(0, 1), "corner");
		// a 2 x 1 point mesh with an empty cell
		PointMesh pointMesh = new PointMesh(2, 1);
		pointMesh.set(0, 0, new Position(7, 8, 9));
		tagger.addTag(pointMesh.get(0, 0), "point");
		// The plane carries the same "_FRONT" tag as the needle mesh; getTag must return it after
		// reading.
		TexturePlane plane = new TexturePlane(new File(dir, "sky.jpg"), "_FRONT", true);
		// The 2.5 given here is what the read plane later shows in its field d.
		plane.set(new E3DVector(1, 0, 0), 2.5);

		NeedleMeshes needleMeshes = new NeedleMeshes();
		needleMeshes.add(needleMesh);
		needleMeshes.add(shared);
		PointMeshes pointMeshes = new PointMeshes();
		pointMeshes.add(pointMesh);
		TexturePlanes planes = new TexturePlanes();
		planes.add(plane);

		XMLMeshParser parser = new XMLMeshParser();
		parser.setBaseDirectory(dir);
		File xml = new File(dir, "scene.xml");
		parser.writeXML(new XMLMeshObjects(needleMeshes, pointMeshes, null, planes, tagger), xml);
		// stored relative to the base, as BezierGUI resolves them against the file's directory
		String text = new String(Files.readAllBytes(xml.toPath()));
		// indexOf returning -1 means the absolute temp directory path appears nowhere in the
		// written text.
		assertEquals(-1, text.indexOf(dir.getPath()));

		// A fresh parser shares no state with the writer, so everything checked below comes from
		// the file alone.
		XMLMeshParser reader = new XMLMeshParser();
		reader.setBaseDirectory(dir);
		XMLMeshObjects read = reader.readXML(xml);
		Tagger<Object> readTagger = read.getTagger();

		assertEquals(2, read.getNeedleMeshes().size());
		NeedleMesh mesh = read.getNeedleMeshes().get(0);
		assertEquals(2, mesh.width());
		assertEquals(2, mesh.height());
		for(int i = 0; i < 4; i++)
		{
			// Positions and normals are compared through their toString forms.
			assertEquals(new Position(i % 2, i / 2, 0.5).toString(), mesh.get(i % 2, i / 2).point.toString());
			assertEquals(new E3DVector(0, 0.6, 0.8).toString(), mesh.get(i % 2, i / 2).normal.toString());
		}
		assertSame(mesh.get(1, 1), read.getNeedleMeshes().get(1).get(0, 0));
		assertEquals(new E3DColor(10, 20, 30, 40), mesh.getColor());
		assertEquals(new E3DMaterial(0.1, 0.2, 0.3, 0xFF00FF00, 0.4), mesh.getMaterial());
		assertEquals(0.5, mesh.getRoundness(), 0);
		assertEquals(new File(dir, "tex/wood.png"), mesh.getTexture());
		assertEquals(new HashSet<String>(Arrays.asList("_FRONT")), readTagger.getTags(mesh));
		assertEquals(new HashSet<String>(Arrays.asList("corner")), readTagger.getTags(mesh.get(0, 1)));

		PointMesh points = read.getPointMeshes().get(0);
		assertEquals(new Position(7, 8, 9).toString(), points.get(0, 0).toString());
		// The cell that was never set stays null after the round trip.
		assertEquals(null, points.get(1, 0));
		assertEquals(new HashSet<String>(Arrays.asList("point")), readTagger.getTags(points.get(0, 0)));

		TexturePlane readPlane = read.getTexturePlanes().get(0);
		assertEquals(new File(dir, "sky.jpg"), readPlane.getFile());
		assertEquals("_FRONT", readPlane.getTag());
		assertEquals(2.5, readPlane.d, 0);
	}
}

/*
 * For each of the two font classes, loads the 'H' and 'I' ZIP from FontZip, turns "HI" into
 * surfaces and scans them into a padded box. It then ray traces that scan from far along negative
 * z and counts the lit, opaque pixels. Each font is set up in order: loadFontData, setBoldness,
 * then setText before asBezierMeshs. Last, it checks that text with a character missing from the
 * ZIP throws E3DFontException.
 */
package e3d.typewriter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import e3d.bezier.SurfaceScan;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.visualization.image.E3DImage;
import e3d.visualization.renderer.E3DRayTracer;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

public class E3DFontTest
{
	/** Text from a font ZIP, scanned and ray traced as TypeWriterGUI and SpaceGUI do, with both font classes */
	@Test
	public void rendersTextAndRefusesAMissingCharacter() throws Exception
	{
		ZipFile zip = new ZipFile(FontZip.write());
		for(E3DFont font : new E3DFont[] {new E3DBubbleFont(E3DBubbleFont.BUBBLES), new E3DTubeFont(E3DTubeFont.TUBES)})
		{
			font.loadFontData(zip);
			font.setBoldness(2);
			font.setText("HI");
			Surfaces surfaces = font.asBezierMeshs();
			E3DBoundingBox bounds = surfaces.getBounds();
			// The padding is a tenth of the box height on every side; a box 40 units high gets 4
			// units added at each face.
			double margin = bounds.height() / 10.0;
			bounds.x0 -= margin; bounds.x1 += margin; bounds.y0 -= margin; bounds.y1 += margin; bounds.z0 -= margin; bounds.z1 += margin;
			// The scan has one cell per unit of the padded box, with each size cut down to an int.
			SurfaceScan scan = new SurfaceScan(bounds, (int)bounds.width(), (int)bounds.height(), (int)bounds.depth());
			scan.setSurfaces(surfaces);

			E3DVector focus = scan.getCenter();
			// The viewpoint sits far down the negative z axis, so it looks almost straight along z
			// at the scan centre.
			E3DVector viewPos = new E3DVector(0, 0, -100000);
			List<E3DLight> lights = new ArrayList<E3DLight>();
			lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 1.9, viewPos.dist(focus), viewPos));
			lights.add(new E3DLight.E3DUndirectedLight(0xFFFFFFFF, 0.1, viewPos.dist(focus), viewPos));
			E3DRayTracer rayTracer = new E3DRayTracer();
			rayTracer.setDefaultMaterial(new E3DMaterial(0.5, 0, 0, null, 0));
			int width = scan.getWidth(), height = scan.getHeight();
			E3DImage image = rayTracer.getImage(new E3DScene(scan.getTightBounds(), scan, lights, viewPos, focus, null),
					width, height, scan.getDepth(), new float[width][height][3]);

			// the text is opaque and lit; the background stays transparent
			int text = 0;
			// A pixel counts as text when its alpha is 255 and its blue channel is above 64.
			for(int y = 0; y < height; y++)
				for(int x = 0; x < width; x++)
					if((image.getRGB(x, y) >>> 24) == 255 && (image.getRGB(x, y) & 0xFF) > 64)
						text++;
			// Text must cover more than a twentieth and less than half the image; for a 100 x 50
			// image that is between 250 and 2500 pixels.
			assertTrue(font.getClass().getSimpleName() + " text pixels: " + text, text > width * height / 20 && text < width * height / 2);

			try
			{
				// FontZip writes only char_48 and char_49 entries, so 'X' (char_58) has no data.
				font.setText("HIX");
				fail("'X' is not in the font");
			}
			catch(E3DFont.E3DFontException expected)
			{
			}
		}
		zip.close();
	}
}

/*
 * Drives the Bezier GUI end to end: it writes a one-mesh scene to a temporary folder, starts the
 * GUI through GuiTestSupport, loads the scene, renders it and saves the image, then counts the red
 * pixels in the saved PNG. Both file dialogs are answered with Return, taking the files set
 * beforehand. Every read or change of the GUI's fields runs on the display thread through call.
 * The steps depend on their order: start renders what load left in surfaces, and save runs only
 * after the render has finished.
 */
package e3d.gui;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class BezierGUITest
{
	/** A red Bezier square from -1 to 1 in the plane z=0 */
	private static final String SCENE = "<Scene><Tags/><Tangents>"
			+ "<Tangent id='a'><Point x='-1' y='-1' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='b'><Point x='1' y='-1' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='c'><Point x='-1' y='1' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "<Tangent id='d'><Point x='1' y='1' z='0'/><Normal x='0' y='0' z='-1'/></Tangent>"
			+ "</Tangents><BezierMeshes><BezierMesh id='m' cols='2' rows='2'><Color r='255' g='0' b='0' a='255'/>"
			+ "<TangentRefs><TangentRef ref='a'/><TangentRef ref='b'/><TangentRef ref='c'/><TangentRef ref='d'/></TangentRefs>"
			+ "</BezierMesh></BezierMeshes></Scene>";

	@Test
	public void loadsRendersAndSavesAScene() throws Exception
	{
		File dir = Files.createTempDirectory("bezier").toFile();
		File scene = new File(dir, "square.xml");
		Files.write(scene.toPath(), SCENE.getBytes());
		File png = new File(dir, "square.png");

		Display display = GuiTestSupport.start(() -> new BezierGUI()
		{
			@Override
			public boolean hasLoadItem()
			{
				// The E3DGUI constructor calls this before it enters the SWT loop, so storing this
				// here is how the test thread reaches the object.
				GuiTestSupport.gui = this;
				return true;
			}
		});
		BezierGUI gui = (BezierGUI) GuiTestSupport.gui;
		// the files as chosen before, so that the dialogs propose them
		GuiTestSupport.call(display, () -> {
			gui.bezierMeshFile = scene;
			gui.bezierImageFile = png;
			// Set on the display thread together with the files, before any dialog opens.
			gui.bezierScales.setValue(1, 30);
			return null;
		});
		// Posts load, then presses Return every half second until surfaces is non-null;
		// confirmDialog gives up quietly after 40 rounds.
		GuiTestSupport.confirmDialog(display, gui::load, () -> gui.surfaces != null);
		GuiTestSupport.call(display, () -> {
			// Runs only after the load, since it renders the surfaces the load filled in.
			gui.start();
			return null;
		});
		// The render runs in the background, so the test waits up to 60 seconds for future to be
		// cleared and the scrollable image to hold a result.
		GuiTestSupport.waitFor(display, () -> gui.future == null && gui.scrollableImage.getImage() != null, 60000);
		GuiTestSupport.confirmDialog(display, gui::save, () -> png.exists());
		GuiTestSupport.close(display);

		// Read after close, once the GUI thread has ended and the file is complete.
		BufferedImage image = ImageIO.read(png);
		int red = 0;
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 0; x < image.getWidth(); x++)
			{
				int argb = image.getRGB(x, y);
				// A pixel counts as red when it is fully opaque and its red channel beats blue by
				// more than 20; e.g. 0xFFC81E1E has red 200 and blue 30, so it counts.
				if((argb >>> 24) == 255 && ((argb >> 16) & 0xFF) > (argb & 0xFF) + 20)
					red++;
			}
		// More than half of all pixels must be red, so the square has to fill most of the view.
		assertTrue("red pixels: " + red, red > image.getWidth() * image.getHeight() / 2);
	}
}

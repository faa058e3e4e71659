/*
 * Checks that DWTSmootherGUI smooths a noisy image. It writes a 120 x 90 grey ramp with seeded
 * noise to a temporary folder, starts the GUI, and sets the image where a load would leave it. It
 * then starts smoothing and compares the roughness of the result with that of the input. The GUI
 * is closed in all cases.
 */
package e3d.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DWTSmootherGUITest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void smoothsALoadedImage() throws Exception
	{
		BufferedImage noisy = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		// A fixed seed makes the noise, and so the roughness threshold, repeatable.
		Random random = new Random(1);
		// Each value is 60 + x plus 0..40 of noise, copied into all three channels by multiplying
		// by 0x010101. The largest, at x = 119, is 60 + 119 + 40 = 219, below 256, so no channel
		// spills into the next.
		for(int y = 0; y < 90; y++)
			for(int x = 0; x < 120; x++)
				noisy.setRGB(x, y, (60 + x + random.nextInt(41)) * 0x010101);
		final File file = folder.newFile("noisy.png");
		ImageIO.write(noisy, "png", file);

		Display display = GuiTestSupport.start(() -> new DWTSmootherGUI()
		{
			@Override
			public boolean hasLoadItem()
			{
				GuiTestSupport.gui = this;
				return super.hasLoadItem();
			}
		});
		final DWTSmootherGUI gui = (DWTSmootherGUI)GuiTestSupport.gui;
		try
		{
			// what load() does with the file its dialog returns
			GuiTestSupport.call(display, () -> {
				gui.originalImageFile = file;
				gui.unfilteredImage = new E3DImageSWT(file);
				gui.originalScrollableImage.setE3DImage(gui.unfilteredImage);
				return null;
			});
			// Posted without waiting, so the test thread is free to poll while start runs on the
			// display thread.
			display.asyncExec(gui::start);
			// Also waits until the smoothed view reports the full width of 120.
			GuiTestSupport.waitFor(display, () -> gui.future == null && gui.smoothedImage != null
					&& gui.smoothedScrollableImage.getWidth() == 120, 60000);

			E3DImage smoothed = gui.smoothedImage;
			assertEquals(120, smoothed.getWidth());
			assertEquals(90, smoothed.getHeight());
			// Smoothing must at least halve the summed neighbour differences of the input.
			assertTrue(roughness(smoothed) < roughness(gui.unfilteredImage) / 2);
		}
		finally
		{
			// Closing in finally ends the GUI thread even when an assertion fails.
			GuiTestSupport.close(display);
		}
	}

	/** Sum of the blue differences between horizontal neighbours */
	private static long roughness(E3DImage image)
	{
		long sum = 0;
		// Only the low byte, blue, is compared; the input is grey. For neighbours 0x5A5A5A and
		// 0x646464 the step is |100 - 90| = 10.
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 1; x < image.getWidth(); x++)
				sum += Math.abs((image.getRGB(x, y) & 0xff) - (image.getRGB(x - 1, y) & 0xff));
		return sum;
	}
}

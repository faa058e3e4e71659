/*
 * Renders FractalGUI from its start values, with 64 set on each of three resolution scales. It
 * then checks that more than a twentieth of the pixels differ from the corner pixel at (0, 0),
 * which is taken as the background.
 */
package e3d.gui;

import static org.junit.Assert.assertTrue;

import e3d.visualization.image.E3DImage;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class FractalGUITest
{
	@Test
	public void rendersTheFractalOfItsStartValues() throws Exception
	{
		Display display = GuiTestSupport.start(() -> new FractalGUI()
		{
			@Override
			public boolean hasLoadItem()
			{
				GuiTestSupport.gui = this;
				return false;
			}
		});
		FractalGUI gui = (FractalGUI) GuiTestSupport.gui;
		GuiTestSupport.call(display, () -> {
			for(int i = 0; i < 3; i++)
				gui.resolutionScales.setValue(i, 64);
			gui.start();
			return null;
		});
		GuiTestSupport.waitFor(display, () -> gui.future == null && gui.filteredImage != null, 60000);
		E3DImage image = gui.filteredImage;
		GuiTestSupport.close(display);

		// With a 64 x 64 image, more than 204 of the 4096 pixels must differ from the corner.
		int background = image.getRGB(0, 0), set = 0;
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 0; x < image.getWidth(); x++)
				if(image.getRGB(x, y) != background)
					set++;
		assertTrue("pixels of the set: " + set, set > image.getWidth() * image.getHeight() / 20);
	}
}

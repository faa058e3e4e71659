/*
 * Renders the text "HI" in TypeWriterGUI with the font file from FontZip.write. It then checks
 * that more than a twentieth of the result's pixels are opaque with blue above 64.
 */
package e3d.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import e3d.typewriter.FontZip;
import e3d.visualization.image.E3DImage;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class TypeWriterGUITest
{
	@Test
	public void rendersTheTypedTextWithTheChosenFont() throws Exception
	{
		File font = FontZip.write();
		Display display = GuiTestSupport.start(() -> new TypeWriterGUI()
		{
			@Override
			public boolean hasLoadItem()
			{
				GuiTestSupport.gui = this;
				return super.hasLoadItem();
			}
		});
		TypeWriterGUI gui = (TypeWriterGUI)GuiTestSupport.gui;

		// the font as the chooser leaves it and the text as typed
		GuiTestSupport.call(display, () -> {
			gui.fontDataGroup.setFiles(new File[] {font}, true, 0);
			// The text field is taken as the group's second child. setText sends no key events, so
			// KeyUp is notified as a keystroke would.
			Text text = (Text)gui.textGroup.getGroup().getChildren()[1];
			text.setText("HI");
			text.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
		// the start button's call; started and polled without waiting on the display thread,
		// which a message box would block
		display.asyncExec(gui::start);
		// Reads future and filteredImage straight from the test thread, for at most about 60
		// seconds; assertNotNull below reports a missing image.
		for(int i = 0; i < 600 && (gui.future != null || gui.filteredImage == null); i++)
			Thread.sleep(100);

		E3DImage image = gui.filteredImage;
		assertNotNull("no image", image);
		int text = 0;
		// A pixel counts as text when it is opaque and its blue exceeds 64; e.g. 0xFF808080
		// counts, 0xFF202020 does not.
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 0; x < image.getWidth(); x++)
				if((image.getRGB(x, y) >>> 24) == 255 && (image.getRGB(x, y) & 0xFF) > 64)
					text++;
		assertTrue("text pixels: " + text, text > image.getWidth() * image.getHeight() / 20);
		GuiTestSupport.close(display);
	}
}

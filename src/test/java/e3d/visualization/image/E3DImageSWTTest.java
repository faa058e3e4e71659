package e3d.visualization.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class E3DImageSWTTest
{
	/** A width whose RGB rows are no multiple of 4 bytes, as most rendered images have */
	@Test
	public void savesPNGPixelsWhereTheyAre() throws Exception
	{
		E3DImageSWT image = new E3DImageSWT(5, 3);
		image.setRGB(4, 2, 0xFFFF0000);
		File file = File.createTempFile("image", ".png");
		image.save(file, E3DImage.Format.PNG);

		BufferedImage read = ImageIO.read(file);
		assertEquals(0xFFFF0000, read.getRGB(4, 2));
		assertEquals(0xFF000000, read.getRGB(0, 2));
		file.delete();
	}
}

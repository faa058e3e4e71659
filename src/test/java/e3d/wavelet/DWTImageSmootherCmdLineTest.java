/*
 * Writes a 40 x 30 grey image with seeded noise to a temporary PNG and runs the smoother through
 * main with -in and -out. It then checks that the output keeps the size, is fully opaque and has
 * less than half the input's horizontal roughness.
 */
package e3d.wavelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DWTImageSmootherCmdLineTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void smoothsANoisyImage() throws Exception
	{
		BufferedImage noisy = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for(int y = 0; y < 30; y++)
			for(int x = 0; x < 40; x++)
				noisy.setRGB(x, y, 0x808080 + (random.nextInt(41) - 20) * 0x010101);
		// Only the input file is created here; main must write out.png itself.
		File in = folder.newFile("in.png"), out = new File(folder.getRoot(), "out.png");
		ImageIO.write(noisy, "png", in);

		DWTImageSmootherCmdLine.main(new String[] { "-in", in.getPath(), "-out", out.getPath() });

		BufferedImage smooth = ImageIO.read(out);
		assertEquals(40, smooth.getWidth());
		assertEquals(30, smooth.getHeight());
		// Each roughness sum covers 30 rows of 39 neighbour pairs.
		assertTrue(roughness(smooth) < roughness(noisy) / 2);
		for(int y = 0; y < 30; y++)
			for(int x = 0; x < 40; x++)
				assertEquals("opaque", 0xff, smooth.getRGB(x, y) >>> 24);
	}

	/** Sum of the blue differences between horizontal neighbours */
	private static long roughness(BufferedImage image)
	{
		// Only blue is read, which is enough for the grey input.
		long sum = 0;
		for(int y = 0; y < image.getHeight(); y++)
			for(int x = 1; x < image.getWidth(); x++)
				sum += Math.abs((image.getRGB(x, y) & 0xff) - (image.getRGB(x - 1, y) & 0xff));
		return sum;
	}
}

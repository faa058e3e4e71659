/*
 * Checks that createTexture3D builds a full mipmap chain for four 8 x 8 layers: four levels, as 8
 * halves to 4, 2, 1, with the depth halving each level.
 */
package e3d.j3d.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.Texture3D;

import org.junit.Test;

public class J3DTextureUtilsTest
{
	@Test
	public void aMipMappedVolumeTextureHalvesItsDepthWithEachLevel()
	{
		BufferedImage[] layers = new BufferedImage[4];
		for(int i = 0; i < layers.length; i++)
			layers[i] = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		Texture3D texture = J3DTextureUtils.createTexture3D(layers, true, false, false, true);
		// Depth goes 4, 2, 1 and then stays at 1, because the 8 x 8 layers still need a fourth
		// level after the depth reaches 1.
		int[] depths = {4, 2, 1, 1};
		assertEquals(depths.length, texture.numMipMapLevels());
		for(int level = 0; level < depths.length; level++)
			assertEquals(depths[level], ((ImageComponent3D) texture.getImage(level)).getDepth());
	}
}

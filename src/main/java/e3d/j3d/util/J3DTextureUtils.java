package e3d.j3d.util;

import e3d.visualization.image.E3DImageAWT;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Texture3D;

/**
 * Utilities to load textures.
 */
public
class J3DTextureUtils
{
	/**
	 * Creates a Texture2D object using the BufferedImage loaded from a file as
	 * this texture's image component.
	 *
	 * @param imageFile The file from which is image is loaded.
	 * @param enabled   If <code>true</code>, the returned texture will be
	 *                  <b>enabled</b>.
	 * @param horizontalMirror If <code>true</code>, the returned texture will be
	 *                HORIZONTALLY mirrored with respect to its corresponding
	 *                image from <code>imageFile</code>.
	 * @param verticalMirror   If <code>true</code>, the returned texture will be
	 *                VERTICALLY mirrored with respect to its corresponding
	 *                image from <code>imageFile</code>.
	 * @param useMipMapping If <code>true</code>, the texture gets a full set of
	 *                mipmap levels whose sizes are powers of two.
	 * @return  A Texture2D object having an ImageComponent2D as its Texture object.
	 * @throws IOException The exception that is thrown by <code>ImageIO</code>.
	 */
	public static
	Texture2D createTexture2D(File imageFile, boolean enabled,
	                  boolean horizontalMirror, boolean verticalMirror,
	                  boolean useMipMapping)
		throws IOException
	{
		// A null file gives null. ImageIO.read also returns null when no reader handles the file,
		// and the next overload then returns null too.
		if (imageFile == null) return (null);

		BufferedImage textureImage = ImageIO.read(imageFile);
		return (createTexture2D(textureImage, enabled, horizontalMirror,
		                        verticalMirror, useMipMapping));
	}

	/**
	 * Creates a Texture2D object using the specified BufferedImage as its
	 * Texture object. Mirroring is applied to the passed image itself.
	 *
	 * @param image A texture image.
	 * @param enabled   If <code>true</code>, the returned texture will be
	 *                  <b>enabled</b>.
	 * @param horizontalMirror If <code>true</code>, the returned texture will be
	 *                HORIZONTALLY mirrored with respect to <code>image</code>.
	 * @param verticalMirror   If <code>true</code>, the returned texture will be
	 *                VERTICALLY mirrored with respect to <code>image</code>.
	 * @param useMipMapping If <code>true</code>, the texture gets a full set of
	 *                mipmap levels whose sizes are powers of two.
	 * @return  A Texture2D object having an ImageComponent2D as its Texture object.
	 */
	public static
	Texture2D createTexture2D(BufferedImage image, boolean enabled,
	                 boolean horizontalMirror, boolean verticalMirror,
	                 boolean useMipMapping)
	{
		if (image == null) return (null);

		// The caller's image is mirrored in place before any level is built, so every level and
		// the user data are mirrored.
		if (horizontalMirror) (new E3DImageAWT(image)).mirrorHorizontal();
		if (verticalMirror) (new E3DImageAWT(image)).mirrorVertical();

		ImageComponent2D[] imageComponents =
			createImageComponents2D(image, useMipMapping);

		// These mode and filter values go together with the number of levels built by
		// createImageComponents2D, so change them together.
		int mipMapMode = useMipMapping? Texture.MULTI_LEVEL_MIPMAP : Texture.BASE_LEVEL;
		int minFilter = useMipMapping? Texture.MULTI_LEVEL_LINEAR : Texture.BASE_LEVEL_LINEAR;

		// The size comes from level 0. With mipmapping this is the square power-of-two size, not
		// the source size.
		Texture2D texture = new Texture2D(mipMapMode, Texture.RGBA,
		   imageComponents[0].getWidth(), imageComponents[0].getHeight());
		for (int level = 0; level < imageComponents.length; level++)
			texture.setImage(level, imageComponents[level]);

		texture.setEnable(enabled);
		texture.setMinFilter(minFilter);
		texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
		texture.setBoundaryModeS(Texture.CLAMP);
		texture.setBoundaryModeT(Texture.CLAMP);
		texture.setCapability(Texture.ALLOW_IMAGE_READ);
		texture.setCapability(Texture.ALLOW_IMAGE_WRITE);
		texture.setCapability(Texture.ALLOW_ENABLE_WRITE);

		// User data is the passed image, not the scaled level images.
		texture.setUserData(image);
		return (texture);
	}

	/**
	 * Constructs an array of ImageComponent2D image devices of a single image.
	 *
	 * @param image The image being passed to Texture2D.
	 * @param useMipMapping If <code>true</code>, the constructed image array
	 *                      contains one square image per mipmap level, each
	 *                      with a power-of-two size, down to size 1.
	 * @return  The constructed array of ImageComponent2D image devices.
	 * @see javax.media.j3d.Texture
	 */
	private static
	ImageComponent2D[] createImageComponents2D(BufferedImage image,
	                                    boolean useMipMapping)
	{
		if (useMipMapping)
		{
			// nearest power of two to the larger side
			final int size = Math.max(image.getWidth(), image.getHeight());
			// This picks the nearest power of two to size, with ties rounding down. 300 gives 256
			// (44 against 212), 400 gives 512 (144 against 112), and 384 gives 256 (128 against
			// 128).
			final int pow2 = (int) (Math.log(size) / Math.log(2));
			final int res1 = size - (1 << pow2);
			final int res2 = (1 << (pow2+1)) - size;
			// If rounding of the logarithm makes pow2 one too low for an exact power of two,
			// maxLevel is still right. Size 8 with pow2=2 gives res1=4 and res2=0, so maxLevel is
			// 3.
			final int maxLevel = (res1 <= res2)? pow2 : pow2+1;

			final ImageComponent2D[] imageComponents =
				new ImageComponent2D[maxLevel+1];

			BufferedImage img = image;
			// Side lengths run from 1<<maxLevel down to 1, giving maxLevel+1 levels, and size 1
			// gives a single level. A non-square image is stretched to a square.
			for (int level = 0, len = 1<<maxLevel; level <= maxLevel; level++, len >>=1)
			{
				// Each level is scaled from the previous level, not from the source image.
				img = (new E3DImageAWT(img)).scale(len, len).getBufferedImage();
				imageComponents[level] = new ImageComponent2D(ImageComponent.FORMAT_RGBA,
				                                       img, true, true);
				imageComponents[level].setCapability(ImageComponent.ALLOW_IMAGE_READ);
				imageComponents[level].setCapability(ImageComponent.ALLOW_IMAGE_WRITE);
			}
			return (imageComponents);
		}
		else
		{
			final ImageComponent2D[] imageComponents =
				new ImageComponent2D[1];

			// Without mipmapping the image keeps its own size and is not scaled to a power of two.
			imageComponents[0] = new ImageComponent2D(ImageComponent.FORMAT_RGBA,
			                                          image, true, true);
			imageComponents[0].setCapability(ImageComponent.ALLOW_IMAGE_READ);
			imageComponents[0].setCapability(ImageComponent.ALLOW_IMAGE_WRITE);
			return (imageComponents);
		}
	}

	/**
	 * Creates a Texture3D object using the BufferedImages loaded from files
	 * as this texture's image component. The first image in the array is the
	 * first layer of the stack.
	 *
	 * @param imageFiles The file set from which the image array is constructed.
	 * @param enabled   If <code>true</code>, the returned texture will be
	 *                  <b>enabled</b>.
	 * @param horizontalMirror If <code>true</code>, the returned texture will be
	 *                HORIZONTALLY mirrored with respect to its corresponding
	 *                images from <code>imageFiles</code>.
	 * @param verticalMirror   If <code>true</code>, the returned texture will be
	 *                VERTICALLY mirrored with respect to its corresponding
	 *                images from <code>imageFiles</code>.
	 * @param useMipMapping If <code>true</code>, the texture gets a full set of
	 *                mipmap levels whose sizes are powers of two.
	 * @return  A Texture3D element with an ImageComponent3D as its Texture object.
	 * @throws IOException The exception that is thrown by <code>ImageIO</code>,
	 *                     if it cannot load images from <code>imageFiles</code>.
	 * @see javax.media.j3d.Texture
	 */
	public static
	Texture3D createTexture3D(File[] imageFiles, boolean enabled,
	                 boolean horizontalMirror, boolean verticalMirror,
	                 boolean useMipMapping)
		throws IOException
	{
		// A null or empty array gives null. ImageIO.read may return null for a single file, and
		// then null is returned, as in createTexture2D.
		if (imageFiles == null || imageFiles.length == 0) return (null);

		BufferedImage[] textureImages = new BufferedImage[imageFiles.length];
		for (int i = 0; i < imageFiles.length; i++)
		{
			textureImages[i] = ImageIO.read(imageFiles[i]);
			if (textureImages[i] == null) return (null);
		}

		return (createTexture3D(textureImages, enabled, horizontalMirror,
		                        verticalMirror, useMipMapping));
	}

	/**
	 * Creates a Texture3D object using the array of BufferedImages as this
	 * texture's image component. Mirroring and scaling are applied to the
	 * passed images and array themselves.
	 *
	 * @param images   A set of image layers.
	 * @param enabled   If <code>true</code>, the returned texture will be
	 *                  <b>enabled</b>.
	 * @param horizontalMirror If <code>true</code>, the returned texture will be
	 *                HORIZONTALLY mirrored with respect to <code>images</code>.
	 * @param verticalMirror   If <code>true</code>, the returned texture will be
	 *                VERTICALLY mirrored with respect to <code>images</code>.
	 * @param useMipMapping If <code>true</code>, the texture gets a full set of
	 *                mipmap levels whose sizes are powers of two.
	 * @return  A Texture3D element with an ImageComponent3D as its Texture object.
	 * @see javax.media.j3d.Texture
	 */
	public static
	Texture3D createTexture3D(BufferedImage[] images, boolean enabled,
	                 boolean horizontalMirror, boolean verticalMirror,
	                 boolean useMipMapping)
	{
		if (images == null || images.length == 0) return (null);

		for (BufferedImage image : images)
		{
			// The caller's images are mirrored in place.
			if (horizontalMirror) (new E3DImageAWT(image)).mirrorHorizontal();
			if (verticalMirror) (new E3DImageAWT(image)).mirrorVertical();
		}

		ImageComponent3D[] imageComponents =
			createImageComponents3D(images, useMipMapping);

		int mipMapMode = useMipMapping? Texture.MULTI_LEVEL_MIPMAP : Texture.BASE_LEVEL;
		int minFilter = useMipMapping? Texture.MULTI_LEVEL_LINEAR : Texture.BASE_LEVEL_LINEAR;

		// Depth is the number of layers. Mipmapping halves it with width and height, down to one
		// layer.
		Texture3D texture = new Texture3D(mipMapMode, Texture.RGBA,
		   imageComponents[0].getWidth(), imageComponents[0].getHeight(),
		   imageComponents[0].getDepth());
		for (int level = 0; level < imageComponents.length; level++)
			texture.setImage(level, imageComponents[level]);

		texture.setEnable(enabled);
		texture.setMinFilter(minFilter);
		texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
		// The boundary mode differs from the one in createTexture2D and is also set for the r
		// axis.
		texture.setBoundaryModeS(Texture.CLAMP_TO_BOUNDARY);
		texture.setBoundaryModeT(Texture.CLAMP_TO_BOUNDARY);
		texture.setBoundaryModeR(Texture.CLAMP_TO_BOUNDARY);
		texture.setCapability(Texture.ALLOW_IMAGE_READ);
		texture.setCapability(Texture.ALLOW_IMAGE_WRITE);
		texture.setCapability(Texture.ALLOW_ENABLE_WRITE);

		// User data is the caller's array, whose entries createImageComponents3D has replaced with
		// scaled images.
		texture.setUserData(images);
		return (texture);
	}

	/**
	 * Constructs an array of ImageComponent3D image devices from an array of
	 * images. For mipmapping, the images are repeatedly downsized along their
	 * x and y direction, and the stack along z, in order to construct one
	 * image stack per level.
	 * Otherwise all images are scaled to the size of the first one.
	 *
	 * @param images The image list being passed to Texture3D.
	 * @param useMipMapping If <code>true</code>, the constructed image array
	 *                      contains one stack of square images per mipmap
	 *                      level, each with a power-of-two size, down to
	 *                      size 1.
	 * @return  The constructed array of ImageComponent3D image devices.
	 * @see javax.media.j3d.Texture
	 */
	private static
	ImageComponent3D[] createImageComponents3D(BufferedImage[] images,
	                                    boolean useMipMapping)
	{
		if (useMipMapping)
		{
			// nearest power of two to the larger side of the first image
			final int size = Math.max(images[0].getWidth(), images[0].getHeight());
			final int pow2 = (int) (Math.log(size) / Math.log(2));
			final int res1 = size - (1 << pow2);
			final int res2 = (1 << (pow2+1)) - size;
			final int maxLevel = (res1 <= res2)? pow2 : pow2+1;

			final ImageComponent3D[] imageComponents =
				new ImageComponent3D[maxLevel+1];

			// imgs starts as the caller's array, not a copy, whose entries become the first level.
			// Each further level keeps every other layer of the one before, scaled smaller, so each
			// level builds on the previous one.
			BufferedImage[] imgs = images;
			for (int level = 0, len = 1<<maxLevel; level <= maxLevel; level++, len >>=1)
			{
				if (level > 0 && imgs.length > 1)
				{
					BufferedImage[] halved = new BufferedImage[imgs.length / 2];
					for (int i = 0; i < halved.length; i++)
						halved[i] = imgs[2 * i];
					imgs = halved;
				}
				for (int i = 0; i < imgs.length; i++)
					imgs[i] = (new E3DImageAWT(imgs[i])).scale(len, len).getBufferedImage();

				imageComponents[level] = new ImageComponent3D(ImageComponent.FORMAT_RGBA,
				                                       imgs, true, true);
				imageComponents[level].setCapability(ImageComponent.ALLOW_IMAGE_READ);
				imageComponents[level].setCapability(ImageComponent.ALLOW_IMAGE_WRITE);
			}
			return (imageComponents);
		}
		else
		{
			// The loop starts at 1 because the first image sets the size and is not scaled, so it
			// need not be a power of two.
			for (int i = 1; i < images.length; i++)
				images[i] = (new E3DImageAWT(images[i])).scale(images[0].getWidth(),
				                                images[0].getHeight()).getBufferedImage();

			final ImageComponent3D[] imageComponents =
				new ImageComponent3D[1];

			imageComponents[0] = new ImageComponent3D(ImageComponent.FORMAT_RGBA,
			                                          images, true, true);
			imageComponents[0].setCapability(ImageComponent.ALLOW_IMAGE_READ);
			imageComponents[0].setCapability(ImageComponent.ALLOW_IMAGE_WRITE);
			return (imageComponents);
		}
	}
}

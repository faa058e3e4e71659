/*
 * Contract for textured instances: one individual texture file plus Texture2D slots for each side,
 * addressed by the side constants below.
 */
package e3d.j3d.interfaces;

import e3d.texture.E3DTextureFile;

import javax.media.j3d.Texture2D;

/**
 * Interface marking textured objects and enabling their texturing
 * 
 *
 */
public interface J3DTexturedObject extends J3DInstance {
	
	final static int NONE = -1;
	final static int INDIVIDUAL = 0;
	final static int FRONT_BACK = 1;
	final static int TOP_BOTTOM = 2;
	final static int LEFT_RIGHT = 3;
	/**
	 * Same entries as SIDES, except that the first is NONE (-1) rather than INDIVIDUAL (0).
	 */
	final static int[] BOX_SIDES = {
		NONE,
		FRONT_BACK,
		TOP_BOTTOM,
		LEFT_RIGHT
	};
	final static int[] SIDES = {
		INDIVIDUAL,
		FRONT_BACK,
		TOP_BOTTOM,
		LEFT_RIGHT
	};
	
	public E3DTextureFile getIndividualTexture();
	
	public void setIndividualTexture(E3DTextureFile texture);
	
	public void setTexture(Texture2D texture, int side);
	
	public Texture2D getTexture(int side);
}

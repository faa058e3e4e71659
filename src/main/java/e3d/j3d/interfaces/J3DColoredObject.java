package e3d.j3d.interfaces;

import javax.vecmath.Color3f;

/**
 * Interface marking a colored object.
 * 
 * <p><b>Title:</b>  J3DColoredObject</p>
 *
 */
public interface J3DColoredObject extends J3DInstance {
	
	/**
	 * Counterpart of getColor; each implementation decides where the new color is applied.
	 */
	public void setColor(Color3f newColor);
	
	public Color3f getColor();
}

/*
 * Contract for scene instances whose material can be read and replaced.
 */
package e3d.j3d.interfaces;

import e3d.visualization.util.E3DMaterial;

public interface J3DMaterialObject extends J3DInstance {

	public E3DMaterial getMaterial();
	
	
	public void setMaterial(E3DMaterial material);
}

/*
 * Atom variant that carries an E3DMaterial next to its color and normal, enabling the material
 * accessors E3DAtom refuses.
 */
package e3d.visualization.util;

import e3d.euclidean.E3DVector;

public class E3DMaterialAtom extends E3DAtom {

	protected E3DMaterial material;
	
	/**
	 * The int color is boxed into E3DAtom's Integer field, so it starts non-null.
	 */
	public E3DMaterialAtom(int color, E3DVector normal, E3DMaterial material) {
		super(color, normal);
		this.material = material;
	}

	@Override
	public E3DMaterialAtom getThis() {
		return this;
	}
	
	@Override
	public E3DMaterial getMaterial() {
		return material;
	}
	
	@Override
	public void setMaterial(E3DMaterial material) {
		this.material = material;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("COLOR: ").append(new E3DColor(color).toString()).append(" NORMAL: ").append(normal).toString();
	}
	
}

/*
 * Atom holding a packed ARGB color and a surface normal, with no material of its own.
 */
package e3d.visualization.util;

import e3d.euclidean.E3DVector;
import e3d.visualization.space.AtomicSubSpace;

public class E3DAtom extends AtomicSubSpace<E3DAtom> {

	protected Integer color;
	protected E3DVector normal;
	
	public E3DAtom(Integer color, E3DVector normal) {
		this.color = color;
		this.normal = normal;
	}

	/**
	 * Returns itself so the self-typed AtomicSubSpace API yields E3DAtom without casts.
	 */
	@Override
	public E3DAtom getThis() {
		return this;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public E3DVector getNormal() {
		return normal;
	}

	public void setNormal(E3DVector normal) {
		this.normal = normal;
	}
	
	/**
	 * Has no material: getMaterial gives null and setMaterial throws, while E3DMaterialAtom
	 * overrides both to store one.
	 */
	public E3DMaterial getMaterial() {
		return null;
	}
	
	public void setMaterial(E3DMaterial material) {
		throw new UnsupportedOperationException("Cannot set material for an E3DAtom!");
	}
	
	/**
	 * Unboxes color into an E3DColor, so it requires a non-null color.
	 */
	@Override
	public String toString() {
		return new StringBuilder("COLOR: ").append(new E3DColor(color).toString()).append(" NORMAL: ").append(normal).toString();
	}
	
}

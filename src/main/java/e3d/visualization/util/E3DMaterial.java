/*
 * Mutable surface parameters used as an atom's material: glow with an optional glow color,
 * glossiness, reflectivity, transparency and refractivity. The defaults are glossiness 2.0, zero
 * for the rest, and no glow color.
 */
package e3d.visualization.util;

public class E3DMaterial implements Cloneable {

	protected double glow = 0.0, glossiness, reflectivity, transparency, refractivity;
	
	protected Integer glowColor = null;
	
	public E3DMaterial() {
		this.glossiness = 2.0;
		this.reflectivity = 0.0;
		this.transparency = 0.0;
		this.refractivity = 0.0;
	}
	
	/**
	 * mirror sets reflectivity, and transparency keeps its field default of 0.0 because it is not
	 * a parameter.
	 */
	public E3DMaterial(double gloss, double mirror, double glow, Integer glowColor, double refractivity) {
		this.glow = glow;
		this.glowColor = glowColor;
		this.glossiness = gloss;
		this.reflectivity = mirror;
		this.refractivity = refractivity;
	}
	
	/**
	 * Copies glossiness, reflectivity and refractivity only, leaving glow, glowColor and
	 * transparency at their defaults; clone goes through this constructor.
	 */
	public E3DMaterial(E3DMaterial material) {
		this.glossiness = material.glossiness;
		this.reflectivity = material.reflectivity;
		this.refractivity = material.refractivity;
	}
	
	@Override
	public E3DMaterial clone() {
		return new E3DMaterial(this);
	}
	
	public double getGlossiness() {
		return glossiness;
	}
	
	public void setGlossiness(double glossiness) {
		this.glossiness = glossiness;
	}
	
	public double getGlow() {
		return glow;
	}
	
	public void setGlow(double glow) {
		this.glow = glow;
	}
	
	public Integer getGlowColor() {
		return glowColor;
	}
	
	public void setGlowColor(Integer glowColor) {
		this.glowColor = glowColor;
	}
	
	public double getReflectivity() {
		return reflectivity;
	}
	
	public void setReflectivity(double reflectivity) {
		this.reflectivity = reflectivity;
	}
	
	public double getTransparency() {
		return transparency;
	}
	
	public void getTransparency(double transparency) {
		this.transparency = transparency;
	}
	
	public double getRefractivity() {
		return refractivity;
	}
	
	public void setRefractivity(double refractivity) {
		this.refractivity = refractivity;
	}
	
	/**
	 * Compares glossiness, reflectivity and refractivity with ==, so glow, glowColor and
	 * transparency do not affect equality.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof E3DMaterial)) {
			return false;
		}
		E3DMaterial material = (E3DMaterial) object;
		if (this.glossiness == material.glossiness && this.reflectivity == material.reflectivity && this.refractivity == material.refractivity) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sums the Double hash codes of glossiness and reflectivity.
	 */
	@Override
	public int hashCode() {
		return ((Double) this.glossiness).hashCode() + ((Double) this.reflectivity).hashCode();
	}
	
}

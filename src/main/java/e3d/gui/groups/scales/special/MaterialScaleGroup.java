/*
 * Shows vertical scales for gloss, mirroring and glow, read and written through indices 0, 1 and 2
 * in label order. setMaterial updates all three in one call.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class MaterialScaleGroup extends VerticalScaleGroup
{
	protected boolean saturate = false;
	
	public MaterialScaleGroup(Composite parent, String label, double glossiness, double reflectivity, double glow, double refractivity, int length, boolean fillVertical)
	{
		// Every scale passes -10 and 10 to linear and gets 0 and 10 as its int pair, so all of
		// them share one range. The labels describe gloss, mirroring and glow as values in [0..1].
		super(parent, label, new String[] { "Gloss [0..1] (the higher this\nvalue the less light is reflected\nin other directions than the exact\nreflection angle)", "Mirroring factor [0..1] (1 means\nall light is mirrored, 0 means no\n mirroring at all)", "Glow value [0..1] (0 means the object\nis not glowing; 1 means the object is\nglowing bright", "Refractivity" }, Icons.getSWTImages(parent.getDisplay(), "gloss_focus.png", "mirror_focus.png", "groundlight_focus.png", "refractivity_focus.png"), new double[] {glossiness, reflectivity, glow}, new Function[] {linear(-10,10), linear(-10,10), linear(-10,10), linear(-10,10)},  new int[] {0,0,0,0} , new int[] {10,10,10,10}, new int[] {512, 512, 512, 512}, new int[] {length,length,length,length}, fillVertical);
	}

	public double getGloss()
	{
		// Indices 0, 1 and 2 follow the order of the constructor's value array: glossiness,
		// reflectivity, glow.
		return getValue(0);
	}
	
	public double getMirror()
	{
		return getValue(1);
	}
	
	public double getGlow()
	{
		return getValue(2);
	}
	
	public double getRefractivity()
	{
		return 0;
	}
	
	/**
	 * Values are written by index in order gloss, mirror, glow, matching the label order. There is
	 * no refractivity scale (only three values are built), so refractivity is not written.
	 */
	public void setMaterial(double glossiness, double reflectivity, double glow, double refractivity)
	{
		setValue(0, glossiness);
		setValue(1, reflectivity);
		setValue(2, glow);
	}
}

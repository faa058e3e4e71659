/*
 * Sets up a vertical scale group with a single roundness slider. Every per-slider array passed to
 * the superclass holds exactly one entry, so the roundness value sits at index 0. The getter and
 * setter below read and write that index.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.ScaleGroup;
import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

/**
 * A scale group for roundness that is vertically oriented. See VerticalScaleGroup.
 */
public class RoundnessScaleGroup extends VerticalScaleGroup {

	/**
	 * The help text, icon, start value, linear(-4, 8) mapping and the three int settings all
	 * describe slider 0. The length and fillVertical arguments are passed on unchanged.
	 */
	public RoundnessScaleGroup(Composite parent, String name, double roundness, int length, boolean fillVertical) {
		super(parent,
				name,
				new String[]{
						"Roundness:\n" +
								"  - 0 absolutely flat\n" +
								"  - <1 flat\n" +
								"  - 1 normal\n" +
								"  - >1 rounder\n" +
								"\n" +
								"Notice: This parameter has no visible effect for point meshes in this editor."
				}, 
				Icons.getSWTImages(parent.getDisplay(), new String[]{
						"roundness_focus.png"
				}), 
				new double[]{
						roundness
				}, 
				new ScaleGroup.Function[]{
						ScaleGroup.linear(-4, 8), 
				},  
				new int[]{
						0
				},  
				new int[]{
						8
				}, 
				new int[]{
						512
				}, 
				new int[]{
						length
				}, 
				fillVertical);
	}

	/**
	 * Reads slider 0, the only slider in this group.
	 */
	public double getRoundness() {
		return getValue(0);
	}

	public void setRoundness(double value) {
		setValue(0, value);
	}

}

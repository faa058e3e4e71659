/*
 * Blends each pixel with one fixed background colour through E3DColor.overlay, and it counts as
 * changing only when that colour's alpha is above zero.
 */
package e3d.visualization.image.filter;

import e3d.visualization.util.E3DColor;

public class BGColorFilter extends E3DImageFilter {
	
	final int bgColor;
	
	public BGColorFilter(int bgColor) {
		this.bgColor = bgColor;
	}
	
	@Override
	public int filter(int color) {
		return E3DColor.overlay(color, bgColor);
	}

	@Override
	public boolean isChanging() {
		if (E3DColor.alpha(bgColor) > 0) return true;
		return false;
	}

	@Override
	public String name() {
		return "SETTING BACKGROUND COLOR";
	}
}

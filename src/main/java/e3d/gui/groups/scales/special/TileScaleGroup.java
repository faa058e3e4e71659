/*
 * Builds a two-slider vertical scale group, with tile size at index 0 and overlap at index 1, and
 * keeps the overlap bounded by the size. A listener on slider 0 and on its text field runs after
 * each size change. It resets the overlap slider's maximum and mapping, then clamps the stored
 * overlap.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.ScaleGroup;
import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A scale group for tile-size and tile-overlap that is vertically oriented. See VerticalScaleGroup.
 * Tile overlap is limited by tile-size, to avoid bigger-than-tile overlaps.
 */
public class TileScaleGroup extends VerticalScaleGroup {

	public TileScaleGroup(Composite parent, String name, int tileSize, int tileOverlap, int length, boolean fillVertical) {
		super(parent,
				name,
				new String[]{
						"size",
						"overl."
				}, 
				Icons.getSWTImages(parent.getDisplay(), new String[]{
						"size_focus.png",
						"overlap_focus.png"
				}), 
				new double[]{
						tileSize,
						tileOverlap
				}, 
				new ScaleGroup.Function[]{
						ScaleGroup.powerOf2(), 
						ScaleGroup.linear(-1, tileSize - 1), 
				},  
				new int[]{
						0,  0
				},  
				new int[]{
						10, tileSize - 1
				}, 
				new int[]{
						512, 512
				}, 
				new int[]{
						length, length
				}, 
				fillVertical);
		// One listener instance is shared, so a size change typed into the text field updates the
		// overlap just as a slider move does.
		final SelectionListener listener = new SelectionListener() {
			private void newValues() {
				// The overlap maximum is size minus one, so a size of 16 gives 15 and the overlap
				// stays below the tile size.
				final int max = getTileSize() - 1;
				getScale(1).setMaximum(max);
				// The mapping is replaced along with the scale maximum, so both keep the same
				// upper bound, as in the constructor.
				functions[1] = ScaleGroup.linear(-1, max);
				// An overlap of 20 with a new size of 16 is clamped to 15.
				setValue(1, Math.min(max, values[1]));
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				newValues();
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				newValues();
			}
		};
		getScale(0).addSelectionListener(listener);
		getText(0).addSelectionListener(listener);
	}

	/**
	 * The cast drops any fraction of the stored double.
	 */
	public int getTileSize() {
		return (int)getValue(0);
	}

	public int getTileOverlap() {
		return (int)getValue(1);
	}

}

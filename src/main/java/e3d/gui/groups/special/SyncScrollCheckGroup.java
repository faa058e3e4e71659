/*
 * Adds a "synchronized" check box that, while checked, keeps the scroll origins of two
 * ScrollableImage views equal. Each listener watches one image's canvas for moves and copies that
 * image's origin to the other image, so images must hold at least two entries. The listeners are
 * attached at construction only if the box starts checked. Toggling the box adds or removes these
 * same listener instances.
 */
package e3d.gui.groups.special;

import e3d.gui.groups.CheckButtonGroup;
import e3d.gui.images.ScrollableImage;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class SyncScrollCheckGroup extends CheckButtonGroup
{
	public SyncScrollCheckGroup(Composite parent, String name, 
			final ScrollableImage[] images, int labelWidth)
	{
		super(parent, name, new String[] { "synchronized" }, 
				new String[1], new boolean[1], labelWidth, true, false);
		final ControlListener syncListener1 = new ControlListener()
		{
			public void controlResized(ControlEvent e) {}
			
			// Attached to images[1]'s canvas, this copies images[1]'s origin into images[0].
			public void controlMoved(ControlEvent e)
			{
				images[0].getScroll().setOrigin(images[1].getScroll().getOrigin());
			}
		};
		final ControlListener syncListener2 = new ControlListener()
		{
			public void controlResized(ControlEvent e) {}
			
			// Attached to images[0]'s canvas, this copies images[0]'s origin into images[1].
			public void controlMoved(ControlEvent e)
			{
				images[1].getScroll().setOrigin(images[0].getScroll().getOrigin());
			}
		};
		if (isSelected(0))
		{
			images[0].getCanvas().addControlListener(syncListener2);
			images[1].getCanvas().addControlListener(syncListener1);
		}
		getCheckButton(0).addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e)
			{
				if (isSelected(0))
				{
					images[0].getCanvas().addControlListener(syncListener2);
					images[1].getCanvas().addControlListener(syncListener1);
				}
				else
				{
					// Removal works only because the same listener instances added earlier are
					// passed here.
					images[0].getCanvas().removeControlListener(syncListener2);
					images[1].getCanvas().removeControlListener(syncListener1);
				}
			}
		});
	}
}

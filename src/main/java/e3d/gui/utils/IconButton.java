/*
 * Makes a Label act as a clickable icon by swapping among three images as the mouse enters,
 * leaves, presses and releases it. Only the picture changes; reacting to a click is up to whoever
 * adds listeners to the Label returned by getButton().
 */
package e3d.gui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IconButton
{
	protected final Label button;

	public IconButton(final Composite parent, final boolean enabled, final Image normal, final Image focused,
			final Image pressed, final String toolTip)
	{
		button = new Label(parent, SWT.CENTER);
		button.setImage(normal);
		button.setToolTipText(toolTip);
		// pack sizes the label to the normal image, so the focused and pressed images should match
		// its size or they may be cut off.
		button.pack();
		button.setEnabled(enabled);

		button.addMouseTrackListener(new MouseTrackListener()
		{
			@Override
			public void mouseEnter(final MouseEvent e)
			{
				button.setImage(focused);
			}

			@Override
			public void mouseExit(final MouseEvent e)
			{
				button.setImage(normal);
			}

			@Override
			public void mouseHover(final MouseEvent e)
			{
			}
		});
		button.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseDoubleClick(final MouseEvent e)
			{
			}
			
			@Override
			public void mouseDown(final MouseEvent e)
			{
				button.setImage(pressed);
			}
			
			@Override
			public void mouseUp(final MouseEvent e)
			{
				// After a release the focused image returns, not normal; only mouseExit restores
				// normal.
				button.setImage(focused);
			}
		});
	}

	public Label getButton()
	{
		return button;
	}
}

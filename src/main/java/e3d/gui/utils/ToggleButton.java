/*
 * An image Label that flips between on and off each time it is pressed and shows one of four
 * images chosen by that state and by whether the pointer is over it. The on flag lives in the
 * object, readable through isOn() and settable through set(), which the constructor calls last to
 * show the first image.
 */
package e3d.gui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ToggleButton
{
	protected final Label button;
	protected boolean on;
	protected final Image normal;
	protected final Image focused;
	protected final Image pressed;
	protected final Image pressedFocused;

	@SuppressWarnings("hiding")
	public ToggleButton(final Composite parent, final boolean enabled, final Image normal, final Image focused,
			final Image pressed, final Image pressedFocused, final String toolTip, final boolean on)
	{
		this.normal = normal;
		this.focused = focused;
		this.pressed = pressed;
		this.pressedFocused = pressedFocused;
		
		button = new Label(parent, SWT.CENTER);

		button.setToolTipText(toolTip);
		button.pack();
		button.setEnabled(enabled);

		final ToggleButton me = this;
		button.addMouseTrackListener(new MouseTrackListener()
		{
			@Override
			public void mouseEnter(final MouseEvent e)
			{
				button.setImage(me.on ? pressedFocused : focused);
			}

			@Override
			public void mouseExit(final MouseEvent e)
			{
				button.setImage(me.on ? pressed : normal);
			}

			@Override
			public void mouseHover(final MouseEvent e)
			{
			}
		});
		button.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
			
			@Override
			public void mouseDown(MouseEvent e)
			{
				// Flipping happens on press, not release; for example from off, entering shows
				// focused, pressing sets on and shows pressedFocused, releasing shows pressed.
				me.on = !me.on;
				button.setImage(me.on ? pressedFocused : focused);			
			}
			
			@Override
			public void mouseUp(MouseEvent e)
			{
				button.setImage(me.on ? pressed : normal);
			}
		});
		set(on);
	}

	public Label getButton()
	{
		return button;
	}
	
	public boolean isOn()
	{
		return on;
	}
	
	/**
	 * Updates state without notifying anything and shows the unfocused image for the new state,
	 * even if the pointer is over the label.
	 */
	public void set(final boolean on)
	{
		this.on = on;
		
		button.setImage(on ? pressed : normal);
	}
}

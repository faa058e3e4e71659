/*
 * A small stand-in for Java 3D's utility class com.sun.j3d.utils.applet.MainFrame, which Debian's
 * j3dutils lacks; written for this project. It only runs an applet in a frame: no applet stub,
 * context or parameters.
 */
package com.sun.j3d.utils.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame that holds an applet: calls its init() and start(), and shows itself; on close it stops
 * and destroys the applet and exits.
 */
@SuppressWarnings({"serial", "removal"})
public class MainFrame extends Frame {
	/**
	 * The applet area is width by height pixels; the frame adds its borders.
	 */
	public MainFrame(final Applet applet, int width, int height) {
		super(applet.getClass().getName());
		applet.setPreferredSize(new Dimension(width, height));
		add(applet, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				applet.stop();
				applet.destroy();
				dispose();
				System.exit(0);
			}
		});
		applet.init();
		pack();
		setVisible(true);
		applet.start();
	}
}

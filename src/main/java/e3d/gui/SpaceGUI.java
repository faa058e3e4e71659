package e3d.gui;

import e3d.euclidean.E3DVector;
import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.icons.Icons;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DFileDialog;
import e3d.io.obj.WavefrontSpaceExporter;
import e3d.io.obj.WavefrontZBufferExporter;
import e3d.utils.ProgressListener;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageSWT;
import e3d.visualization.image.filter.BGColorFilter;
import e3d.visualization.image.filter.BGImageFilter;
import e3d.visualization.image.filter.ColorShiftFilter;
import e3d.visualization.image.filter.E3DImageFilter;
import e3d.visualization.image.filter.FocusDepthFilter;
import e3d.visualization.image.filter.HSBFilter;
import e3d.visualization.renderer.E3DNoShadingRayTracer;
import e3d.visualization.renderer.E3DRayTracer;
import e3d.visualization.scanner.Statistics;
import e3d.visualization.space.BinarySpace;
import e3d.visualization.space.Scan;
import e3d.visualization.util.E3DAtom;
import e3d.visualization.util.E3DBoundingBox;
import e3d.visualization.util.E3DLight;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.E3DScene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * An abstract ancestor for all E3D {@link GUI}s that are showing {@link Space} objects
 *
 */
public abstract class SpaceGUI extends E3DGUI {

	// ******************************************************************************************
	// ** Inner and anonymous classes
	// ******************************************************************************************

	/** the steps to consider for one {@link SpaceGUI#restart(e3d.gui.SpaceGUI.Step)}-request */
	protected enum Step {
		/** do everything */
		COMPLETE,
		/** do scanning, rendering, and filtering */
		SCANNING,
		/** do rendering and filtering */
		RENDERING,
		/** do filtering */
		FILTERING;
	}

	// ******************************************************************************************
	// ** Variables
	// ******************************************************************************************

	/** the {@link Scan} after the recent scanning, or <code>null</code> if still scanning or never scanned */
	protected Scan<E3DAtom> scan = null;

	/** the xyz-buffer of the recent rendering, or <code>null</code> if never rendered */
	protected float[][][] xyzBuffer = null;

	/** a double array with two elements [<i>dMin, dMax</i>] */
	protected double[] dMinMax = null;

	/** the image of the recent rendering, or <code>null</code> if never rendered */
	protected E3DImageSWT unfilteredImage = null;

	/** the image of the recent filtering, or <code>null</code> if never filtered */
	protected E3DImageSWT filteredImage = null;

	/** should this GUI restart calculation (starting with the given {@link Step}) if any parameter of this GUI is edited? */
	protected boolean auto = false;

	/** should any rendering not use a shading? */
	protected boolean switchOffShading = false;

	/** should the environment be directly visible? */
	protected boolean envDirectlyVisible = false;

	/** should the background image and color be set before all filters, so that the filters apply on the background too? */
	protected boolean applyAllFiltersOnBackground = false;

	/** the current step done by this GUI, or <code>null</code> if none */
	protected Step step = null;

	/** a position vector where we keep the voxel size of the recent {@link SpaceGUI#scan} (to safe the effort of recalculation) */
	protected final E3DVector voxelSize = new E3DVector();

	/** a position vector where we keep the viewPos after the recent rendering (to safe the effort of recalculation) */
	protected final E3DVector viewPos = new E3DVector();
	
	/** the statistics */
	protected Statistics statistics = new Statistics();

	/** the file where the obj should be written to */
	protected File objFile = null;

	// ******************************************************************************************
	// ** Main routines
	// ******************************************************************************************

	/**
	 * Set the {@link SpaceGUI#auto}; restart calculation if set to <code>true</code>
	 * @param auto {@link SpaceGUI#auto}
	 */
	@Override
	public void setAutomaticRestart(boolean auto) {
		this.auto = auto;
		// Turning automatic restart on recalculates everything, because parameters may have
		// changed while it was off.
		if (auto) {
			restart(Step.COMPLETE);
		}
	}

	// ******************************************************************************************
	// ** Abstract Interface
	// ******************************************************************************************

	/** @return a reference to the scrollable image widget */
	protected abstract ScrollableImage getScrollableImage();

	/** @return the default material */
	protected abstract E3DMaterial getDefaultMaterial();

	/** @return the viewer's position, relative to the [focusPoint] */
	protected abstract E3DVector getViewPosition();

	/** @return the point where the viewer is focused on */
	protected abstract E3DVector getFocusPoint();

	/** @return the light positions (relative to the [focusPoint]) */
	protected abstract List<E3DVector> getLightPositions();

	/** @return the light color */
	protected abstract int getLightColor();

	/** @return the ambient light color */
	protected abstract int getAmbientLightColor();

	/** @return the amount of ambient light */
	protected abstract double getAmbient();

	/** @return the hue gain */
	protected abstract double getHue();

	/** @return the saturation gain */
	protected abstract double getSaturation();

	/** @return the brightness gain */
	protected abstract double getBrightness();

	/** @return the color used for the background */
	protected abstract int getBGColor();

	/** @return the background shift color */
	protected abstract int getShiftColor();

	/** @return the blue shift scale factor */
	protected abstract double getBlueShift();

	/** @return the white shift approximation factor */
	protected abstract double getWhiteShift();

	/** @return the maximum blur radius */
	public abstract double getMaxBlurRadius();

	/** @return the distance of the focal point of the lense from the lense */
	public abstract double getFocalDistance();

	/** @return the background image */
	protected abstract E3DImage getBGImage();

	/** @return the bounds */
	protected abstract E3DBoundingBox getBounds();

	/** @return the width of the image to produce */
	protected abstract int getImageWidth();

	/** @return the height of the image to produce */
	protected abstract int getImageHeight();

	/** @return the z-buffer depth to produce */
	protected abstract int getZBufferDepth();

	/** @return the progress listener for showing the main progress */
	protected abstract ProgressListener getProgressListener();

	/** @return the progress listener for showing progress of the actual sub-operation */
	protected abstract ProgressListener getSubProgressListener();

	/** @return a reference to the {@link E3DEnvironment} to use for rendering */
	protected abstract E3DEnvironment getEnvironment();

	/**	show certain statistical information below the image */
	protected abstract void showStatistics(String statistics);

	/** set the views of this object; does nothing by default */
	protected void setViews(E3DVector viewPos, E3DVector focusPoint, Collection<E3DLight> lights) throws InterruptedException {}

	/**	does this {@link E3DGUI} have an "Options"-menu? */
	@Override
	public boolean hasOptionsMenu() {
		return true;
	}

	/**
	 * Calculate (according to the given <code>startWithStep</code>) the image displayed
	 * with respect to the given style. Thereby set {@link #scan}, {@link #unfilteredImage},
	 * {@link #filteredImage} whenever done, and display the image once done filtering.
	 * @param startWithStep the {@link Step} at the chain scanning - rendering - filtering
	 *        where to start
	 */
	public void restart(Step startWithStep) {
		// The requested step is merged with the step the running task is in, because cancelling
		// that task leaves its current step unfinished. For example, FILTERING requested while the
		// running task is at SCANNING gives SCANNING.
		final Step firstStep = first(startWithStep, step);
		Runnable task = new Runnable() {
			public void run() {
				if (!beginTask()) return;
				try {
					synchronized (sync) {
						coolBar.setBusyFromOtherThread(true);
					}
					// These sums fall through like the switch below. COMPLETE or SCANNING gives
					// 100 units, RENDERING gives 25 and FILTERING gives 5. The 5 filtering units
					// match the five "+1" calls in filtering and setBG.
					int steps = 0;
					switch (firstStep) {
						case COMPLETE:
						case SCANNING:	steps+=75;
						case RENDERING:	steps+=20;
						case FILTERING:	steps+=5;
					}
					getProgressListener().init(steps, "CREATE IMAGE");

					// The cases fall through on purpose, so starting at any step also runs every
					// later step in the chain.
					switch (firstStep) {
						case COMPLETE:
						case SCANNING:
							// The step is recorded before the work starts, so a concurrent restart
							// knows how far back it has to go.
							step = Step.SCANNING;	// set the new step
							// scan now
							getProgressListener().done(getProgressListener().done(), "scanning");
							// The scan is cleared first, so an interrupted or failed scanning
							// leaves null, not the previous scan. Rendering then returns null
							// instead of drawing stale data.
							scan = null;
							scan = scanning();
							getProgressListener().done(getProgressListener().done()+50, "finished scanning");
						 	showStatistics();

						case RENDERING:
							step = Step.RENDERING;	// set the new step
							// render now
							getProgressListener().done(getProgressListener().done(), "rendering");
							unfilteredImage = rendering(scan);
							getProgressListener().done(getProgressListener().done()+20, "finished rendering");

						 	showStatistics();
						case FILTERING:
							step = Step.FILTERING;	// set the new step
							// filter now
							filteredImage = filtering(unfilteredImage, filteredImage);
						 	showStatistics();
						 	
					}
					// display the image
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							getScrollableImage().setE3DImage(filteredImage);
							menu.setSavable(true);
							coolBar.setSavable(true);
						}
					});
				} catch (InterruptedException e) {	//* just fall through *//
				} catch (Throwable throwable) {
					showGeneralError(throwable);
				} finally {
					// Every ending, whether normal, interrupted or failed, passes the queued task
					// on while holding sync. This keeps at most one calculation or export running
					// on the executor.
					synchronized (sync) {
						taskRunning = false;
						step = null;	// calculation done
						// start next
						if (next != null) {
							future = executorService.submit(next);
							next = null;
						} else {
							future = null;
						}
						// reset progress
						getProgressListener().finish();
						getSubProgressListener().finish();
						updateFromOtherThread(getScrollableImage());
						coolBar.setBusyFromOtherThread(false);
					}
					finish();
				}
			}
		};

		submitTask(task);
	}

	/**
	 * Returns whichever argument comes earlier in the chain COMPLETE, SCANNING, RENDERING,
	 * FILTERING. Either argument may be null, and the result is null only when both are.
	 */
	private Step first(Step startStep, Step currentStep) {
		if (startStep == Step.COMPLETE || currentStep == Step.COMPLETE) {
			return Step.COMPLETE;
		} else if (startStep == Step.SCANNING || currentStep == Step.SCANNING) {
			return Step.SCANNING;
		} else if (startStep == Step.RENDERING || currentStep == Step.RENDERING) {
			return Step.RENDERING;
		} else if (startStep == Step.FILTERING || currentStep == Step.FILTERING) {
			return Step.FILTERING;
		} else {
			return null;
		}
	}

	/**
	 * abstract method for scanning routine.
	 * @return the {@link Scan} of this {@link SpaceGUI}
	 * @throws Exception (also InterruptedException)
	 */
	protected abstract Scan<E3DAtom> scanning() throws Exception;

	/**
	 * rendering routine with respect to {@link Space} being rendered.
	 * @param scan a {@link Scan} (usually typecast of {@link Space})
	 * @return the rendered image, or <code>null</code> if no scanning done
	 * @throws InterruptedException
	 */
	protected E3DImageSWT rendering(Scan<E3DAtom> scan) 
	throws InterruptedException {
		if (scan == null) {
			return null;	//* calculation not finished or cancelled *//
		} else {

			// get the focus point as the center of the scanned space
			E3DVector focusPoint = scan.getCenter();
			// shift all positions by the given offset
			E3DVector offset = getFocusPoint();


			// get the element size of the scan
			voxelSize.set(scan.getElementSize());

			// The stored view position is absolute: the relative view position plus the focus
			// point offset.
			viewPos.set(getViewPosition());
			viewPos.add(offset);

			// create two light sources per light position
			double ambient = getAmbient();
			Integer directedLightColor = getLightColor();
			Integer ambientLightColor = getAmbientLightColor();
			List<E3DLight> lights = new ArrayList<E3DLight>();
			for (E3DVector lightPos : getLightPositions()) {
				// The offset is added to the listed vector itself, so the light stands at an
				// absolute position.
				lightPos.add(offset);
				// Each light position yields a directed light of strength 2-ambient and an ambient
				// light at the viewer. With ambient 0.3 the strengths are 1.7 and 0.3, summing to
				// 2. The viewer light is added once per light position.
				lights.add(new E3DLight.E3DUndirectedLight(directedLightColor, 2-ambient, lightPos.dist(focusPoint), lightPos));
				lights.add(new E3DLight.E3DUndirectedLight(ambientLightColor, ambient, viewPos.dist(focusPoint), viewPos));
			}
			setViews(viewPos, focusPoint, lights);

			// render image
			statistics.renderingClock.start();

			// environment
			E3DEnvironment env = getEnvironment();
			E3DBoundingBox bounds = scan.getTightBounds();
			E3DScene scene = new E3DScene(bounds, scan, lights, viewPos, focusPoint, env);

			// render now
			E3DMaterial defaultMaterial = getDefaultMaterial();

			// The no-shading tracer is chosen per rendering from the current menu option.
			E3DRayTracer rayTracer = switchOffShading ? new E3DNoShadingRayTracer() : new E3DRayTracer();
			rayTracer.setImageType(E3DImage.Type.SWT);
			rayTracer.setDefaultMaterial(defaultMaterial);
			rayTracer.setOffsetFactor(3);
			rayTracer.setMaxDepth(3);
			int width = getImageWidth();
			int height = getImageHeight();
			int depth = getZBufferDepth();
			// Holds one x, y, z position per pixel, filled by the ray tracer.
			float[][][] xyzBuffer = new float[width][height][3];
			rayTracer.addProgressListener(getSubProgressListener());
			E3DImageSWT image = (E3DImageSWT) rayTracer.getImage(scene, width, height, depth, xyzBuffer);
			rayTracer.removeProgressListener(getSubProgressListener());
			// The field changes only after a render completes, so an interrupted render keeps the
			// previous buffer.
			this.xyzBuffer = xyzBuffer;

			// store dMin and dMax from the distance to the focus point and the bounds radius
			double r = bounds.radius();
			double d0 = viewPos.dist(focusPoint);
			dMinMax = new double[] {d0-r, d0+r};

			statistics.renderingClock.stop();

			return image;
		}
	}

	/**
	 * filtering routine from the '...Filter' classes.<br><br>
	 * @param source the image to be filtered
	 * @param target the empty image, may be <code>null</code>
	 * @return a new or a re-used image, or <code>null</code> if no rendering done yet or cancelled
	 * @throws Exception
	 */
	protected E3DImageSWT filtering(E3DImageSWT source, E3DImageSWT target) throws Exception {
		if (source == null) {
			return null;	//* calculating not finished or already cancelled *//
		} else {
			statistics.filteringClock.start();
			// The previous filtered image is reused as target only when its size matches;
			// otherwise a new image of the same size and type is made.
			if (target == null || target.getWidth() != source.getWidth() || target.getHeight() != source.getHeight()) {
				target = source.image(source.getWidth(), source.getHeight());	//* create a new E3DImage with same size and type *//
			}

			// set the background before all filters, if requested
			if (applyAllFiltersOnBackground) {
				// Setting the background first lets the HSB and color shift filters change it too.
				// Otherwise it is set after them, and only the focus depth filter touches it.
				source = setBG(source, target);
			}

			// apply the hue, saturation, and brightness gain factors
			E3DImageFilter hsbFilter = new HSBFilter(getHue(), getSaturation(), getBrightness());
			if (hsbFilter.isChanging()) {
				getProgressListener().done(getProgressListener().done(), "HSB-filtering");
				hsbFilter.addProgressListener(getSubProgressListener());
				hsbFilter.filter(source, target);
				hsbFilter.removeProgressListener(getSubProgressListener());
				// From here on, later filters get source and target as the same image.
				source = target;	//* yield for the next operation *//
				getProgressListener().done(getProgressListener().done()+1, "finished HSB-filtering");
			} else {
				getProgressListener().done(getProgressListener().done()+1, "no HSB-filtering");
			}

			// shift colors of far objects towards the shift color
			ColorShiftFilter colorShiftFilter = new ColorShiftFilter(getShiftColor(), getBlueShift(), getWhiteShift(), viewPos, xyzBuffer, dMinMax[0], dMinMax[1]);
			// Depth-based filters are skipped without a buffer, but they still advance the
			// progress by one unit.
			if (xyzBuffer == null || !colorShiftFilter.isChanging()) {
				getProgressListener().done(getProgressListener().done()+1, "no color shifting");
			} else {
				getProgressListener().done(getProgressListener().done(), "color shifting");
				colorShiftFilter.addProgressListener(getSubProgressListener());
				colorShiftFilter.filter(source, target);
				colorShiftFilter.removeProgressListener(getSubProgressListener());
				source = target;	//* yield for the next operation *//
				getProgressListener().done(getProgressListener().done()+1, "finished color shifting");
			}

			// set the background after the filters above, if requested
			if (!applyAllFiltersOnBackground) {
				source = setBG(source, target);
			}

			// introduce depth of focus
			double focalDistance = getFocalDistance();
			double maxBlurRadius = getMaxBlurRadius();
			FocusDepthFilter focusDepthFilter = new FocusDepthFilter(focalDistance, maxBlurRadius, viewPos, xyzBuffer, dMinMax[0], dMinMax[1]);
			if (xyzBuffer == null || !focusDepthFilter.isChanging()) {
				getProgressListener().done(getProgressListener().done()+1, "no introducing depth of focus");
			} else {
				getProgressListener().done(getProgressListener().done(), "introducing depth of focus");
				focusDepthFilter.addProgressListener(getSubProgressListener());
				focusDepthFilter.filter(source, target);
				focusDepthFilter.removeProgressListener(getSubProgressListener());
				source = target;	//* yield for the next operation *//
				getProgressListener().done(getProgressListener().done()+1, "finished introducing depth of focus");
			}
	
			// no filter wrote to target, so copy all pixels from source to target
			if (source != target) {
				for (int y=0; y<source.getHeight(); y++) {
					for (int x=0; x<source.getWidth(); x++) {
						target.setRGB(x, y, source.getRGB(x, y));
					}
				}
			}
			statistics.filteringClock.stop();

			return target;
		}
	}

	/**
	 * finishing routine after filtering
	 */
	protected void finish() {	}

	/**
	 * Applies the background image and then the background color, each adding one progress unit.
	 * Returns target if either filter wrote to it, otherwise the unchanged source.
	 */
	private E3DImageSWT setBG(E3DImageSWT source, E3DImageSWT target) throws InterruptedException {
		// apply the background image
		BGImageFilter bgImageFilter = new BGImageFilter(getBGImage(), -1, BGImageFilter.HorizontalAlignment.CENTER, BGImageFilter.VerticalAlignment.MIDDLE);
		if (bgImageFilter.isChanging()) {
			getProgressListener().done(getProgressListener().done(), "setting background image");
			bgImageFilter.addProgressListener(getSubProgressListener());
			bgImageFilter.filter(source, target);
			bgImageFilter.removeProgressListener(getSubProgressListener());
			source = target;	//* yield for the next operation *//
			getProgressListener().done(getProgressListener().done()+1, "finished setting background image");
		} else {
			getProgressListener().done(getProgressListener().done()+1, "no setting background image");
		}

		// apply the background color
		BGColorFilter bgColorFilter = new BGColorFilter(getBGColor());
		if (bgColorFilter.isChanging()) {
			getProgressListener().done(getProgressListener().done(), "setting background color");
			bgColorFilter.addProgressListener(getSubProgressListener());
			bgColorFilter.filter(source, target);
			bgColorFilter.removeProgressListener(getSubProgressListener());
			source = target;	//* yield for the next operation *//
			getProgressListener().done(getProgressListener().done()+1, "finished setting background color");
		} else {
			getProgressListener().done(getProgressListener().done()+1, "no setting background color");
		}

		return source;
	}

	/**
	 * Export the recent scan or xyz-buffer to a Wavefront OBJ file chosen by the user.
	 */
	public void exportOBJ() {
		// A null buffer means nothing has been rendered, so only the progress display is reset.
		if (xyzBuffer == null) {
			getProgressListener().finish();
		} else {
			E3DFileDialog dialog = new E3DFileDialog(
				shell,
				"Export Wavefront OBJ file",
				SWT.SAVE,
				new File[] {objFile},
				new String[] {"OBJ Files", "All Files"},
				new String[] {"*.obj;*.OBJ", "*.*"}
			);
			File[] files = dialog.open();
			// A cancelled dialog or a selection other than one file ends the export without
			// writing anything.
			if (files == null || files.length != 1 || files[0] == null) {
				getProgressListener().finish();
			} else	{
				objFile = files[0];
				// show start progress
				getProgressListener().init(1, "Exporting to Wavefront obj");
	
				// export in the background
				Runnable task = new Runnable() {
					public void run() {
						if (!beginTask()) return;
						try {
							synchronized(sync) {
								coolBar.setBusyFromOtherThread(true);
							}
							// The scan and xyzBuffer fields are read when the task runs, not when
							// the file was chosen.
							if (scan instanceof BinarySpace) {	// export a space
								WavefrontSpaceExporter exporter = new WavefrontSpaceExporter();
								exporter.addProgressListener(getSubProgressListener());
								// The texture image is written next to the OBJ with ".png"
								// appended, for example "model.obj" gives "model.obj.png".
								File imgFile = new File(objFile.getAbsolutePath() + ".png");
								exporter.export((BinarySpace)scan, objFile, imgFile);
								getProgressListener().done(1, "finished exporting to Wavefront obj");
							} else {	//* export a z-buffer */
								WavefrontZBufferExporter exporter = new WavefrontZBufferExporter();
								exporter.addProgressListener(getSubProgressListener());
								exporter.export(xyzBuffer, objFile);
								getProgressListener().done(1, "finished exporting to Wavefront obj");
							}
						} catch (InterruptedException e) {	//* just fall through *//
						} catch (Throwable throwable) {
							showGeneralError(throwable);
						} finally {
							synchronized (sync) {
								taskRunning = false;
								// start next
								if (next != null) {
									future = executorService.submit(next);
									next = null;
								} else {
									future = null;
								}
								getProgressListener().finish();
								getSubProgressListener().finish();
								updateFromOtherThread(getScrollableImage());
								coolBar.setBusyFromOtherThread(false);
							}
						}
					}
				};

				// This shares the queue with restart, so an export cancels a running calculation.
				// The export runs once that calculation's finally block hands it on.
				submitTask(task);
			}
		}
	}

	// ******************************************************************************************
	// ** SWT Components
	// ******************************************************************************************

	/**
	 * adds a separator and an item for exporting a Wavefront OBJ file to the file menu
	 */
	protected void extendFileMenu() {
		// separator
		new MenuItem(menu.fileMenu, SWT.SEPARATOR);

		final MenuItem exportOBJItem = new MenuItem(menu.fileMenu, SWT.PUSH);
		exportOBJItem.setEnabled(true);
		exportOBJItem.setImage(Icons.getSWTImage(shell.getDisplay(), "get_focus.png"));
		exportOBJItem.setText("Export Wavefront OBJ file...\tCtrl+E");
		exportOBJItem.setAccelerator(SWT.CONTROL + 'E');
		exportOBJItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportOBJ();
			}
		});
	}

	protected void extendViewMenu() {
		// add the "switch off shading?" menu item
		final MenuItem switchOffShadingItem = new MenuItem(menu.optionsMenu, SWT.CHECK);
		switchOffShadingItem.setText("Switch off shading?\tCtrl + R");
		switchOffShadingItem.setAccelerator(SWT.CONTROL + 'R');
		switchOffShadingItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shading only affects the ray tracer, so the existing scan is kept and rendering
				// is redone.
				switchOffShading = switchOffShadingItem.getSelection();
				if (auto) {
					restart(Step.RENDERING);
				}
			}
		});

		// add the "Is environment directly visible?" menu item
		final MenuItem directlyVisibleItem = new MenuItem(menu.optionsMenu, SWT.CHECK);
		directlyVisibleItem.setText("Is environment directly visible?\tCtrl + D");
		directlyVisibleItem.setAccelerator(SWT.CONTROL + 'D');
		directlyVisibleItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				envDirectlyVisible = directlyVisibleItem.getSelection();
				if (auto) {
					restart(Step.RENDERING);
				}
			}
		});

		// add the "Apply all filters on background?" menu item
		final MenuItem applyAllFiltersOnBGItem = new MenuItem(menu.optionsMenu, SWT.CHECK);
		applyAllFiltersOnBGItem.setText("Apply all filters on background?\tCtrl + A");
		applyAllFiltersOnBGItem.setAccelerator(SWT.CONTROL + 'A');
		applyAllFiltersOnBGItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the order of the filters changes, so restarting at filtering is enough.
				applyAllFiltersOnBackground = applyAllFiltersOnBGItem.getSelection();
				if (auto) {
					restart(Step.FILTERING);
				}
			}
		});
	}

	/**
	 * show the {@link SpaceGUI#statistics}
	 */
	protected void showStatistics() {
		// With no scan the point count is 0. The double divisions then print NaN or Infinity
		// instead of throwing.
		int points = scan == null ? 0 : scan.getWidth()*scan.getHeight()*scan.getDepth();

		// set statistics
		showStatistics(String.format(
			"- Search space has %d points\n" + 
			"- Calculated %d points (%g%%)\n" + 
			"- Found %d solid points (%g%%)\n" + 
			"- Found %d points on the surface (%g%%)\n" + 
			"- Scanning took %s\n" +
			"- Rendering took %s\n" + 
			"- Filtering took %s",
			points, statistics.getNumberOfCalculatedPoints(),
			 statistics.getNumberOfCalculatedPoints()*100.0/points,
			statistics.getNumberOfSolidPoints(),
			 statistics.getNumberOfSolidPoints()*100.0/statistics.getNumberOfCalculatedPoints(),
			statistics.getNumberOfSurfacePoints(),
			 statistics.getNumberOfSurfacePoints()*100.0/statistics.getNumberOfSolidPoints(),
			statistics.getPreciseScanningTime(), statistics.getPreciseRenderingTime(), statistics.getPreciseFilteringTime()
		));
	}

	/**
	 * get a {@link WidgetGroupEditedListener} which does the following in case of some edit-events:<br>
	 * If {@link #auto} is activated, restart the calculation starting with the given parameter <code>step</code>.<br>
	 * @param step the {@link Step} to start with
	 * @return the listener listening for some edited events
	 */
	protected WidgetGroupEditedListener getAutoListener(final Step step) {
		return new WidgetGroupEditedListener() {
			@Override
			public void edited(WidgetGroup group, int index, int field) {
				// do nothing
			}
			@Override
			public void finished(WidgetGroup group, int index, int field) {
				// Only a finished series of edits restarts; single edited events are ignored, so
				// dragging a value does not queue a calculation per change.
				if (auto) { // series of edits, restart
					restart(step);
				}
			}
		};
	}
}

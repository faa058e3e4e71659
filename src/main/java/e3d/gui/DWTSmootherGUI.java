package e3d.gui;

import e3d.gui.groups.WidgetGroup;
import e3d.gui.groups.WidgetGroupEditedListener;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.ZoomScaleGroup;
import e3d.gui.groups.scales.special.BlurScaleGroup;
import e3d.gui.groups.scales.special.DWTScaleGroup;
import e3d.gui.groups.scales.special.TileScaleGroup;
import e3d.gui.groups.special.DWTFilterComboGroup;
import e3d.gui.groups.special.SyncScrollCheckGroup;
import e3d.gui.icons.Icons;
import e3d.gui.images.ImageProgress;
import e3d.gui.images.NamedScrollableImage;
import e3d.gui.images.ScrollableImage;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.E3DHelp;
import e3d.visualization.image.E3DImageSWT;
import e3d.wavelet.DWTImageSmoother;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * GUI for discrete wavelet image smoothing.
 */
public class DWTSmootherGUI extends E3DGUI {

	/**
	 * Shown as the shell title and passed to the help window and the about dialog.
	 */
	private static final String NAME = "Discrete Wavelet Image Smoother (V3.5)";

	/** The name of the help file. */
	private static final String HELP_URI = "help/dwt/index";

	/** The default display width of the image in pixels. */
	private static final int IMAGE_DEFAULT_WIDTH = 400;

	/** The default display height of the image in pixels. */
	private static final int IMAGE_DEFAULT_HEIGHT = 400;
	
	/** The image file of the filtered image. */
	protected File smoothedImageFile = null;

	/** The image file of the original image. */
	protected File originalImageFile = null;

	/** The current filtered image. */
	protected E3DImageSWT smoothedImage = null;

	/** The current unfiltered image. */
	protected E3DImageSWT unfilteredImage = null;

	/** Scrollable displays. */
	protected final NamedScrollableImage smoothedScrollableImage, originalScrollableImage;

	/** Shows the progress of the image filtering. */
	protected final ImageProgress progressListener;

	/** If the smoothing is done after changing a parameter. */
	protected boolean auto = false;

	/** Dropdown menu for DWT filter. */
	protected final DWTFilterComboGroup dwtFilterDropDown;

	/** Scale group for DWT input parameters. */
	protected final DWTScaleGroup dwtScales;

	/** Scale group for blur parameters. */
	protected final BlurScaleGroup blurScales;

	/** Scale group for tiling parameters. */
	protected final TileScaleGroup tileScales;

	/** Scale for zooming. */
	final ZoomScaleGroup zoomScale;

	/** Scale group for JPEG parameters. */
	protected final SingleHorizontalScaleGroup jpgScale;

	/** Button group for scroll bar synchronization. */
	final SyncScrollCheckGroup scrollingCheckButtons;

	/**
	 * Creates the GUI and starts it.
	 */
	public DWTSmootherGUI() {
		// shell
		shell.setText(NAME);

		// layout the controls
		Composite main=new Composite(shell,SWT.NONE);
		// Two columns: the image sash on the left and the control frame on the right.
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		main.setLayout(new GridLayout(2, false));

		// sash for images
		SashForm verticalSash=new SashForm(main,SWT.VERTICAL);
		// The 400 x 400 hints set only the preferred size of the image area. The shell size
		// computed further down starts from them.
		verticalSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData)verticalSash.getLayoutData()).widthHint=IMAGE_DEFAULT_WIDTH;
		((GridData)verticalSash.getLayoutData()).heightHint=IMAGE_DEFAULT_HEIGHT;
		smoothedScrollableImage=new NamedScrollableImage(verticalSash);
		smoothedScrollableImage.setName("SMOOTHED");
		// The progress indicator is placed on the smoothed display, so progress shows where the
		// result will appear.
		progressListener=new ImageProgress(smoothedScrollableImage,SWT.NONE,1.0);
		// Both displays share the vertical sash, so the smoothed image sits above the original and
		// the divider can be dragged.
		originalScrollableImage=new NamedScrollableImage(verticalSash);
		originalScrollableImage.setName("ORIGINAL");

		// control frame
		Composite controlFrame=new Composite(main,SWT.NONE);
		controlFrame.setLayout(new GridLayout(1,false));
		controlFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true));

		// dwt parameters
		final TabFolder tabFolder1=new TabFolder(controlFrame,SWT.TOP);
		tabFolder1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Repaints the folder right after a tab switch instead of waiting for the next paint
		// event.
		tabFolder1.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				tabFolder1.update();
			}
		});
		
		// DWT
		Composite dwtFrame=new Composite(tabFolder1,SWT.NONE);
		dwtFrame.setLayout(new GridLayout(3,false));
		dwtFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		dwtFilterDropDown=new DWTFilterComboGroup(dwtFrame,"Filter-Selection",SWT.DEFAULT);
		((GridData)dwtFilterDropDown.getGroup().getLayoutData()).horizontalSpan=3;
		dwtScales=new DWTScaleGroup(dwtFrame,"DWT",128,100,false); 
		blurScales=new BlurScaleGroup(dwtFrame,"Blur",64,5,1,100,false); 
		tileScales=new TileScaleGroup(dwtFrame,"Tiling",512,64,100,false); 

		// add tab item
		TabItem dwtTab=new TabItem(tabFolder1,SWT.NONE);
		dwtTab.setText("DWT");
		dwtTab.setControl(dwtFrame);

		// image parameters
		final TabFolder tabFolder2=new TabFolder(controlFrame,SWT.TOP);
		tabFolder2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder2.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				tabFolder2.update();
			}
		});
		Composite imageFrame=new Composite(tabFolder2,SWT.NONE);
		imageFrame.setLayout(new GridLayout(2,false));
		imageFrame.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		// Zoom is entered in percent, so 100 shows the image at its natural size.
		zoomScale = new ZoomScaleGroup(imageFrame, "Zoom", 100.0, true, 100, false);
		((GridData)zoomScale.getGroup().getLayoutData()).verticalSpan=2;
		zoomScale.addListener(new WidgetGroupEditedListener() {
			public void edited(WidgetGroup group, int index, int field) {
				// Converts the percentage to a factor, e.g. 150 becomes 1.5. Both displays always
				// get the same factor.
				smoothedScrollableImage.setZoom(zoomScale.getZoom() / 100.0);
				originalScrollableImage.setZoom(zoomScale.getZoom() / 100.0);
			}
			public void finished(WidgetGroup group, int index, int field) {}
		});
		// Links the scroll bars of both displays so the same region of both images can be
		// compared.
		scrollingCheckButtons = new SyncScrollCheckGroup(imageFrame, "Scrolling", new ScrollableImage[] { smoothedScrollableImage, originalScrollableImage }, SWT.DEFAULT);
		jpgScale=new SingleHorizontalScaleGroup(imageFrame,"JPEG Parameters","Quality",null,20.0,0.9,10,20,100,true); 

		// add tab item
		TabItem imageTab=new TabItem(tabFolder2,SWT.NONE);
		imageTab.setText("View");
		imageTab.setControl(imageFrame);

		// size
		Point size=shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Keeps the preferred size but clamps it, e.g. a computed 2000 x 900 becomes 1800 x 900.
		shell.setSize(Math.min(1800,size.x),Math.min(1200,size.y)); // workspace dims

		// A missing icon only shows an error dialog, and the window still opens.
		try {
			// set icons in images
			smoothedScrollableImage.setE3DImage(Icons.getE3DImageSWT("e3d_persp.png"));
			originalScrollableImage.setE3DImage(Icons.getE3DImageSWT("e3d_mosaic.png"));
		} catch (Exception e) {
			showGeneralError(e);
		}

		// Listeners must be attached before run(), because run() blocks in the event loop until
		// the shell is disposed.
		prepare4AutomaticRestart();

		// run swt
		run();
	}

	@Override
	public float getJPGQuality() {
		// The scale value is narrowed to float, the type the JPEG quality setter takes.
		return (float)jpgScale.getValue();
	}

	@Override
	public boolean hasLoadItem() {
		return true;
	}

	@Override
	public boolean isStartable() {
		return true;
	}
	
	@Override
	public boolean hasEditMenu() {
		return false;
	}

	@Override
	public boolean hasViewMenu() {
		return false;
	}

	@Override
	public boolean hasOptionsMenu() {
		return true;
	}

	@Override
	public void setAutomaticRestart(boolean auto) {
		this.auto = auto;
		if (auto) restart();
	}

	@Override
	public void load() {
		// show file dialog
		E3DFileDialog dialog = new E3DFileDialog(shell,"Load Source Image",SWT.OPEN,
				new File[]{originalImageFile},
				new String[] {"Supported Image Files","All Files"},
				new String[] {"*.jpg;*.png;*.gif;*.JPG;*.PNG;*.GIF","*.*"});
		// The dialog returns null when cancelled, and only the first selected file is used.
		File[] selection = dialog.open();

		if (selection != null) {
			// load file
			originalImageFile = selection[0];
			try {
				// load image
				unfilteredImage = new E3DImageSWT(originalImageFile);
				// show unfiltered image
				originalScrollableImage.setE3DImage(unfilteredImage);
				// old smoothed image is discarded
				smoothedImage = null;
				// The old result and the save items are cleared together, so a result made from
				// the previous source cannot be saved.
				smoothedScrollableImage.setE3DImage(smoothedImage);
				// disable save menu item
				menu.setSavable(false);
				// disable save button, enable start button
				coolBar.setSavable(false);
				coolBar.setStartable(true);
			} catch (Exception exception) {
				MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				msgBox.setText("Load Error");
				msgBox.setMessage(exception.getMessage());
				msgBox.open();
			}
		}
	}

	@Override
	public void save() {
		// The chosen file is remembered so the next save dialog starts from it.
		smoothedImageFile = saveImage("Save Smoothed Image",smoothedImage,smoothedImageFile);
	}

	@Override
	public void start() { 
		// A non-null future means a run is still active, so a manual start never queues a second
		// one.
		if (future != null) {
			showBusyMessage();
		} else if (unfilteredImage == null) {
			MessageBox msgBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			msgBox.setText("No Image");
			msgBox.setMessage("Load an image first...");
			msgBox.open();
		} else {
			restart();
		}
	}

	/**
	 * After a change, the new task is set to run.
	 */
	public void restart() {
		if (unfilteredImage == null) return;
		// This task runs on an executor thread. It touches widgets only through asyncExec or the
		// cool bar's from-other-thread setters.
		final Runnable task=new Runnable() {
			public void run() {
				if (!beginTask()) return;
				try {
					// An InterruptedException means the run was cancelled through
					// future.cancel(true) and ends without a message. Any other error is shown in
					// a dialog.
					try {
						synchronized (sync) {
							coolBar.setBusyFromOtherThread(true);
						}
						// DWT smoother
						DWTImageSmoother smoother = new DWTImageSmoother();
						smoother.addProgressListener(progressListener);
						// DWT
						smoother.setFilter(dwtFilterDropDown.getLowPassFilter(), dwtFilterDropDown.getHeighPassFilter());
						// Parameters are read when the task runs, not when it is created, so a
						// task waiting in next uses the settings current at its start.
						smoother.setLevel100(dwtScales.get100PercentLevel());
						// blur
						smoother.setBlurDelta(blurScales.getBlurMaxDelta());
						smoother.setBlurLevels(blurScales.getBlurLevels());
						smoother.setBlurRadius(blurScales.getBlurRadius());
						// tiling
						smoother.setTileSizeAndOverlap(tileScales.getTileSize(), tileScales.getTileOverlap());
						// filtering
						final E3DImageSWT source = unfilteredImage;
						final E3DImageSWT result = (E3DImageSWT) smoother.smooth(source);
						// The result is handed to the display asynchronously and kept only while
						// its source is still loaded. The save items become active only after
						// smooth() returns.
						display.asyncExec(new Runnable() {
							public void run() {
								if (source != unfilteredImage) return;
								smoothedImage = result;
								smoothedScrollableImage.setE3DImage(smoothedImage);
								menu.setSavable(true);
								coolBar.setSavable(true);
							}
						});
					} catch (InterruptedException e) {
						// user abort
					} catch (Throwable e) {
						// other error
						showGeneralError(e);
					}
				} finally {
					// The hand-over happens under sync, so restart() sees either this future or
					// the one just submitted for next.
					synchronized (sync) {
						taskRunning = false;
						// A waiting task is submitted only once this one has left its work.
						if (next != null) {
							// another task is waiting
							future = executorService.submit(next);
							next = null;
						} else {
							// no task is waiting
							future = null;
						}
						// progress listener needs to shut down
						progressListener.finish();
						// last things to do
						updateFromOtherThread(smoothedScrollableImage);
						coolBar.setBusyFromOtherThread(false);
					}
				}
			}
		};

		submitTask(task);
	}

	@Override
	public void stop() { 
		// Cancels the running task under the same lock that restart() uses. Unlike the base
		// version, next is left in place.
		synchronized (sync) {
			if (future != null) {
				future.cancel(true);
			}
			if (!taskRunning) future = null;
		}
	}

	@Override
	public void help() {
		new E3DHelp(display, NAME, HELP_URI, this);
	}

	@Override
	public void about() { 
		about(NAME,"V3.5");
	}

	/**
	 * Add listener to all possible change events. 
	 */
	protected void prepare4AutomaticRestart() {
		// Only the filter, DWT, blur and tiling groups start automatic runs. Zoom and JPEG quality
		// affect only viewing and saving.
		WidgetGroupEditedListener renderingListener = getAutoListener();
		dwtFilterDropDown.addListener(renderingListener);
		dwtScales.addListener(renderingListener);
		blurScales.addListener(renderingListener);
		tileScales.addListener(renderingListener);
	}

	/**
	 * Starts calculation if automatic start is enabled.
	 * @return auto start listener
	 */
	protected WidgetGroupEditedListener getAutoListener() {
		return new WidgetGroupEditedListener() {
			public void edited(WidgetGroup group, int index, int field) {
			}
			// Restarts on finished, not on edited, so an edit in progress does not start a run for
			// every intermediate value.
			public void finished(WidgetGroup group, int index, int field) {
				if (auto) restart();
			}
		};
	}

	/**
	 * Creates and starts the GUI.
	 * @param args nothing
	 */
	public static void main(String[] args) {
		// All work happens in the constructor, which returns once the window is closed.
		new DWTSmootherGUI();
	}
}

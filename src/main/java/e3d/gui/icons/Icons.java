/*
 * Holds the classpath resource names of the GUI's image files and loads them as SWT Images, AWT
 * BufferedImages or E3DImage wrappers (SWT- or AWT-backed). Every loader opens the resource with
 * Icons.class.getResourceAsStream, so a name without a leading slash is resolved inside this
 * class's own package. Each plural loader calls its single-name loader once per name, in argument
 * order, so result index i always belongs to names[i]. The program icon set is different: it is
 * loaded once into a static array and then handed to every shell passed to setIcons.
 */
package e3d.gui.icons;

import e3d.visualization.image.E3DImage;
import e3d.visualization.image.E3DImageAWT;
import e3d.visualization.image.E3DImageSWT;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * All members are static, and the String constants are only resource names; nothing is read until
 * one of the loader methods is called with a name.
 */
public class Icons
{
	/**
	 * The program icon in four sizes, largest first. Index i here matches slot i of
	 * PROGRAM_ICON_IMAGES, so reordering or adding entries also changes the order of the images
	 * setIcons hands to Shell.setImages.
	 */
	public static final String PROGRAM_ICONS[] = 
	{
		"e3d_40x40.png",
		"e3d_30x30.png",
		"e3d_20x20.png",
		"e3d_15x15.png",
	};

	// Loaded lazily by setIcons and shared by all shells
	private static final Image PROGRAM_ICON_IMAGES[] = new Image[Icons.PROGRAM_ICONS.length];
	
	/**
	 * Names of single images with no focus or pressed variants.
	 */
	public static final String WELCOME = "e3d_persp.png";
	public static final String MOSAIC = "e3d_mosaic.png";
	public static final String POWER_FOCUS = "power_focus.png";
	
	/**
	 * Button images come as a base image plus _FOCUS and _PRESSED variants. The AUTO entries
	 * instead pair enabled or disabled with a focus variant, giving four images per button.
	 */
	public static final String START = "start.png";
	public static final String STOP = "stop.png";
	public static final String LOAD = "load.png";
	public static final String SAVE = "save.png";
	public static final String HELP = "help.png";
	public static final String START_FOCUS = "start_focus.png";
	public static final String STOP_FOCUS = "stop_focus.png";
	public static final String LOAD_FOCUS = "load_focus.png";
	public static final String SAVE_FOCUS = "save_focus.png";
	public static final String HELP_FOCUS = "help_focus.png";
	public static final String START_PRESSED = "start_pressed.png";
	public static final String STOP_PRESSED = "stop_pressed.png";
	public static final String LOAD_PRESSED = "load_pressed.png";
	public static final String SAVE_PRESSED = "save_pressed.png";
	public static final String HELP_PRESSED = "help_pressed.png";
	public static final String AUTO_DISABLED = "auto_disabled.png";
	public static final String AUTO_FOCUS_DISABLED = "auto_focus_disabled.png";
	public static final String AUTO_ENABLED = "auto_enabled.png";
	public static final String AUTO_FOCUS_ENABLED = "auto_focus_enabled.png";
	
	public static final String CHOOSE = "choose.png";
	public static final String CHOOSE_FOCUS = "choose_focus.png";
	public static final String CHOOSE_PRESSED = "choose_pressed.png";
	public static final String GET = "get.png";
	public static final String GET_FOCUS = "get_focus.png";
	public static final String GET_PRESSED = "get_pressed.png";
	public static final String ADD = "add.png";
	public static final String ADD_FOCUS = "add_focus.png";
	public static final String ADD_PRESSED = "add_pressed.png";
	public static final String DELETE = "delete.png";
	public static final String DELETE_FOCUS = "delete_focus.png";
	public static final String DELETE_PRESSED = "delete_pressed.png";
	public static final String NONE = "none.png";
	public static final String NONE_FOCUS = "none_focus.png";
	public static final String NONE_PRESSED = "none_pressed.png";
	public static final String ALL = "all.png";
	public static final String ALL_FOCUS = "all_focus.png";
	public static final String ALL_PRESSED = "all_pressed.png";

	/**
	 * These groups have four states each, adding a combined _PRESSED_FOCUS image, so a
	 * toggle-style control can show the pressed look while it also has focus.
	 */
	public static final String POINTS = "points.png";
	public static final String POINTS_FOCUS = "points_focus.png";
	public static final String POINTS_PRESSED = "points_pressed.png";
	public static final String POINTS_PRESSED_FOCUS = "points_pressed_focus.png";
	public static final String LINES = "lines.png";
	public static final String LINES_FOCUS = "lines_focus.png";
	public static final String LINES_PRESSED = "lines_pressed.png";
	public static final String LINES_PRESSED_FOCUS = "lines_pressed_focus.png";
	public static final String FILLED = "filled.png";
	public static final String FILLED_FOCUS = "filled_focus.png";
	public static final String FILLED_PRESSED = "filled_pressed.png";
	public static final String FILLED_PRESSED_FOCUS = "filled_pressed_focus.png";

	public static final String FASTEST = "fastest.png";
	public static final String FASTEST_FOCUS = "fastest_focus.png";
	public static final String FASTEST_PRESSED = "fastest_pressed.png";
	public static final String FASTEST_PRESSED_FOCUS = "fastest_pressed_focus.png";
	public static final String NICEST = "nicest.png";
	public static final String NICEST_FOCUS = "nicest_focus.png";
	public static final String NICEST_PRESSED = "nicest_pressed.png";
	public static final String NICEST_PRESSED_FOCUS = "nicest_pressed_focus.png";
	
	public static final String QUADRATIC = "quadratic.png";
	public static final String QUADRATIC_FOCUS = "quadratic_focus.png";
	public static final String QUADRATIC_PRESSED = "quadratic_pressed.png";
	public static final String QUADRATIC_PRESSED_FOCUS = "quadratic_pressed_focus.png";
	public static final String LINEAR = "linear.png";
	public static final String LINEAR_FOCUS = "linear_focus.png";
	public static final String LINEAR_PRESSED = "linear_pressed.png";
	public static final String LINEAR_PRESSED_FOCUS = "linear_pressed_focus.png";
	public static final String PLATEAU = "plateau.png";
	public static final String PLATEAU_FOCUS = "plateau_focus.png";
	public static final String PLATEAU_PRESSED = "plateau_pressed.png";
	public static final String PLATEAU_PRESSED_FOCUS = "plateau_pressed_focus.png";
	public static final String SIGMOID = "sigmoid.png";
	public static final String SIGMOID_FOCUS = "sigmoid_focus.png";
	public static final String SIGMOID_PRESSED = "sigmoid_pressed.png";
	public static final String SIGMOID_PRESSED_FOCUS = "sigmoid_pressed_focus.png";
	
	public static final String AND = "and.png";
	public static final String AND_FOCUS = "and_focus.png";
	public static final String AND_PRESSED = "and_pressed.png";
	public static final String AND_PRESSED_FOCUS = "and_pressed_focus.png";
	public static final String OR = "or.png";
	public static final String OR_FOCUS = "or_focus.png";
	public static final String OR_PRESSED = "or_pressed.png";
	public static final String OR_PRESSED_FOCUS = "or_pressed_focus.png";
	
	public static final String MESH = "mesh.png";
	public static final String MESH_FOCUS = "mesh_focus.png";
	public static final String MESH_PRESSED = "mesh_pressed.png";
	public static final String MESH_PRESSED_FOCUS = "mesh_pressed_focus.png";
	public static final String BEZIER = "bezier.png";
	public static final String BEZIER_FOCUS = "bezier_focus.png";
	public static final String BEZIER_PRESSED = "bezier_pressed.png";
	public static final String BEZIER_PRESSED_FOCUS = "bezier_pressed_focus.png";

	/**
	 * Only a focus image exists for these names. RADIUS_FOCUS and BLUR_RADIUS_FOCUS further down
	 * both name radius_focus.png, so replacing that file changes both places at once.
	 */
	public static final String DISTANCE_FOCUS = "distance_focus.png";
	public static final String EDIT_FOCUS = "edit_focus.png";
	public static final String SELECT_FOCUS = "select_focus.png";
	public static final String GLOSS_FOCUS = "gloss_focus.png";
	public static final String MIRROR_FOCUS = "mirror_focus.png";
	public static final String REFRACTIVITY_FOCUS = "refractivity_focus.png";
	public static final String COLS_FOCUS = "cols_focus.png";
	public static final String ROWS_FOCUS = "rows_focus.png";
	public static final String LONGITUDES_FOCUS = "longitudes_focus.png";
	public static final String DENSITY_FOCUS = "density_focus.png";
	public static final String SCALE_FOCUS = "scale_focus.png";
	public static final String SPLIT_FOCUS = "split_focus.png";
	public static final String MINSIZE_FOCUS = "minsize_focus.png";
	public static final String THICKNESS_FOCUS = "thickness_focus.png";
	public static final String GROUNDLIGHT_FOCUS = "groundlight_focus.png";
	public static final String REFLECTION_FOCUS = "reflection_focus.png";
	public static final String DIFFUSION_FOCUS = "diffusion_focus.png";
	public static final String MINLIGHT_FOCUS = "minlight_focus.png";
	public static final String X_FOCUS = "x_focus.png";
	public static final String Y_FOCUS = "y_focus.png";
	public static final String Z_FOCUS = "z_focus.png";
	public static final String T_FOCUS = "t_focus.png";
	public static final String WIDTH_FOCUS = "width_focus.png";
	public static final String HEIGHT_FOCUS = "height_focus.png";
	public static final String DEPTH_FOCUS = "depth_focus.png";
	public static final String ZOOM_FOCUS = "zoom_focus.png";
	public static final String HIDE_FOCUS = "hide_focus.png";
	public static final String UNHIDE_FOCUS = "unhide_focus.png";
	public static final String RADIUS_FOCUS = "radius_focus.png";
	public static final String ANGLE_FOCUS = "angle_focus.png";
	public static final String OPACITY_FOCUS = "opacity_focus.png";
	
	/**
	 * Arrow images, each with base, focus and pressed variants like the buttons above.
	 */
	public static final String UP = "up.png";
	public static final String UP_FOCUS = "up_focus.png";
	public static final String UP_PRESSED = "up_pressed.png";
	public static final String DOWN = "down.png";
	public static final String DOWN_FOCUS = "down_focus.png";
	public static final String DOWN_PRESSED = "down_pressed.png";
	public static final String LEFT = "left.png";
	public static final String LEFT_FOCUS = "left_focus.png";
	public static final String LEFT_PRESSED = "left_pressed.png";
	public static final String RIGHT = "right.png";
	public static final String RIGHT_FOCUS = "right_focus.png";
	public static final String RIGHT_PRESSED = "right_pressed.png";

	/**
	 * Some constant names differ from their file names (ROTATION_FOCUS is rotate_focus.png,
	 * NOITATOR_FOCUS is etator_focus.png), so search by file name when you look for the actual
	 * resource.
	 */
	public static final String ROUNDNESS_FOCUS = "roundness_focus.png";
	public static final String ROTATION_FOCUS = "rotate_focus.png";
	public static final String NOITATOR_FOCUS = "etator_focus.png";
	public static final String VERTICAL_FOCUS = "vertical_focus.png";
	public static final String HORIZONTAL_FOCUS = "horizontal_focus.png";
	public static final String LONGITUDINAL_FOCUS = "longitudinal_focus.png";

	public static final String HUE_FOCUS = "hue_focus.png";
	public static final String SATURATION_FOCUS = "saturation_focus.png";
	public static final String BRIGHTNESS_FOCUS = "brightness_focus.png";
	public static final String RED_FOCUS = "red_focus.png";
	public static final String GREEN_FOCUS = "green_focus.png";
	public static final String BLUE_FOCUS = "blue_focus.png";
	public static final String ALPHA_FOCUS = "alpha_focus.png";
	
	/**
	 * The constant names here carry a TILE_ or PERCENT100 prefix, but the file names do not, for
	 * example TILE_SIZE_FOCUS is size_focus.png.
	 */
	public static final String TILE_SIZE_FOCUS = "size_focus.png";
	public static final String TILE_OVERLAP_FOCUS = "overlap_focus.png";
	public static final String MAX_FOCUS = "max_focus.png";
	public static final String PERCENT100_FOCUS = "percent_focus.png";
	
	public static final String BLUR_MAX_DELTA_FOCUS = "delta_focus.png";
	public static final String BLUR_RADIUS_FOCUS = "radius_focus.png";
	public static final String BLUR_LEVELS_FOCUS = "levels_focus.png";

	/**
	 * Large shape previews and the ruler images, loaded by the same name lookup as every other
	 * entry.
	 */
	public static final String RULER = "ruler.png";
	public static final String RULERSLIDER = "rulerSlider.png";
	
	public static final String RECTANGLE_BIG = "rectangle_big.png";
	public static final String CYLINDER_BIG = "cylinder_big.png";
	public static final String SPHERE_BIG = "sphere_big.png";
	public static final String CIRCLE_BIG = "circle_big.png";
	public static final String VOLUME_BIG = "volume_big.png";
	public static final String LAYERS_BIG = "layers_big.png";
	
	/**
	 * Square mask images in odd sizes from 1x1 to 19x19; the fuzzy set below starts at 3x3 because
	 * it has no 1x1 file.
	 */
	public static final String MASK1x1 = "mask_1x1.png";
	public static final String MASK3x3 = "mask_3x3.png";
	public static final String MASK5x5 = "mask_5x5.png";
	public static final String MASK7x7 = "mask_7x7.png";
	public static final String MASK9x9 = "mask_9x9.png";
	public static final String MASK11x11 = "mask_11x11.png";
	public static final String MASK13x13 = "mask_13x13.png";
	public static final String MASK15x15 = "mask_15x15.png";
	public static final String MASK17x17 = "mask_17x17.png";
	public static final String MASK19x19 = "mask_19x19.png";

	public static final String MASK3x3FUZZY = "mask_3x3_fuzzy.png";
	public static final String MASK5x5FUZZY = "mask_5x5_fuzzy.png";
	public static final String MASK7x7FUZZY = "mask_7x7_fuzzy.png";
	public static final String MASK9x9FUZZY = "mask_9x9_fuzzy.png";
	public static final String MASK11x11FUZZY = "mask_11x11_fuzzy.png";
	public static final String MASK13x13FUZZY = "mask_13x13_fuzzy.png";
	public static final String MASK15x15FUZZY = "mask_15x15_fuzzy.png";
	public static final String MASK17x17FUZZY = "mask_17x17_fuzzy.png";
	public static final String MASK19x19FUZZY = "mask_19x19_fuzzy.png";
	
	/**
	 * Two blocks of ten laid out in parallel: index i (0 to 9) is the sharp mask and index i + 10
	 * is its fuzzy counterpart of the same size. Index 10 repeats mask_1x1.png because no fuzzy
	 * 1x1 file exists, which keeps that offset valid; for example index 3 is mask_7x7.png and
	 * index 13 is mask_7x7_fuzzy.png. The entries are literals, so changing a MASK constant above
	 * does not change this array.
	 */
	public static final String[] MASKS =
	{
		"mask_1x1.png",
		"mask_3x3.png",
		"mask_5x5.png",
		"mask_7x7.png",
		"mask_9x9.png",
		"mask_11x11.png",
		"mask_13x13.png",
		"mask_15x15.png",
		"mask_17x17.png",
		"mask_19x19.png",
		"mask_1x1.png",
		"mask_3x3_fuzzy.png",
		"mask_5x5_fuzzy.png",
		"mask_7x7_fuzzy.png",
		"mask_9x9_fuzzy.png",
		"mask_11x11_fuzzy.png",
		"mask_13x13_fuzzy.png",
		"mask_15x15_fuzzy.png",
		"mask_17x17_fuzzy.png",
		"mask_19x19_fuzzy.png",
	};

	/**
	 * Builds an SWT Image on the given display from the named resource. The returned Image holds
	 * an operating-system resource that the caller must dispose when done with it, as with any SWT
	 * Image it creates.
	 */
	public static Image getSWTImage(Display display, String name)
	{
		InputStream in = Icons.class.getResourceAsStream(name);
		try
		{
			return new Image(display, in);
		}
		finally
		{
			// getResourceAsStream returns null for a name it cannot find, so the stream is closed
			// only when it was opened. An exception from close is dropped so it cannot replace the
			// returned Image or an exception thrown by the Image constructor.
			if (in != null)
				try { in.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Returns an array the same length as names, filled in order; with no names the result is an
	 * empty array. An exception from any single load ends the loop and propagates to the caller.
	 */
	public static Image[] getSWTImages(Display display, String... names)
	{
		Image images[] = new Image[names.length];
		for (int i = 0; i < names.length; i++)
			images[i] = getSWTImage(display, names[i]);
		return images;
	}

	/**
	 * try-with-resources closes the stream after ImageIO.read has consumed it. ImageIO.read
	 * returns null rather than throwing when no installed reader recognizes the data, so a null
	 * entry can reach callers.
	 */
	public static BufferedImage getAWTImage(String name) throws IOException
	{
		try (InputStream in = Icons.class.getResourceAsStream(name))
		{
			return ImageIO.read(in);
		}
	}

	/**
	 * Loads each name in order. The first IOException stops the loop and reaches the caller, so no
	 * partly filled array is ever returned.
	 */
	public static BufferedImage[] getAWTImages(String... names) throws IOException
	{
		BufferedImage images[] = new BufferedImage[names.length];
		for (int i = 0; i < names.length; i++)
			images[i] = getAWTImage(names[i]);
		return images;
	}

	/**
	 * The stream is closed as soon as the E3DImageSWT constructor returns, so that constructor
	 * must read everything it needs from the stream before returning. The broad throws clause
	 * passes on whatever the constructor throws.
	 */
	public static E3DImage getE3DImageSWT(String name) throws Exception
	{
		try (InputStream in = Icons.class.getResourceAsStream(name))
		{
			return new E3DImageSWT(in);
		}
	}

	/**
	 * Same ordering and failure rule as the other plural loaders: the result index matches the
	 * argument index, and the first exception aborts the whole call.
	 */
	public static E3DImage[] getE3DImagesSWT(String... names) throws Exception
	{
		E3DImage[] images = new E3DImage[names.length];
		for (int i = 0; i < names.length; i++)
			images[i] = getE3DImageSWT(names[i]);
		return images;
	}

	/**
	 * AWT-backed counterpart of getE3DImageSWT; the stream is again closed right after
	 * construction, so E3DImageAWT must finish reading inside its constructor.
	 */
	public static E3DImage getE3DImageAWT(String name) throws Exception
	{
		try (InputStream in = Icons.class.getResourceAsStream(name))
		{
			return new E3DImageAWT(in);
		}
	}

	/**
	 * Builds one AWT-backed E3DImage per name, in argument order.
	 */
	public static E3DImage[] getE3DImagesAWT(String... names) throws Exception
	{
		E3DImage[] images = new E3DImage[names.length];
		for (int i = 0; i < names.length; i++)
			images[i] = getE3DImageAWT(names[i]);
		return images;
	}

	/**
	 * Fills only the slots that are still null, so the first call loads all four images on that
	 * shell's display and later calls load nothing. For example, a second shell just receives the
	 * same four Image objects. Because every shell shares these instances, disposing one of them
	 * affects all shells using it. Call this on the display's UI thread, as SWT requires for Shell
	 * methods.
	 */
	public static void setIcons(Shell shell)
	{
		for (int i = 0; i < PROGRAM_ICONS.length; i++)
			if (PROGRAM_ICON_IMAGES[i] == null)
				PROGRAM_ICON_IMAGES[i] = getSWTImage(shell.getDisplay(), PROGRAM_ICONS[i]);
		// Passes the whole shared array at once, in PROGRAM_ICONS order, so the platform can
		// choose among the sizes.
		shell.setImages(PROGRAM_ICON_IMAGES);
	}
}

package e3d;

/**
 * Simple class that contains some constants for E3D
 */

public final class E3D {

	/**
	 * The version of E3D
	 */
	public final static String VERSION = "V3.5";
	
}

package e3d.bezier;

import java.util.Vector;

/**
 * An ordered list of NeedleMesh
 */
public class NeedleMeshes extends Vector<NeedleMesh> {
	private static final long serialVersionUID = 1L;
}

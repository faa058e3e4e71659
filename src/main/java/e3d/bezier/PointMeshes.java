package e3d.bezier;

import java.util.Vector;

/**
 * An ordered list of PointMesh
 */
public class PointMeshes extends Vector<PointMesh> {
	private static final long serialVersionUID = 1L;
}

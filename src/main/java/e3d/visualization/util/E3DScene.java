/*
 * Bundles the inputs of a scene: bounds, a Scan over E3DAtom, the lights, the viewer position, the
 * focus point and the environment. The fields are final, but the constructor stores the given
 * objects as they are. The lights list and the other mutable arguments therefore stay shared with
 * the caller, and the getters return those same objects.
 */
package e3d.visualization.util;

import e3d.euclidean.E3DVector;
import e3d.visualization.environment.E3DEnvironment;
import e3d.visualization.space.Scan;

import java.util.List;

public class E3DScene {

	protected final E3DBoundingBox bounds;
	protected final Scan<E3DAtom> scan;
	protected final List<E3DLight> lights;
	protected final E3DVector viewerPosition, focusPoint;
	protected final E3DEnvironment environment;
	
	public E3DScene(E3DBoundingBox bounds, Scan<E3DAtom> scan, List<E3DLight> lights, E3DVector viewerPosition, E3DVector focusPoint, E3DEnvironment environment) {
		this.bounds = bounds;
		this.scan = scan;
		this.lights = lights;
		this.viewerPosition = viewerPosition;
		this.focusPoint = focusPoint;
		this.environment = environment;
	}

	public E3DBoundingBox getBounds() {
		return bounds;
	}

	public Scan<E3DAtom> getScan() {
		return scan;
	}

	public List<E3DLight> getLights() {
		return lights;
	}

	public E3DVector getViewerPosition() {
		return viewerPosition;
	}

	public E3DVector getFocusPoint() {
		return focusPoint;
	}

	public E3DEnvironment getEnvironment() {
		return environment;
	}
	
}

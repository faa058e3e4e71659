/*
 * Chains transformations: transform applies each added transformation to the same point in
 * insertion order, so later entries see the output of earlier ones.
 */
package e3d.euclidean.transformations;

import e3d.euclidean.E3DVector;

import java.util.List;
import java.util.Vector;

public class E3DMultiTransformation extends E3DTransformation {
	
	protected final List<E3DTransformation> transformations = new Vector<E3DTransformation>();
	
	public void add(E3DTransformation transformation) {
		transformations.add(transformation);
	}
	
	/**
	 * List.remove drops only the first equal entry, so a transformation added twice stays in the
	 * chain once.
	 */
	public void remove(E3DTransformation transformation) {
		transformations.remove(transformation);
	}
	
	public void clear() {
		transformations.clear();
	}

	@Override
	public void transform(E3DVector point) {
		for (E3DTransformation transformation : transformations) {
			transformation.transform(point);
		}
	}
}

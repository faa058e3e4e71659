/*
 * Extends the needle visualization with a second head, tail and peak, built from the same scaled
 * parameters and attached under the same anchor. After the parent constructor returns, the
 * constructor lets the anchor take new children and calls createParts, which builds the second set
 * next to the parent's parts. Selection and transparency changes reach both sets.
 */
package e3d.j3d.objects;

import e3d.bezier.Needle;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;

public class J3DDoubleNeedle extends J3DNeedle {
	
	protected HeadSphere head2;
	protected TailCylinder tail2;
	protected PeakCone peak2;
	
	/**
	 * Creates a new double needle for the given needle.
	 * 
	 * @param tangent				needle to visualize.
	 * @param parameters			parameters of the object.
	 */
	public J3DDoubleNeedle(Needle tangent, Parameters parameters) {
		
		super(tangent, parameters);
		// Lets createParts add parts2 as a new child of the anchor, which Java 3D refuses on a
		// live group without this capability.
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		createParts();
	}

	/**
	 * {@inheritDoc}
	 */
	public BranchGroup createParts() {
		
		BranchGroup parts = super.createParts();
		//create second set of head, tail and peak
		BranchGroup parts2 = new BranchGroup();
		parts2.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Each size is the parameter times parameters.scale. The peak cone uses the tail radius,
		// so with tailRadius 0.1 and scale 2, both tail and peak get radius 0.2.
		head2 = new HeadSphere(parameters.headRadius*parameters.scale);
		tail2 = new TailCylinder(parameters.tailRadius*parameters.scale, parameters.tailLength*parameters.scale);
		peak2 = new PeakCone(parameters.tailRadius*parameters.scale, parameters.peakLength*parameters.scale);
		
		TransformGroup headGroup2 = createHead(head2, true);
		TransformGroup tailGroup2 = createTail(tail2, true);
		TransformGroup peakGroup2 = createPeak(peak2, true);
		parts2.addChild(peakGroup2);
		parts2.addChild(tailGroup2);
		parts2.addChild(headGroup2);
		
		// The second set lives in its own detachable BranchGroup under the anchor; only the
		// parent's parts group is returned to the caller.
		anchor.addChild(parts2);
		
		// New parts take the current transparency so they match the first set.
		head2.setTransparency(transparency);
		tail2.setTransparency(transparency);
		peak2.setTransparency(transparency);
		
		return parts;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(boolean select) {
		super.setSelected(select);
		// Selection gives the second set a red emissive colour (1,0,0); deselection sets it to
		// black, which means no emission.
		if(select) {	//highlight the second set
			head2.getAppearance().getMaterial().setEmissiveColor(1.0f, 0.0f, 0.0f);
			tail2.getAppearance().getMaterial().setEmissiveColor(1.0f, 0.0f, 0.0f);
			peak2.getAppearance().getMaterial().setEmissiveColor(1.0f, 0.0f, 0.0f);
				
		} else {	//reset the emissive color
			head2.getAppearance().getMaterial().setEmissiveColor(0f, 0f, 0f);
			tail2.getAppearance().getMaterial().setEmissiveColor(0f, 0f, 0f);
			peak2.getAppearance().getMaterial().setEmissiveColor(0f, 0f, 0f);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setTransparency(float t) {
		// The parent handles the first set, then each part of the second set gets the same value.
		super.setTransparency(t);
		head2.setTransparency(t);
		tail2.setTransparency(t);
		peak2.setTransparency(t);
	}
}

package e3d.j3d.objects;

import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.util.J3DEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Ambient light with no anchor, no visible geometry and no transform handling. The change
 * notifications are no-ops, and only click and key events reach listeners.
 */
public class J3DAmbientLight extends J3DObject {
	
	/**
	 * Parameters of the ambient light objects.
	 */
	public static class Parameters {
		public Bounds lightBounds;
		
		public Parameters() {
			// Default influence region is a sphere of radius 50 around the origin; the light
			// affects nothing outside it.
			lightBounds = new BoundingSphere(
							new Point3d(0,0,0),
							50d);
		}
	}
	
	/**
	 * Returns default values of the parameters of the light.
	 * @return
	 */
	public static Parameters getDefaultParameters() {
		return new Parameters();
	}

	//parameters and graphics components of the object
	protected final Parameters parameters;
	protected final AmbientLight light;
	
	/**
	 * Creates a new ambient light with given parameters.
	 * @param color
	 * 				color of the light source.
	 * @param params
	 * 				parameters of the object.
	 */
	public J3DAmbientLight (Color3f color, Parameters params) {
		
		// Keeps the caller's Parameters instance itself; getParameters returns that same object.
		parameters = params;
		
		light = new AmbientLight(color);
		light.setInfluencingBounds(params.lightBounds);
		
		this.setCapability(BranchGroup.ALLOW_DETACH);
		addChild(light);
	}

	/**
	 * {@inheritDoc}  
	 */
	public void recreate() {}

	public Parameters getParameters() {
		return parameters;
	}
	
	public void setGroup(J3DGroup newGroup) {
		group = newGroup;
	}

	protected J3DAnchor getAnchor() {
		// This light has no transform group, so callers of getAnchor must handle null.
		return null;
	}

	protected void clicked(MouseEvent e, PickIntersection pi) {
		for(J3DEventListener listener : listeners)
			listener.clicked(this, e, pi);
	}

	protected void typed(KeyEvent e, PickIntersection pi) {
		for(J3DEventListener listener : listeners)
			listener.typed(this, e, pi);
	}

	/**
	 * @see e3d.j3d.objects.J3DObject#updated()
	 */
	public void updated() {}

	/**
	 * @see e3d.j3d.objects.J3DObject#transformed(javax.media.j3d.TransformGroup, int)
	 */
	public void transformed(TransformGroup anchor, int type) {}
	
	/**
	 * @see e3d.j3d.objects.J3DObject#transformationFinished(javax.media.j3d.TransformGroup, int)
	 */
	public void transformationFinished(TransformGroup anchor, int type) {}

	/**
	 * @see e3d.j3d.objects.J3DObject#reshape()
	 */
	public void reshape() {}
}

package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.util.J3DEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Directional light drawn as a small sphere at position. It shines from that position toward the
 * origin, so its direction is always the negated position.
 */
public class J3DDirectLight extends J3DObject {
	
	/**
	 * Parameters of the directed light objects.
	 */
	public static class Parameters {
		public float lightSourceRadius;
		public float lightSourceTransparency;
		public Bounds lightBounds;
		
		public Parameters() {
			// Defaults: sphere radius 0.02, fully opaque, and influence within a sphere of radius
			// 50 around the origin.
			lightSourceRadius = 0.02f;
			lightSourceTransparency= 0f;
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
	
	/**
	 * Protected class defined for the sphere simulating the light source. 
	 */
	protected class LightSphere extends Sphere implements J3DAtomicPart {
		
		protected LightSphere (Color3f color, float transparency, float r) {
			super(r);
		
			Material mat = new Material();
			mat.setAmbientColor(color);
			mat.setDiffuseColor(color);
			// Emissive color equal to the light color shows the sphere in that color even when no
			// other light reaches it.
			mat.setEmissiveColor(color);
			
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(
				new PolygonAttributes(
					PolygonAttributes.POLYGON_FILL, 
					PolygonAttributes.CULL_BACK, 
					0.0f));
			appearance.setColoringAttributes(new ColoringAttributes(
					color,
					ColoringAttributes.FASTEST));
			appearance.setMaterial(mat);
			appearance.setTransparencyAttributes(
				new TransparencyAttributes(
					TransparencyAttributes.FASTEST, 
					transparency));
			appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
			setAppearance(appearance);
		}
		
		public void clicked(MouseEvent e, PickIntersection pi) {
			getThis().clicked(e,pi);
		}
		
		public void movedOver(MouseEvent e, PickIntersection pi) {
			getThis().movedOver(e,pi);
		}
		
		public void typed(KeyEvent e, PickIntersection pi) {
			getThis().typed(e,pi);
		}
		
	
		/**
		 * Replaces the transparency attributes with a new object on every call.
		 */
		public void setTransparency(float t) {
			getAppearance().setTransparencyAttributes(
					new TransparencyAttributes(
							TransparencyAttributes.FASTEST, 
							t));
		}
	
		/**
		 * Selection has no visual effect on the sphere.
		 */
		public void setSelected(boolean select) {}
	
		public J3DDirectLight getObject() {
			return getThis();
		}
	}
	
	/**
	 * Protected class defined for the direct light anchor.
	 */
	protected class LightAnchor extends J3DAnchor {
		
		/**
		 * Forwards transform notifications with itself as the anchor; the light compares that
		 * argument with its own anchor field.
		 */
		protected LightAnchor(Transform3D t) {
			super(t);
		}
		
		public void transformed(int type) {
			getThis().transformed(this, type);
		}
		
		public void transformationFinished(int type) {
			getThis().transformationFinished(this, type);
		}
	}

	//variables
	protected Point3f position;
	
	//parameters and graphics components of the object
	protected final LightAnchor anchor;
	protected final Parameters parameters;
	protected final DirectionalLight light;
	
	/**
	 * Creates a new directed light with given parameters.
	 * @param color
	 * 				color of the light source.
	 * @param pos
	 * 				position of the light object.
	 * @param params
	 * 				parameters of the object.
	 */
	public J3DDirectLight (Color3f color, Point3f pos, Parameters params) {
		
		position = pos;
		parameters = params;
		
		// Translate to pos first, so the anchor built from transformation starts at the light's
		// position.
		createTransformation(pos);
		anchor = new LightAnchor(transformation);
		anchor.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		setPickable(true);
		
		LightSphere sphere = new LightSphere(
							color, 
							params.lightSourceTransparency, 
							params.lightSourceRadius);
		anchor.addChild(sphere);
		
		// The direction points from pos to the origin: pos (1,2,3) gives (-1,-2,-3). A light
		// placed at the origin gets direction (0,0,0).
		light = new DirectionalLight(
				color,
				new Vector3f(-pos.x, -pos.y, -pos.z));
		light.setInfluencingBounds(params.lightBounds);
		light.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
		
		this.setCapability(BranchGroup.ALLOW_DETACH);
		addChild(anchor);
		addChild(light);
	}

	/**
	 * {@inheritDoc}  
	 */
	public void recreate() {}

	public Parameters getParameters() {
		return parameters;
	}
	
	public Vector3f getDirection() {
		// Returns a new vector on each call, built from the stored position.
		return new Vector3f(-position.x, -position.y, -position.z);
	}
	
	public Point3f getPosition() {
		// Returns the stored instance itself. After update it is the origin mapped through the
		// anchor and group transforms.
		return position;
	}
	
	public void setPosition(Point3f newPosition) {
		// Keeps the caller's point; the sphere is moved and the direction reset together.
		position = newPosition;
		createTransformation(newPosition);
		anchor.setTransform(transformation);
		light.setDirection(
				-newPosition.x, 
				-newPosition.y, 
				-newPosition.z);
	}
	
	public void setGroup(J3DGroup newGroup) {
		group = newGroup;
	}

	protected J3DAnchor getAnchor() {
		return anchor;
	}

	protected void clicked(MouseEvent e, PickIntersection pi) {
		for(J3DEventListener listener : listeners)
			listener.clicked(this, e, pi);
	}
	
	protected void movedOver(MouseEvent e, PickIntersection pi) {
		for(J3DEventListener listener : listeners)
			listener.movedOver(this, e, pi);
	}

	protected void typed(KeyEvent e, PickIntersection pi) {
		for(J3DEventListener listener : listeners)
			listener.typed(this, e, pi);
	}

	/**
	 * @see e3d.j3d.objects.J3DObject#updated()
	 */
	public void updated() {
		// Recompute position and direction before listeners are told, so they read current values.
		update();
		for(J3DEventListener listener : listeners)
			listener.updated(this);
		for(J3DEventListener listener : listeners)
			listener.reshaped(this);
	}

	/**
	 * @see e3d.j3d.objects.J3DObject#transformed(javax.media.j3d.TransformGroup, int)
	 */
	public void transformed(TransformGroup anchor, int type) {
		// Always recomputes and reports reshaped. Transformed is reported only for this light's
		// own anchor, not for anchors of enclosing groups.
		update();
		if(anchor == this.anchor)
			for(J3DEventListener listener : listeners)
				listener.transformed(this, anchor, type);
		for(J3DEventListener listener : listeners)
			listener.reshaped(this);
	}
	
	/**
	 * Position is the origin mapped through the anchor transform first and then the group.
	 * Example: no group and an anchor translated by (0,5,0) give position (0,5,0) and direction
	 * (0,-5,0).
	 */
	private void update() {	//update position and direction
		
		//first compute position
		Point3f p = new Point3f(0,0,0);
		// Overwrites the shared transformation field with the anchor's current transform.
		anchor.getTransform(transformation);
		transformation.transform(p);
		//see if I am in a group
		if(group != null)
			group.transform(p);
		position = p;
		
		Vector3f direction = new Vector3f(-p.x, -p.y, -p.z);
		// The light lies below the group, which turns the direction again on its way to the world.
		if(group != null)
			group.untransform(direction);
		light.setDirection(direction);
	}
	
	/**
	 * @see e3d.j3d.objects.J3DObject#transformationFinished(javax.media.j3d.TransformGroup, int)
	 */
	public void transformationFinished(TransformGroup anchor, int type) {
		// Only finishes on this light's own anchor are reported; all others are ignored.
		if(anchor == this.anchor) {
			for(J3DEventListener listener : listeners)
				listener.transformationFinished(this, anchor, type);
			return;
		}
	}

	/**
	 * @see e3d.j3d.objects.J3DObject#reshape()
	 */
	public void reshape() {}
	
	/**
	 * Creates new transformation to put the sphere to correct place.
	 */
	protected void createTransformation(Point3f pos) {
		// Only the translation part is replaced; any rotation or scale already in transformation
		// stays.
		transformation.setTranslation(
				new Vector3f(
						pos.x, 
						pos.y, 
						pos.z));;
	}
	
	private J3DDirectLight getThis() {return this;}
}

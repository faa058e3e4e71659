/*
 * Shows a translucent sphere of a given radius at a given position, and it cannot be picked. The
 * sphere sits in a detachable BranchGroup under a MouseAnchor, which discards transformation
 * events, so dragging the anchor notifies nothing. setPosition rewrites the inherited
 * transformation and pushes it to the anchor. setRadius swaps in a newly built sphere, because a
 * Sphere's radius is fixed when it is built. The shared Parameters object supplies the color and
 * transparency each time a sphere is created.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class J3DInterpolationRadius extends J3DObject
{
	// --- members ---   

	protected final MouseAnchor anchor;
	protected final Parameters parameters;

	// --- classes ---

	protected class InterpolationSphere extends Sphere implements J3DAtomicPart
	{
		protected InterpolationSphere(Color3f color, float transparency, float radius)
		{
			// Primitive flags of 0 ask for no generated normals or texture coordinates, and 32
			// divisions set the tessellation; the sphere's look comes from the emissive and
			// coloring colors below.
			super(radius, 0, 32);

			Material material = new Material();
			material.setEmissiveColor(color);

			Appearance appearance = new Appearance();
			// Back faces are culled, so only the outer shell of the sphere is drawn and not its
			// inside as well.
			PolygonAttributes attributes = new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0);
			appearance.setPolygonAttributes(attributes);
			appearance.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.FASTEST));
			appearance.setMaterial(material);
			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, transparency));
			// setTransparency replaces the transparency attributes object while the sphere is
			// live, and it needs this capability to do so.
			appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

			setAppearance(appearance);
		}

		// --- J3DAtomicPart Interface ---

		public void clicked(MouseEvent e, PickIntersection intersection) {}

		public void movedOver(MouseEvent e, PickIntersection intersection) {}

		public void setTransparency(float transparency)
		{
			getAppearance().setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, transparency));
		}

		public void typed(KeyEvent e, PickIntersection intersection) {}

		public void setSelected(boolean selected) {}

		public J3DInterpolationRadius getObject()
		{
			return getThis();
		}
	}

	// --- nested classes ---

	public static class Parameters
	{
		/**
		 * These are read only when a sphere is built, in the constructor and in setRadius, so
		 * changes apply only to spheres created afterwards.
		 */
		public Color3f color = new Color3f(1,1,1);
		/**
		 * Java 3D transparency runs from 0, opaque, to 1, invisible, so 0.8 leaves the sphere
		 * mostly see-through.
		 */
		public float transparency = 0.8f;
		public Bounds lightBounds = new BoundingSphere(new Point3d(0,0,0), 50);
	}

	public static Parameters getDefaultParameters()
	{
		return new Parameters();
	}

	/** Anchor wrapper that ignores transformation events. */
	protected class MouseAnchor extends J3DAnchor
	{
		/** Constructor. */
		protected MouseAnchor(Transform3D t3d)
		{
			super(t3d);
		}

		/** Listen to changes. */
		public void transformed(int axis)
		{
		}

		/** Listen to changes. */
		public void transformationFinished(int axis)
		{
		}
	}

	// --- constructors ---

	/** Constructor. */
	public J3DInterpolationRadius(Vector3f position, float radius, Parameters parameters)
	{
		this.parameters = parameters;
		// The translation is set before the anchor is built from the transformation, so the sphere
		// starts at the given position.
		transformation.setTranslation(position);
		anchor = new MouseAnchor(transformation);
		// Transform write lets setPosition move the live anchor; children write and extend let
		// setRadius remove and add sphere groups.
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroup sphereGroup = new BranchGroup();
		sphereGroup.setCapability(BranchGroup.ALLOW_DETACH);
		sphereGroup.addChild(new InterpolationSphere(parameters.color, parameters.transparency, radius));
		anchor.addChild(sphereGroup);
		
		setPickable(false);
		setCapability(BranchGroup.ALLOW_DETACH);
		addChild(anchor);
	}

	// --- J3DObject Interface ---

	public void recreate()
	{
	}

	// --- J3DInterpolationRadius Interface ---

	public Parameters getParameters()
	{
		return parameters;
	}

	public void setPosition(Point3d position)
	{
		// setTranslation takes a vector, so the point is converted. The anchor is then given the
		// transform again, because a TransformGroup keeps its own copy.
		transformation.setTranslation(new Vector3d(position));
		anchor.setTransform(transformation);
	}

	public void setRadius(float radius)
	{
		// The whole child group is replaced. Any transparency set earlier on the old sphere is not
		// carried over; the new sphere starts from parameters.transparency.
		anchor.removeAllChildren();
		
		BranchGroup shape = new BranchGroup();
		shape.setCapability(BranchGroup.ALLOW_DETACH);		
		shape.addChild(new InterpolationSphere(parameters.color, parameters.transparency, radius));
		
		anchor.addChild(shape);
	}

	/** Set/unset the group.*/
	public void setGroup(J3DGroup group)
	{
		this.group = group;
	}

	protected J3DAnchor getAnchor()
	{
		return anchor;
	}

	/** Listen to changes. */
	public void updated()
	{
	}

	/** Listen to changes. */
	public void transformed(TransformGroup transformGroup, int axis)
	{
	}

	/** Finished a transformation. */
	public void transformationFinished(TransformGroup transformGroup, int axis)
	{
	}

	/** Reshape the surface. */
	public void reshape()
	{
	}

	private J3DInterpolationRadius getThis()
	{
		return this;
	}
}

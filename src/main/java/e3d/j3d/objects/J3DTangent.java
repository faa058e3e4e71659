/*
 * Shows a Needle as a TransformGroup anchor whose origin sits at the needle's point and whose
 * local +Y axis points along its normal. reshape and setGroup push the Needle into the anchor
 * through createTransformation. When the anchor reports a transformation, transformed calls
 * update, which reads the anchor's transform back into the Needle through the group. The anchor's
 * monitor guards both directions.
 */
package e3d.j3d.objects;

import e3d.bezier.Needle;
import e3d.euclidean.E3DVector;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.util.J3DEventListener;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public abstract class J3DTangent extends J3DCenteredObject {
	@SuppressWarnings("serial")
	protected class TangentAnchor extends J3DAnchor {
		protected TangentAnchor() {
			super();
		}

		protected TangentAnchor(final Transform3D transformation) {
			super(transformation);
		}

		public void transformed(final int component) {
			getThis().transformed(this, component);
		}

		public void transformationFinished(final int component) {
			getThis().transformationFinished(this, component);
		}
	}

	protected final Needle tangent;
	protected final TangentAnchor anchor;

	/**
	 * The Needle is kept by reference and updated in place, so the caller sees every change. The
	 * anchor starts from the inherited transformation. Its capabilities let the transform and
	 * pickability change while live, and ALLOW_DETACH lets the whole branch be removed.
	 */
	public J3DTangent(final Needle tangent, final boolean modifiable) {
		super();
		this.tangent = tangent;
		anchor = new TangentAnchor(transformation);

		anchor.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		anchor.setCapability(Group.ALLOW_CHILDREN_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		anchor.setCapability(Node.ALLOW_PICKABLE_WRITE);
		anchor.setCapability(Node.ALLOW_PICKABLE_READ);
		// Pick reporting and pickability are switched on only for modifiable tangents; nodes are
		// pickable by default, so others are switched off.
		if (modifiable) {
			anchor.setCapability(Node.ENABLE_PICK_REPORTING);
		}
		setPickable(modifiable);
		setCapability(BranchGroup.ALLOW_DETACH);
		addChild(anchor);
	}

	@Override
	public E3DVector getCenter() {
		return tangent.point;
	}

	public Needle getTangent() {
		return tangent;
	}

	public void setTangent(final Needle tangent) {
		// Copies the values into the held Needle, keeping the same instance, then rebuilds the
		// anchor.
		synchronized (anchor) {
			this.tangent.set(tangent);
			reshape();
		}
	}

	@Override
	public void setGroup(final J3DGroup group) {
		// The group must be set before the transform is rebuilt, since createTransformation maps
		// through it.
		synchronized (anchor) {
			this.group = group;
			anchor.setTransform(createTransformation(tangent));
		}
	}

	@Override
	public J3DAnchor getAnchor() {
		return anchor;
	}

	@Override
	public void updated() {
		update();
		for (final J3DEventListener listener : listeners) {
			listener.updated(this);
		}
		for (final J3DEventListener listener : listeners) {
			listener.reshaped(this);
		}
	}

	@Override
	public void transformed(final TransformGroup anchor, final int component) {
		update();
		// Only this tangent's own anchor is forwarded as transformed; the reshaped notice goes out
		// for any anchor.
		if (anchor == this.anchor) {
			for (final J3DEventListener listener : listeners) {
				listener.transformed(this, anchor, component);
			}
		}
		for (final J3DEventListener listener : listeners) {
			listener.reshaped(this);
		}
	}

	/**
	 * Maps the anchor's local origin and +Y through its transform and then the group, and writes
	 * them into the Needle. The inherited transformation is overwritten with the anchor's current
	 * one.
	 */
	private void update() {
		synchronized (anchor) {
			final Point3d p = new Point3d(0, 0, 0);
			final Vector3d normal = new Vector3d(0, 1, 0);
			anchor.getTransform(transformation);
			transformation.transform(p);
			transformation.transform(normal);
			if (group != null) {
				group.transform(p);
				group.transform(normal);
			}
			tangent.point.set(p.x, p.y, p.z);
			tangent.normal.set(normal.x, normal.y, normal.z);
		}
	}

	@Override
	public void transformationFinished(final TransformGroup anchor,
			final int component) {
		if (anchor == this.anchor) {
			for (final J3DEventListener listener : listeners) {
				listener.transformationFinished(this, anchor, component);
			}
		}
	}

	@Override
	public void reshape() {
		synchronized (anchor) {
			anchor.setTransform(createTransformation(tangent));
			for (final J3DEventListener listener : listeners) {
				listener.reshaped(this);
			}
		}
	}

	/**
	 * Builds a translation to the point and a rotation of +Y onto the normal about their cross
	 * product, both mapped back through the group. For example, normal (1,0,0) gives axis (0,0,-1)
	 * and angle π/2, which turns +Y onto +X.
	 */
	protected Transform3D createTransformation(final Needle tangent) {
		final Transform3D transformation = new Transform3D();

		final Point3d p = new Point3d(tangent.point.x, tangent.point.y,
				tangent.point.z);
		final Vector3d normal = new Vector3d(0, 1, 0);
		final Vector3d direction = new Vector3d(tangent.normal.x,
				tangent.normal.y, tangent.normal.z);

		if (group != null) {
			group.untransform(p);
			group.untransform(direction);
		}

		transformation.setTranslation(new Vector3d(p.x, p.y, p.z));
		final Vector3d rotate = new Vector3d();
		rotate.cross(normal, direction);
		// When the direction is parallel to +Y the cross product is zero; any axis perpendicular
		// to +Y then gives the right turn. Otherwise the axis is normalized, because setRotation
		// takes a very short axis for no rotation.
		if (rotate.lengthSquared() == 0) {
			rotate.set(1, 0, 0);
		} else {
			rotate.normalize();
		}
		transformation.setRotation(new AxisAngle4d(rotate.x, rotate.y,
				rotate.z, direction.angle(normal)));
		return transformation;
	}

	private J3DTangent getThis() {
		return this;
	}
}

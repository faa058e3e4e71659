/*
 * Stores a scene's view as a direction, a translation and an angle about z, and rebuilds the scene
 * anchor's transform from them. The group constructor decomposes the anchor's current transform
 * into these three; setView composes a rotation taking -z onto the direction with a z rotation by
 * the angle, adds the translation, optionally recenters, writes the anchor and calls
 * scene.updated().
 */
package e3d.j3d.util;

import e3d.j3d.objects.J3DGroup;
import e3d.j3d.objects.J3DSceneGroup;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public
class J3DSceneView
{
	/**
	 * Fixed per class load; crossed with the direction to get a perpendicular vector.
	 */
	protected static final
	Vector3d RANDOMVECTOR = new Vector3d(Math.random(), Math.random(),
	                                     Math.random());

	protected final Vector3d direction;

	protected final Vector3d translation;

	protected double angle;


	public
	J3DSceneView(Vector3d direction, Vector3d translation, double angle)
	{
		super();

		// The vectors are stored uncopied and getters return them, so setView's recentering
		// changes them for every holder.
		this.direction = direction;
		this.translation = translation;
		this.angle = angle;
	}

	public
	J3DSceneView(J3DGroup scene)
	{
		super();

		Transform3D transformation = new Transform3D();
		scene.getAnchor().getTransform(transformation);

		// set direction
		direction = new Vector3d(0, 0, -10);
		Transform3D invers = new Transform3D();
		invers.invert(transformation);
		invers.transform(direction);
		direction.x = -direction.x;
		direction.y = -direction.y;

		// set translation
		translation = new Vector3d();
		transformation.get(translation);

		// set angle
		Transform3D unrotated  = new Transform3D();
		Vector3d zNormal = new Vector3d(0, 0, -1);
		Vector3d axis = new Vector3d();
		axis.cross(zNormal, direction);
		// A near-zero cross product leaves no axis, so use angle 0 about y when pointing along -z,
		// a half turn otherwise.
		if (axis.lengthSquared() < 0.000001)
		{   // direction parallel to the z axis: rotation by 0 or 180 degree
			unrotated.setRotation(new AxisAngle4d(new Vector3d(0,1,0),
			                                      (direction.z < 0)? 0 : Math.PI));
		}
		else unrotated.setRotation(new AxisAngle4d(axis, direction.angle(zNormal)));

		// One copy goes through the scene transform, the other through the pure direction
		// rotation; their xy angle difference is the remaining twist about z.
		Vector3d yNormal1 = new Vector3d();
		Vector3d yNormal2 = orthogonal(direction);
		yNormal1.set(yNormal2);
		transformation.transform(yNormal1);
		unrotated.transform(yNormal2);

		angle = angle2D(yNormal1, yNormal2);
	}

	public
	void setView(J3DSceneGroup scene, boolean recenter)
	{
		Point3d center = new Point3d(0, 0, 0);
		if (recenter) scene.untransformScene(center);

		Transform3D oldTransform = new Transform3D();
		Vector3d normal = new Vector3d(0, 0, -1);
		Vector3d axis = new Vector3d();
		axis.cross(normal, direction);
		if (axis.lengthSquared() < 0.000001)
		{   // direction parallel to the z axis: rotation by 0 or 180 degree
			oldTransform.setRotation(new AxisAngle4d(new Vector3d(0,1,0),
			                                         (direction.z < 0)? 0 : Math.PI));
		}
		else oldTransform.setRotation(new AxisAngle4d(axis, direction.angle(normal)));

		Transform3D newTransform = new Transform3D();
		newTransform.rotZ(angle);
		newTransform.mul(oldTransform);
		newTransform.setTranslation(translation);

		if (recenter)
		{
			// With rotation R, c maps to R·c plus translation; subtracting leaves -R·c, so c lands
			// at the origin.
			newTransform.transform(center);
			translation.sub(center);
			newTransform.setTranslation(translation);
		}

		scene.getAnchor().setTransform(newTransform);
		scene.updated();
	}

	public
	Vector3d getDirection()
	{
		return (direction);
	}

	public
	Vector3d getTranslation()
	{
		return (translation);
	}

	public
	double getAngle()
	{
		return (angle);
	}

	public
	void setAngle(double angle)
	{
		this.angle = angle;
	}


	private
	Vector3d orthogonal(Vector3d v)
	{
		Vector3d u = RANDOMVECTOR; // assume that <code>u</code> is
		// independent of <code>v</code>.
		Vector3d orthogonal = new Vector3d();
		orthogonal.cross(v, u);
		return (orthogonal);
	}

	private
	double angle2D(Vector3d a, Vector3d b)
	{
		// Wraps into [-π, π]: 350° minus 10° gives 340°, returned as -20°.
		double angle = angle2D(a) - angle2D(b);
		if (angle < -Math.PI) return (angle + 2*Math.PI);
		else if (angle > Math.PI) return (angle - 2*Math.PI);
		else return (angle);
	}

	private
	double angle2D(Vector3d v)
	{
		// Angle of the xy projection in [0, 2π): (0, -1) gives π/2 from acos, then 3π/2 since y <
		// 0.
		double angle = Math.acos(v.x / Math.sqrt(v.x*v.x + v.y*v.y));
		return ((v.y >= 0)? angle : 2*Math.PI - angle);
	}
}

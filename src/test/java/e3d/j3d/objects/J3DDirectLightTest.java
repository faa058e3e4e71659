package e3d.j3d.objects;

import static org.junit.Assert.assertEquals;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Test;

public class J3DDirectLightTest
{
	@Test
	public void aLightInATurnedGroupStandsWhereTheGroupTurnsItAndShinesAtTheOrigin()
	{
		// the light at (1, 0, 0) in a group turned a quarter about z, as the editor's lights group
		J3DGroup group = new J3DGroup(J3DGroup.getDefaultParameters());
		Transform3D turn = new Transform3D();
		turn.rotZ(Math.PI / 2);
		group.getAnchor().setTransform(turn);
		J3DDirectLight light = new J3DDirectLight(new Color3f(1, 1, 1), new Point3f(1, 0, 0), J3DDirectLight.getDefaultParameters());
		group.addObject(light);
		light.updated();
		assertEquals(0, light.getPosition().distance(new Point3f(0, 1, 0)), 1e-6);
		// the light's direction is turned by the group, so it reaches the world as (0, -1, 0)
		Vector3f direction = new Vector3f();
		light.light.getDirection(direction);
		turn.transform(direction);
		assertEquals(0, new Point3f(direction).distance(new Point3f(0, -1, 0)), 1e-6);
	}
}

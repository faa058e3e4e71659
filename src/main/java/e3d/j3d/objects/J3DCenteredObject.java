package e3d.j3d.objects;

import e3d.euclidean.E3DVector;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.util.J3DAtomicPart;

import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Node;
import javax.media.j3d.PickCylinderSegment;
import javax.media.j3d.SceneGraphPath;
import javax.vecmath.Point3d;

/**
 * Represents an object that can be localized by a center point.
 * Adds some neighborhood functionality based on that.
 * 
 *
 *
 */
public abstract class J3DCenteredObject extends J3DObject {
	
	/**
	 * Returns centr of this object.
	 * @return
	 */
	public abstract E3DVector getCenter();
	
	/**
	 * Retrieves all neighbors of specified class within given radius.
	 * @param radius		search radius.
	 * 						
	 * @param objectClass	class of neighbor objects to search within.
	 * @return				<code>Set</code> of the neighbor objects.
	 */
	public <T extends J3DCenteredObject> Set<T> getNeighbors(
			double radius, Class<T> objectClass) {
		
		// The result is empty, never null, when there is no scene group or nothing is picked.
		Set<T> s = new HashSet<T>(); 
		J3DSceneGroup root = getSceneGroup();
		//no assigned group, no neighbors...
		if(root == null)
			return s;
		
		E3DVector p = getCenter();
		
		//compute the center ray in a correct coordinates
		Point3d p1 = new Point3d(p.x, p.y, p.z - radius);
		Point3d p2 = new Point3d(p.x, p.y, p.z + radius);
		root.transformScene(p1);
		root.transformScene(p2);
		
		//let's pick all geometry within the cylinder
		PickCylinderSegment cc = new PickCylinderSegment(
									p1,
									p2,
									radius);
		SceneGraphPath[] picked = root.pickAll(cc);
		if(picked == null)
			return s;
		
		//OK, let's go through the result and determine the objects
		for(SceneGraphPath f : picked) {
			Node node = f.getObject();
			// Picked nodes can be geometry below a J3DAtomicPart, so walk up to the part that maps
			// back to its owning object.
			node = getAtomicPart(node);
			if(node instanceof J3DAtomicPart) {
				//great, there is a J3DAtomicPart pointing to this object!
				J3DInstance object = ((J3DAtomicPart)node).getObject();
				
				//if different from this and of the correct class,
				//then test if it is inside the radius
				if(object != this && objectClass.isInstance(object)) {
					// Several picked paths can lead to one object; the set keeps it once.
					T t = objectClass.cast(object);
					// The cylinder holds more than the sphere of this radius, so the exact center
					// distance decides. A neighbor exactly at the radius is included.
					double dist = p.dist(t.getCenter());
					//cool, it is inside!
					if(dist <= radius)
						s.add(t);
				}
			}
		}
			
		return s;
	}
	
	/**
	 * Retrieves J3DAtomicPart related to the given node
	 * in the scene graph tree.
	 */
	private Node getAtomicPart(Node n) {
		// Returns n itself, or the nearest ancestor that is a J3DAtomicPart, or null once the top
		// is reached without one.
		if(n == null)
			return null;
		if(n instanceof J3DAtomicPart)
			return n;
		if(n.getParent() == null)
			return null;
		else
			return getAtomicPart(n.getParent());
	}	
}

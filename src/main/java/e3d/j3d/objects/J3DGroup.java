/*
 * Gathers scene instances under one transformable anchor so they move together. Members are
 * tracked in a set for membership tests and in a linked list for addition order, and each is also
 * a child of the anchor node. Adding or removing keeps all three in step, sets the member's group
 * pointer and fires assigned to listeners. Update, transform and finish notifications go down to
 * every anchor child that is an instance before the group's own listeners hear them.
 */
package e3d.j3d.objects;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.util.J3DEventListener;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

public class J3DGroup extends J3DObject {
	
	public static class Parameters {
		
	}
	
	public static Parameters getDefaultParameters() {
		return new Parameters();
	}
	
	/**
	 * Its capabilities allow the transform to be read and written and children to be added or
	 * removed while live; its transformation events go back to the owning group.
	 */
	public class GroupAnchor extends J3DAnchor {
		protected GroupAnchor(Transform3D t) {
			super(t);
			setCapability(TransformGroup.ENABLE_PICK_REPORTING);
			setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
			setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
			setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		}
		
		public void transformed(int type) {
			getThis().transformed(this, type);
		}
		
		public void transformationFinished(int type) {
			getThis().transformationFinished(this, type);
		}
	}
	
	final protected GroupAnchor anchor;
	final protected Transform3D transformation;
	final protected Transform3D invertedTransformation;
	final protected Parameters parameters;
	/**
	 * objectSet and objectList are changed together in addObject, removeObject and
	 * removeAllObjects.
	 */
	final protected Set<J3DInstance> objectSet;
	final protected List<J3DInstance> objectList;
	
	public J3DGroup(Parameters parameters) {
		objectSet = new HashSet<J3DInstance>();
		objectList = new LinkedList<J3DInstance>();
		this.parameters = parameters;
		transformation = new Transform3D(); 
		invertedTransformation = new Transform3D(); 
		anchor = new GroupAnchor(transformation);
		setPickable(true);
		
		this.setCapability(BranchGroup.ALLOW_DETACH);
		addChild(anchor);
	}

	/**
	 * {@inheritDoc}  
	 */
	public void recreate() {}

	public Parameters getParameters() {
		return parameters;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setSelected(boolean select) {
		super.setSelected(select);
		// Only anchor children that are J3DInstance are told; other nodes are skipped.
		for(int i = anchor.numChildren() - 1; i >= 0; i--) {
			Node n = anchor.getChild(i);
			if(n instanceof J3DInstance)
				((J3DInstance)n).setSelected(select);
		}
	}
	
	/**
	 * Returns the field itself, so changes made through it bypass the anchor and listeners.
	 */
	public Set<J3DInstance> getObjects() {
		return objectSet;
	}
	
	public List<J3DInstance> getObjectOrder() {
		return objectList;
	}
	
	public J3DAnchor getAnchor() {
		return anchor;
	}
	
	public boolean contains(J3DInstance object) {
		return objectSet.contains(object);
	}
	
	/**
	 * After the group itself is placed, every member is told again that this is its group.
	 */
	public void setGroup(J3DGroup newGroup) {
		group = newGroup;
		for(J3DInstance object : objectSet)
			object.setGroup(this);
	}
	
	/**
	 * Adds new object into this group.
	 * @param object
	 */
	public void addObject(J3DInstance object) {	
		//remove object from his former place
		if(object.getGroup() != null)
			object.getGroup().removeObject(object);
		//now add to this group
		objectSet.add(object);
		// Since the object was first removed from its former group, re-adding a member of this
		// group leaves no duplicate in the list.
		objectList.add(object);
		// Java 3D allows one parent per node; removal from the former group's anchor frees it.
		anchor.addChild((Node)object);
		// The group pointer is set only after the node hangs under this anchor.
		object.setGroup(this);
		for(J3DEventListener listener : listeners)
			listener.assigned(this);
	}
	
	/**
	 * Removes the object from this group.
	 * @param object
	 */
	public void removeObject(J3DInstance object) {
		// Objects not in this group are ignored and fire no event.
		if(contains(object)) {
			objectSet.remove(object);
			objectList.remove(object);
			object.setGroup(null);
			anchor.removeChild((Node)object);
			for(J3DEventListener listener : listeners)
				listener.assigned(this);
		}
	}
	
	/**
	 * Removes all objects assigned to this group.
	 */
	public void removeAllObjects() {
		
		// The set is read while nodes are detached; both collections are cleared only afterwards,
		// so the set is not changed during iteration.
		for(J3DInstance object : objectSet) {
			object.setGroup(null);
			anchor.removeChild((Node)object);
		}
		objectSet.clear();
		objectList.clear();
		// Listeners hear assigned once for the whole batch, even if the group was already empty.
		for(J3DEventListener listener : listeners)
			listener.assigned(this);
	}
	
	/**
	 * @see e3d.j3d.objects.J3DObject#updated()
	 */
	public void updated() {
		// Children are updated first; listeners then get updated, followed by reshaped.
		for(int i=anchor.numChildren()-1; i>=0; i--) {
			Node child = anchor.getChild(i);
			if(child instanceof J3DInstance)
				((J3DInstance)child).updated();
		}
		for(J3DEventListener listener : listeners)
			listener.updated(this);
		for(J3DEventListener listener : listeners)
			listener.reshaped(this);
	}

	/**
	 * @see e3d.j3d.objects.J3DObject#transformed(javax.media.j3d.TransformGroup, int)
	 */
	public void transformed(TransformGroup anchor, int type) {
		// The anchor that moved is passed down unchanged, so a child can tell its own anchor from
		// an enclosing group's.
		for(int i=this.anchor.numChildren()-1; i>=0; i--) {
			Node child = this.anchor.getChild(i);
			if(child instanceof J3DInstance)
				((J3DInstance)child).transformed(anchor, type);
		}
		// Listeners hear transformed only when this group's own anchor moved, but reshaped for any
		// anchor.
		if(anchor == this.anchor)
			for(J3DEventListener listener : listeners)
				listener.transformed(this, anchor, type);
		for(J3DEventListener listener : listeners)
			listener.reshaped(this);
	}
	
	/**
	 * @see e3d.j3d.objects.J3DObject#transformationFinished(javax.media.j3d.TransformGroup, int)
	 */
	public void transformationFinished(TransformGroup anchor, int type) {
		for(int i=this.anchor.numChildren()-1; i>=0; i--) {
			Node child = this.anchor.getChild(i);
			if(child instanceof J3DInstance)
				((J3DInstance)child).transformationFinished(anchor, type);
		}
		// Completion is reported to listeners only for this group's own anchor.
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
	 * Lets the inner GroupAnchor reach the enclosing group.
	 */
	private J3DGroup getThis() {return this;}
}

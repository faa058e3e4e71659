/*
 * Implements every J3DEventListener method with an empty body, so a listener can extend it and
 * override only the events it cares about; each callback ignores its arguments and returns at
 * once.
 */
package e3d.j3d.util;

import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DGroup;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.TransformGroup;

/**
 * Declared abstract though it has no abstract methods, so it cannot be created directly and must
 * be subclassed, even if anonymously.
 */
public abstract
class J3DEventAdapter implements J3DEventListener
{
	public
	void updated(J3DInstance object)
	{
	}

	public
	void transformed(J3DInstance object, TransformGroup anchor, int type)
	{
	}

	public
	void transformationFinished(J3DInstance object, TransformGroup anchor, int type)
	{
	}

	public
	void clicked(J3DInstance object, MouseEvent e, PickIntersection is)
	{
	}

	public
	void movedOver(J3DInstance object, MouseEvent e, PickIntersection is)
	{
	}

	public
	void typed(J3DInstance object, KeyEvent e, PickIntersection is)
	{
	}

	public
	void released(J3DInstance object, KeyEvent e)
	{
	}

	public
	void selected(J3DInstance object)
	{
	}

	public
	void colored(J3DInstance object)
	{
	}

	public
	void reshaped(J3DInstance object)
	{
	}

	/**
	 * Is called whenever the specified group has been assigned to another
	 * one.
	 *
	 * @param group the recently assigned group.
	 */
	public
	void assigned(J3DGroup group)
	{
	}
}

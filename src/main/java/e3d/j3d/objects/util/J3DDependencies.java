package e3d.j3d.objects.util;

import e3d.j3d.interfaces.J3DSlaveObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Backed by a HashSet, so adding the same slave twice keeps one entry, and iteration order is not
 * defined.
 */
public
class J3DDependencies
{
	protected final Set<J3DSlaveObject> slaves;


	/**
	 * Constructs an empty set of dependencies.
	 */
	public
	J3DDependencies()
	{
		this.slaves = new HashSet<J3DSlaveObject>();
	}


	/**
	 * Adds a slave object.
	 *
	 * @param s the slave object to be added.
	 */
	public
	void addSlave(J3DSlaveObject s)
	{
		this.slaves.add(s);
	}

	/**
	 * Adds a collection of slave objects.
	 *
	 * @param s a collection of slave objects to be added.
	 */
	public
	void addSlaves(Collection<? extends J3DSlaveObject> s)
	{
		this.slaves.addAll(s);
	}

	/**
	 * Removes a slave object. If the argument is not contained, nothing
	 * happens.
	 *
	 * @param s the object to be removed from the set of dependencies.
	 */
	public
	void removeSlave(J3DSlaveObject s)
	{
		this.slaves.remove(s);
	}

	/**
	 * Removes all slave objects.
	 */
	public
	void removeAllSlaves()
	{
		this.slaves.clear();
	}

	/**
	 * Returns the set of slave objects. The returned set is not a copy.
	 *
	 * @return the set containing all slave objects.
	 */
	public
	Set<J3DSlaveObject> getSlaves()
	{
		// Callers that add to or remove from this set change these dependencies directly.
		return (this.slaves);
	}
}

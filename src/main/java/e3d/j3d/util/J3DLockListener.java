/*
 * Receives two notifications, one on locking and one on unlocking.
 */
package e3d.j3d.util;

public interface J3DLockListener
{
	public
	void locked();

	public
	void unlocked();
}

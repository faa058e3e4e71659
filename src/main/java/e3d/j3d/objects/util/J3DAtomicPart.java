package e3d.j3d.objects.util;

import com.sun.j3d.utils.picking.PickIntersection;

import e3d.j3d.interfaces.J3DInstance;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A part of an instance that receives input events together with the pick intersection that hit
 * it.
 */
public
interface J3DAtomicPart
{
	public
	void clicked(MouseEvent e, PickIntersection is);

	public
	void movedOver(MouseEvent e, PickIntersection is);

	public
	void typed(KeyEvent e, PickIntersection is);

	/**
	 * Sets the transparency of this part as a float value between
	 * <code>0f</code> and <code>1f</code>.
	 *
	 * @param t the new transparency of this part.
	 */
	public
	void setTransparency(float t);

	/**
	 * Selection is set on the part. getObject leads back to the owning instance.
	 */
	public
	void setSelected(boolean s);

	/**
	 * Gets the instance to which this part belongs.
	 *
	 * @return the instance to which this part belongs.
	 */
	public
	J3DInstance getObject();
}

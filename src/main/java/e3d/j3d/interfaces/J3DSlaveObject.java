/*
 * Contract for instances that hold master objects in a Matrix2D. A master's coordinates can be
 * looked up, as can the masters sharing its row or column.
 */
package e3d.j3d.interfaces;

import e3d.visualization.util.Matrix2D;

import java.util.Collection;
import java.util.List;

public interface J3DSlaveObject extends J3DInstance {

	public Matrix2D<? extends J3DMasterObject> getMasters();
	
	public int getNumberOfMasters();
	
	public List<Matrix2D.Coordinates> getMeshCoordinates(J3DMasterObject master);
	
	public Collection<? extends J3DMasterObject> getAllInRowOf(J3DMasterObject master);
	
	public Collection<? extends J3DMasterObject> getAllInColumnOf(J3DMasterObject master);
}

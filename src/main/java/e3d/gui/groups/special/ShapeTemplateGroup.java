/*
 * Holds the GUI reference, the shared layout and roundness constants, and the selected shape type
 * that subclasses read when they build a template.
 */
package e3d.gui.groups.special;

import e3d.gui.J3DEditorGUI;
import e3d.gui.groups.WidgetGroup;

import org.eclipse.swt.widgets.Composite;

/**
* Base group for templates which create shapes either as bezier needles or as point meshes.
*/
public class ShapeTemplateGroup extends WidgetGroup
{
	public enum ShapeType
	{
		BEZIER, MESH;
	}

	protected static final double DEFAULT_ROUNDNESS = 1.0;
	protected static final int COL_WIDTH = 35;

	protected final J3DEditorGUI gui;

	/**
	 * Defaults to point meshes; the setter notifies no one, so a new value takes effect the next
	 * time a subclass reads it.
	 */
	protected ShapeType shapeType = ShapeType.MESH;

	public ShapeTemplateGroup(J3DEditorGUI gui, Composite parent, String title, int columns)
	{
		super(parent, title, columns, true, false);

		this.gui = gui;
	}

	public ShapeType getShapeType()
	{
		return shapeType;
	}

	public void setShapeType(ShapeType shapeType)
	{
		this.shapeType = shapeType;
	}
}

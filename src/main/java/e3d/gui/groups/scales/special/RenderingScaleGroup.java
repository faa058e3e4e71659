/*
 * Groups five vertical lighting scales for material thickness, ground light, reflection, diffusion
 * and minimum light. Each is read back as a double by its index in that order.
 */
package e3d.gui.groups.scales.special;

import e3d.gui.groups.scales.VerticalScaleGroup;
import e3d.gui.icons.Icons;

import org.eclipse.swt.widgets.Composite;

public class RenderingScaleGroup extends VerticalScaleGroup
{
	public RenderingScaleGroup(Composite parent, String label, double thickness, double groundLight, double reflex, double diffusion, double minLight, int length, boolean fillVertical)
	{
		// Thickness and diffusion pass -100 and 100 to linear with 100 as their upper int. The
		// other three use -10 and 10 with an upper int of 10. In every case the upper int matches
		// linear's second argument.
		super(parent, label, new String[] { "Relative material thickness", "Ground-light (depends solely on\nthe distance from the source of\nlight to object)", "Reflection (depends on the angle\nof between light and a point on\nthe surface of an object)", "Diffusion (max. rel. distance of\nshadowed points to enlighted\npoints to get also enlighted", "Minimum light (for the darkest points)" }, Icons.getSWTImages(parent.getDisplay(), "thickness_focus.png", "groundlight_focus.png", "reflection_focus.png", "diffusion_focus.png", "minlight_focus.png"), new double[] {thickness, groundLight, reflex, diffusion, minLight}, new Function[] {linear(-100,100), linear(-10,10), linear(-10,10), linear(-100,100), linear(-10,10)},  new int[] {0,0,0,0,0} , new int[] {100,10,10,100,10}, new int[] {512, 512, 512, 512, 512}, new int[] {length,length,length,length,length}, fillVertical);
	}

	public double getThickness()
	{
		return getValue(0);
	}
	
	public double getGroundLight()
	{
		return getValue(1);
	}
	
	public double getReflex()
	{
		return getValue(2);
	}
	
	public double getDiffusion()
	{
		return getValue(3);
	}
	
	public double getMinLight()
	{
		return getValue(4);
	}
}

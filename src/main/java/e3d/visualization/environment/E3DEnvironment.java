package e3d.visualization.environment;

/**
 * Base for backgrounds that map a ray, given by its origin and direction, to a colour or to null;
 * the visibility flag is fixed at construction.
 */
public abstract class E3DEnvironment {
	private final boolean directlyVisible;

	public E3DEnvironment(boolean directlyVisible) {
		this.directlyVisible = directlyVisible;
	}

	public abstract Integer getColor(double o0, double o1, double o2, double d0, double d1, double d2);

	public boolean isDirectlyVisible() {
		return directlyVisible;
	}
}

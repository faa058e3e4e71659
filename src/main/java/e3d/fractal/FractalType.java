package e3d.fractal;

/**
 * Names the two ways a sampled point enters z = z*z + c.
 */
public enum FractalType {
	MANDELBROT,//z=0, c=p, zi=zi**2+c;
	JULIA//z=p, c=c0, zi=zi**2+c;
}

/*
 * Steps along a cubic Bezier curve by forward differencing: set turns four control points and a
 * sample count into a start point plus three difference vectors, and each next call adds them in
 * cascade to move one sample along the curve. The four vector fields are the shared state and are
 * changed in place, so next, previous and current all return the same object. direct and deviation
 * evaluate the point and the first derivative at any t without touching that state.
 */
package e3d.bezier;

import e3d.euclidean.E3DVector;

public class BezierCurve4P {
	public final E3DVector point = new E3DVector();
	protected final E3DVector delta1 = new E3DVector();
	protected final E3DVector delta2 = new E3DVector();
	protected final E3DVector delta3 = new E3DVector();
	public BezierCurve4P() {	
	}
	public BezierCurve4P(final BezierCurve4P p) {
		set(p);
	}
	public BezierCurve4P(final E3DVector p0, final E3DVector p1, final E3DVector p2, final E3DVector p3, final int bezierSize) {
		set(p0, p1, p2, p3, bezierSize);
	}
	public void set(final BezierCurve4P p) {
		point.set(p.point);
		delta1.set(p.delta1);
		delta2.set(p.delta2);
		delta3.set(p.delta3);
	}
	public void set(final E3DVector p0, final E3DVector p1, final E3DVector p2, final E3DVector p3, final int bezierSize) {
		point.set(p0);
		forwDiff(bezierSize, p0, p1, p2, p3);
	}
	/**
	 * Order matters: point takes the old delta1 before delta1 is advanced, which is what the
	 * forward-difference table requires.
	 */
	public E3DVector next() {
		point.add(delta1);
		delta1.add(delta2);
		delta2.add(delta3);		
		return point;
	}
	public E3DVector current() {
		return point;
	}
	/**
	 * Undoes next by running its steps in reverse order, so next followed by previous returns to
	 * the same point, up to rounding.
	 */
	public E3DVector previous() {
		delta2.substract(delta3);
		delta1.substract(delta2);
		point.substract(delta1);
		return point;
	}
	public Position direct(final double t, final E3DVector p0, final E3DVector p1, final E3DVector p2, final E3DVector p3) {
		/*
		 * Calculate the coefficients
		 */
		final double t2 = t*t;
		final double t3 = t2*t;
		// The p0 coefficient is 1+a0 = (1-t)^3, because p0 is also added once below; a1 =
		// 3t(1-t)^2, a2 = 3t^2(1-t) and a3 = t^3.
		final double a0 = -t3 + 3*t2 - 3*t;
		final double a1 = 3*t3 - 6*t2 + 3*t;
		final double a2 = -3*t3 + 3*t2;
		final double a3 = t3;

		/*
		 * Point
		 */
		return new Position(
			p0.x + a0 * p0.x + a1 * p1.x + a2 * p2.x + a3 * p3.x,
			p0.y + a0 * p0.y + a1 * p1.y + a2 * p2.y + a3 * p3.y,
			p0.z + a0 * p0.z + a1 * p1.z + a2 * p2.z + a3 * p3.z
		);
	}
	public E3DVector deviation(final double t, final E3DVector p0, final E3DVector p1, final E3DVector p2, final E3DVector p3) {
		final double t2 = t*t;
		final double b = t-1; 
		final double b0 = -(b*b);
		final double b1 = 3*t2 - 4*t + 1;
		final double b2 = -3*t2 + 2*t;
		final double b3 = t2;
		return new E3DVector(
			3*(b0 * p0.x + b1 * p1.x + b2 * p2.x + b3 * p3.x),
			3*(b0 * p0.y + b1 * p1.y + b2 * p2.y + b3 * p3.y),
			3*(b0 * p0.z + b1 * p1.z + b2 * p2.z + b3 * p3.z)
		);
	}
	protected void forwDiff(final int bezierSize, final E3DVector p0, final E3DVector p1, final E3DVector p2, final E3DVector p3) {
		// bezierSize counts samples including both ends and must be at least 2; with 5, dt = 0.25
		// and four next calls reach p3. The three deltas are the first, second and third
		// differences of a t^3 + b t^2 + c t + p0 at t = 0.
		final double dt = 1.0 / (bezierSize-1);
		final double dt2 = dt * dt;
		final double dt3 = dt2 * dt;
		
		final E3DVector a = new E3DVector(
			-p0.x + 3*p1.x - 3*p2.x + p3.x,
			-p0.y + 3*p1.y - 3*p2.y + p3.y,
			-p0.z + 3*p1.z - 3*p2.z + p3.z
		);
		final E3DVector b = new E3DVector(
			3*p0.x - 6*p1.x + 3*p2.x,
			3*p0.y - 6*p1.y + 3*p2.y,
			3*p0.z - 6*p1.z + 3*p2.z
		);
		final E3DVector c = new E3DVector(
			-3*p0.x + 3*p1.x,
			-3*p0.y + 3*p1.y,
			-3*p0.z + 3*p1.z
		);
		delta1.set(
			(a.x * dt3) + (b.x * dt2) + (c.x * dt),
			(a.y * dt3) + (b.y * dt2) + (c.y * dt),
			(a.z * dt3) + (b.z * dt2) + (c.z * dt)
		);	
		delta2.set(
			6 * a.x * dt3 + 2 * b.x * dt2,
			6 * a.y * dt3 + 2 * b.y * dt2,
			6 * a.z * dt3 + 2 * b.z * dt2
		);
		delta3.set(
			6 * a.x * dt3,
			6 * a.y * dt3,
			6 * a.z * dt3
		);
	}
}

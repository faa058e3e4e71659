/*
 * Refines a surface list by cutting every Bezier patch whose longest corner-to-corner edge reaches
 * a limit into four sub-patches. New corner needles are sampled at the edge midpoints and the
 * centre of the patch's 4x4 control grid, each with a normal from finite differences. Neighbouring
 * patches produce their midpoint needles separately, so afterwards needles lying within a small
 * tolerance of each other are averaged in place. Because the sub-patches hold these same needle
 * objects, the averaging reaches them too.
 */
package e3d.bezier;

import e3d.euclidean.E3DVector;

import java.util.List;
import java.util.Vector;

@Deprecated
public class BezierSplitter {
	
	/**
	 * Distance under which two midpoint needles from different patches count as the same point.
	 */
	private static final double TOLERANCE = 0.001;
	
	public Surfaces split(final Surfaces surfaces, final double maxEdgeLength, final int iterations) {
		Surfaces rest = surfaces;
		for (int i = 0; i<iterations; ++i) {
			final int n = rest.size();
			rest = split(rest, maxEdgeLength);
			// Stops early once a pass cuts nothing, since the list size then stays the same.
			if (n == rest.size()) {
				break;
			}
		}
		return rest;
	}
	public Surfaces split(final Surfaces surfaces, final double maxEdgeLength) {
		final Surfaces rest = new Surfaces(surfaces.size() * 4);
		final List<Needle> corners = new Vector<Needle>(surfaces.size() * 4 * 4);
		for (Surface surface : surfaces) {
			if (surface instanceof Bezier) {
				final Bezier bezier = (Bezier)surface;
				double dist = Math.max(
					Math.max(bezier.corners[0].point.dist(bezier.corners[1].point), bezier.corners[1].point.dist(bezier.corners[2].point)),
					Math.max(bezier.corners[2].point.dist(bezier.corners[3].point), bezier.corners[3].point.dist(bezier.corners[0].point))
				);
				// Kept when every edge is shorter than maxEdgeLength; an edge of exactly that
				// length still leads to a cut.
				if (dist < maxEdgeLength) {
					rest.add(bezier);
				} else {
					final E3DVector[][] points = Bezier4P4N.get4x4Points(bezier.corners, bezier.roundness);
					// The sampled needles sit at (u,v) = (0,0.5), (0.5,0), (1,0.5), (0.5,1) and
					// the centre; the step signs keep u+du and v+dv inside the range 0..1.
					final Needle a0 = tangent(0, 0.5,    0.0001, 0.0001,  points);
					final Needle b0 = tangent(0.5, 0,    0.0001, 0.0001,  points);
					final Needle c0 = tangent(1, 0.5,   -0.0001, 0.0001,  points);
					final Needle d0 = tangent(0.5, 1,    0.0001,-0.0001,  points);
					final Needle e0 = tangent(0.5, 0.5,  0.0001, 0.0001,  points);
					// Only the four edge midpoints are collected for merging; the centre is
					// interior to this patch and shared by no neighbour.
					corners.add(a0);
					corners.add(b0);
					corners.add(c0);
					corners.add(d0);
					// Each of the four children reuses one original corner plus two midpoints and
					// the centre, and copies all four roundness values, color, material and
					// texture of its parent.
					Bezier b1 = new Bezier(bezier.getCorners()[0], b0, e0, a0, bezier.getRoundnesses()[0], bezier.getRoundnesses()[1], bezier.getRoundnesses()[2], bezier.getRoundnesses()[3], bezier.getColor(), bezier.getMaterial(), bezier.getTexture());
					Bezier b2 = new Bezier(b0, bezier.getCorners()[1], c0, e0, bezier.getRoundnesses()[0], bezier.getRoundnesses()[1], bezier.getRoundnesses()[2], bezier.getRoundnesses()[3], bezier.getColor(), bezier.getMaterial(), bezier.getTexture());
					Bezier b3 = new Bezier(e0, c0, bezier.getCorners()[2], d0, bezier.getRoundnesses()[0], bezier.getRoundnesses()[1], bezier.getRoundnesses()[2], bezier.getRoundnesses()[3], bezier.getColor(), bezier.getMaterial(), bezier.getTexture());
					Bezier b4 = new Bezier(a0, e0, d0, bezier.getCorners()[3], bezier.getRoundnesses()[0], bezier.getRoundnesses()[1], bezier.getRoundnesses()[2], bezier.getRoundnesses()[3], bezier.getColor(), bezier.getMaterial(), bezier.getTexture());
					rest.add(b1);
					rest.add(b2);
					rest.add(b3);
					rest.add(b4);
				}
			} else {
				rest.add(surface);
			}
		}
		for (int i=0; i<corners.size(); ++i) {
			Needle a = corners.get(i);
			for (int j=i+1; j<corners.size(); ++j) {
				Needle b = corners.get(j);
				double dist = a.point.dist(b.point);
				// The equals check skips pairs that are the same needle; break stops after the
				// first match, so each needle is averaged with at most one later needle.
				if (dist < TOLERANCE && !a.equals(b)) {
					a.point.add(b.point);
					a.point.divide(2);
					b.point.set(a.point);
					a.normal.along(b.normal);
					a.normal.add(b.normal);
					a.normal.divide(2);
					b.normal.set(a.normal);
					break;
				}
			}
		}
		return rest;
	}
	protected Needle tangent(final double u, final double v, final double du, final double dv, final E3DVector[][] points) {
		final E3DVector a = Bezier4x4P.getPoint(u, v, points);
		final E3DVector b = Bezier4x4P.getPoint(u+du, v, points);
		final E3DVector c = Bezier4x4P.getPoint(u, v+dv, points);
		b.substract(a);
		c.substract(a);
		// Normal is the normalized cross product of the step along u and the step along v from the
		// sampled point.
		final E3DVector n = b.crossProduct(c);
		n.norm();
		return new Needle(a, n);
	}
	
}

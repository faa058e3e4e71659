/*
 * Holds the ordered points of one character stroke and derives the geometry the font classes sweep
 * along it. That geometry is unit directions and midpoints between consecutive points, and one
 * normal per point built from the adjacent directions. It also covers rings of points around a
 * center, turned by a rotation built from a direction, and the offsets from a ring's center to its
 * points. Directions, midpoints and normals need at least two points, and E3DCharacter only builds
 * a segment from more than one point.
 */
package e3d.typewriter;

import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DRotation;

import java.util.List;

//---------------------------------------------------------------------------
// class E3DCharacterSegment
//---------------------------------------------------------------------------
/** Class for one segment from the starting point of a character stroke to the
 * end point.
 * 
 */

public class E3DCharacterSegment
{
  protected static final double                 EPS          = 1E-8;
  /**
   * Drawn once when the class loads, so the fallback normal chosen below can differ from run to
   * run.
   */
  protected static final E3DVector             RANDOMVECTOR = new E3DVector(Math.random(), Math.random(), Math.random());

  protected final List<E3DVector> points;


  // =========================================================================
  // public constructor E3DCharacterSegment
  // =========================================================================
  public E3DCharacterSegment
  ( final List<E3DVector> points
  )
  { // init all members
    this.points = points;
  }


  // =========================================================================
  // public E3DVector direction
  // =========================================================================
  public E3DVector direction
  ( int from
  , int to
  )
  { final E3DVector result = points.get(to).diff(points.get(from));
    result.norm();
    return result;
  }


  // =========================================================================
  // public E3DVector [] directions
  // =========================================================================
  public E3DVector [] directions()
  { final E3DVector [] result = new E3DVector [points.size() - 1];
    // For k points this gives k-1 directions, entry i pointing from point i to point i+1.
    for (int ii = 1; ii < points.size(); ++ii)
      result[ii - 1] = this.direction(ii - 1, ii);

    return result;
  }


  // =========================================================================
  // public E3DVector middle
  // =========================================================================
  public E3DVector middle
  ( int from
  , int to
  )
  { final E3DVector result = points.get(to).sum(points.get(from));
    result.divide(2.0);

    return result;
  }


  // =========================================================================
  // public E3DVector [] middles
  // =========================================================================
  public E3DVector [] middles()
  { final E3DVector [] result = new E3DVector [points.size() - 1];
    for (int ii = 1; ii < points.size(); ++ii)
      result[ii - 1] = this.middle(ii - 1, ii);

    return result;
  }


  // =========================================================================
  // public E3DVector [] normals
  // =========================================================================
  public E3DVector [] normals
  ( E3DVector [] directions
  , final int    adjustDirection
  )
  { /** Compute for each inner point on the stroke the average of both
    neighbouring directions; the end points take the adjacent direction.
    */

    final E3DVector [] normals = new E3DVector [points.size()];
    // The end entries are the very direction objects, not copies; with two points the loop below
    // does not run and both ends share directions[0].
    normals[0]                       = directions[0]                     ;
    normals[normals.length - 1]      = directions[directions.length - 1] ;

    for (int ii = 1; ii < normals.length - 1; ++ii)
    {
      // compute vector halfway between the 2 given directions
      normals[ii] = new E3DVector(directions[ii - 1]);

      // The sign of adjustDirection picks along(), oppose() or neither for the copied incoming
      // direction before it is averaged with the outgoing one.
      if (adjustDirection > 0)
        normals[ii].along(directions[ii]);
      else
      if (adjustDirection < 0)
        normals[ii].oppose(directions[ii]);

      normals[ii].add(directions[ii]);
      // With adjustDirection 0, incoming (1, 0, 0) and outgoing (0, 1, 0) average to (0.5, 0.5,
      // 0), which is not rescaled to unit length.
      normals[ii].divide(2.0);

      // degenerate result: use a vector perpendicular to the incoming direction
      if (adjustDirection != 0
          && Math.abs(normals[ii].x) <= EPS
          && Math.abs(normals[ii].y) <= EPS
          && Math.abs(normals[ii].z) <= EPS)
      {
        // Only reached for nonzero adjustDirection; with 0, a stroke that turns straight back
        // keeps the zero average. Crossing with the random vector gives a vector perpendicular to
        // the incoming direction.
        normals[ii] = new E3DVector(directions[ii - 1]);
        normals[ii].cross(RANDOMVECTOR);
      }
    }

    return normals;
  }


  // =========================================================================
  // protected E3DVector [] radialPoints
  // =========================================================================
  protected Position [] radialPoints
  ( final double      radius
  , final double      indentFactor
  , final E3DVector   center
  , final E3DVector   direction
  , final int         n
  )
  { final Position [] radialPoints = new Position [n];
    final E3DRotation spin = new E3DRotation
    (direction, false, false, false);

    // Angles step by 2*pi/n from 0, so with n 5 the points sit 72 degrees apart, and index 0
    // starts at (0, radius, 0) before rotation.
    for (int ii = 0; ii < n; ++ii)
    { final double angle    = 2 * Math.PI / n * ii;
      // Even indices lie at radius and odd ones at radius plus indentFactor; with odd n the last
      // and first index are both even, so for n 5 points 4 and 0 are adjacent at the plain radius.
      final double indent   = ii % 2 == 0 ? radius : radius + indentFactor;
      final Position point= new Position
      (Math.sin(angle) * indent, Math.cos(angle) * indent, 0);
      // Rotating before adding the center turns the ring about the origin, so it stays centered on
      // center.
      spin.transform(point);
      point.add(center);
      radialPoints[ii] = point;
    }
    return radialPoints;
  }


  // =========================================================================
  // protected E3DVector[] normals4RadialPoints
  // =========================================================================
  protected E3DVector[] normals4RadialPoints
  ( final E3DVector[] radialPoints
  , final E3DVector   center
  )
  { final E3DVector[] normals4RadialPoints = new E3DVector[radialPoints.length];
    // The offsets are not normalized; each one's length is the ring radius, with or without the
    // indent.
    for (int ii = 0; ii < radialPoints.length; ++ii)
      normals4RadialPoints[ii] = radialPoints[ii].diff(center);

    return normals4RadialPoints;
  }



} /* E3DCharacterSegment */

/*
 * Turns the current text into Bezier patches. For each pair of consecutive stroke points, a ring
 * of points is placed around their midpoint, and every edge of that ring is joined to both stroke
 * points by two patches. Characters are laid out left to right: each character's corners are
 * shifted so that its leftmost x sits at a running offset. That offset then grows by the
 * character's width plus horizontalSpacing. A character that yields no patches only advances the
 * offset by its stored minimum width.
 */
package e3d.typewriter;

import e3d.bezier.Bezier;
import e3d.bezier.Needle;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;

import java.util.List;
import java.util.Vector;

//---------------------------------------------------------------------------
// class E3DBubbleFont
//---------------------------------------------------------------------------
/** Class for all the logic and data of a bubble or pearl font loaded from
 * disk.
 * 
 */

public class E3DBubbleFont extends E3DFont
{

  /**
   * PEARLS makes asBezierMeshs pass -1 to normals(), so oppose() is applied before averaging; any
   * other value, BUBBLES included, passes 0 and plain averages are used.
   */
  protected   final int type;

  public static final int BUBBLES =  1;
  public static final int PEARLS  =  2;


  // =========================================================================
  // public constructor E3DBubbleFont
  // =========================================================================
  public E3DBubbleFont
  ( int type
  )
  { super();

    this.type    = type   ;
  }


  // =========================================================================
  // public int getLongitudinalSurfacesPerSegment
  // =========================================================================
  @Override
  public int getLongitudinalSurfacesPerSegment()
  { return 2;
  }


  // =========================================================================
  // public int getRadialSurfacesPerSegment
  // =========================================================================
  @Override
  public int getRadialSurfacesPerSegment()
  { return radialPoints;
  }


  // =========================================================================
  // public Surfaces asBezierMeshs
  // =========================================================================
  @Override
  public Surfaces asBezierMeshs()
  { // the result
    final Surfaces textBeziers = new Surfaces();

    // offset for horizontal positions
    double xOffset = 0.;

    // iterate over all characters in this text
    for (final E3DCharacter character : this.characters)
    { // the resulting bezier surfaces for this character
      final Surfaces characterBeziers = new Surfaces();
      
      // used to correct the position later on 
      final List<Needle> corners = new Vector<Needle>();

      double xMin = Double.MAX_VALUE;
      double xMax = -Double.MAX_VALUE;

      // iterate over all segments within this character
      for
      (final E3DCharacterSegment segment
      : character.getSegments()
      )
      { final E3DVector [] middles   = segment.middles();
        final E3DVector [] dirs      = segment.directions();
        // normals has one entry per stroke point while middles and dirs have one fewer, so jj
        // walks each pair of consecutive points; a 3-point stroke uses middles[0] and middles[1]
        // for jj 1 and 2.
        final E3DVector [] normals   = segment.normals(dirs, this.type == PEARLS ? -1 : 0);

        // iterate over all longitudinal steps within this segment
        for (int jj = 1; jj < normals.length; ++jj)
        { final E3DVector [] radialPoints4U = segment.radialPoints
          (this.boldness, this.indent, middles[jj - 1], dirs[jj - 1], this.radialPoints);
          final E3DVector [] normals4U        = segment.normals4RadialPoints(radialPoints4U, middles[jj - 1]);

          // iterate over all surfaces within one longitudinal section
          for (int kk = 0; kk < this.radialPoints; ++kk)
            { final Needle c1 = new Needle(radialPoints4U[kk], normals4U[kk]);
              // The modulo wraps the last ring point back to index 0, closing the ring; with 5
              // ring points kk 4 pairs with 0.
              final Needle c2 = new Needle
              (radialPoints4U[(kk + 1) % this.radialPoints],
                  normals4U[(kk + 1) % this.radialPoints]);
              final Needle c3 = new Needle
              (segment.points.get(jj - 1), normals[jj - 1]);
              final Needle c4 = new Needle
              (segment.points.get(jj)    , normals[jj]    );
              // c3 is given twice here and c4 twice below, so each ring edge c1-c2 gets two
              // patches with a repeated corner, one reaching back to the earlier stroke point and
              // one forward to the later.
              final Bezier b1233 = new Bezier
              (c3, c3, c2, c1,
                  1, 1, 1, 1, this.color, null, null);
              final Bezier b1244 = new Bezier
              (c1, c2, c4, c4,
                  1, 1, 1, 1, this.color, null, null);
              characterBeziers.add(b1233);
              characterBeziers.add(b1244);

              corners.add(c1);
              corners.add(c2);
              corners.add(c3);
              corners.add(c4);

              xMin = Math.min
              (xMin, Math.min(Math.min(c1.point.x, c2.point.x),
                  Math.min(c3.point.x, c4.point.x)));
              xMax = Math.max
              (xMax, Math.max(Math.max(c1.point.x, c2.point.x),
                  Math.max(c3.point.x, c4.point.x)));
              }
        }
      }

      // xMin keeps its start value only when no patch was built, as for the space, whose segments
      // are never stored on load.
      if (xMin < Double.MAX_VALUE)
      { xOffset -= xMin;
        for
        (final Needle needle
        : corners
        )
          needle.point.add(new E3DVector(xOffset, 0, 0));
        // With xOffset 10, xMin 2, xMax 7 and spacing 1, the offset first becomes 8, so corners
        // move by 8 and span 10 to 15; the next character then starts at 16.
        xOffset += xMax + this.horizontalSpacing;

        textBeziers.addAll(characterBeziers);
      }
      else
        xOffset += character.getMinWidth() + this.horizontalSpacing;
    } // for all characters

    return textBeziers;
  }


} /* E3DBubbleFont */

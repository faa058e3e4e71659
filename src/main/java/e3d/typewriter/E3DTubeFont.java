/*
 * Sweeps a tube along each stroke of the current text. A ring of radialPoints points is placed at
 * every stroke point, oriented by that point's normal. Each pair of consecutive rings is joined by
 * one Bezier patch per ring edge. Before joining, shiftRadialPoints reorders the new ring in place
 * so its points pair with the previous ring at the smallest total distance. Layout is the same as
 * in E3DBubbleFont: characters are shifted onto a running x offset that grows by width plus
 * horizontalSpacing.
 */
package e3d.typewriter;

import e3d.bezier.Bezier;
import e3d.bezier.Needle;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

//---------------------------------------------------------------------------
// class E3DTubeFont
//---------------------------------------------------------------------------
/** Class for all the logic and data of a tube or amphore font loaded from
 * disk.
 * 
 */

public class E3DTubeFont extends E3DFont
{

  /**
   * AMPHORES makes each lower ring's offsets be taken from the upper ring's points to the lower
   * center; any other value uses the lower ring's own points.
   */
  protected   final int type                      ;

  public static final int TUBES    = 1;
  public static final int AMPHORES = 2;


  // =========================================================================
  // public constructor E3DTubeFont
  // =========================================================================
  public E3DTubeFont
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
  { return 1;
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
      final List<Needle> corners = new Vector<>();

      double xMin = Double.MAX_VALUE;
      double xMax = -Double.MAX_VALUE;

      // iterate over all segments within this character
      for
      (final E3DCharacterSegment segment
      : character.getSegments()
      )
      { final E3DVector [] dirs = segment.directions();
        // A positive adjustDirection makes normals() apply along() and replace near-zero averages
        // with a perpendicular vector, so every ring gets an orientation.
        final E3DVector [] normals = segment.normals(dirs, 1);
        // The first ring sits on the first stroke point, oriented by normals[0], which is the
        // first segment direction.
        E3DVector [] radialPoints4U = segment.radialPoints
        (this.boldness, this.indent, segment.points.get(0),
            normals[0], this.radialPoints);
        E3DVector [] normals4U = segment.normals4RadialPoints
        (radialPoints4U, segment.points.get(0));

        // iterate over all longitudinal steps within this segment
        for (int jj = 1; jj < normals.length; ++jj)
        { final E3DVector [] radialPoints4L = segment.radialPoints
          (this.boldness, this.indent, segment.points.get(jj), normals[jj], this.radialPoints);
          // Must run before the offsets below, because it reorders radialPoints4L in place and for
          // TUBES the offsets are taken from it index by index.
          this.shiftRadialPoints(radialPoints4U, radialPoints4L);
          final E3DVector [] normals4L = segment.normals4RadialPoints
          (this.type == AMPHORES ? radialPoints4U : radialPoints4L, segment.points.get(jj));

          // iterate over all surfaces within one longitudinal section
          for (int kk = 0; kk < this.radialPoints; ++kk)
          { final Needle c1 = new Needle(radialPoints4U[    kk                             ],  normals4U[    kk                             ]);
            final Needle c2 = new Needle(radialPoints4U[(kk + 1) % this.radialPoints], normals4U[(kk + 1) % this.radialPoints]);
            final Needle c3 = new Needle(radialPoints4L[(kk + 1) % this.radialPoints], normals4L[(kk + 1) % this.radialPoints]);
            final Needle c4 = new Needle(radialPoints4L[    kk                             ],  normals4L[    kk                             ]);
            final Bezier b = new Bezier
            (c1, c2, c3, c4,
                1, 1, 1, 1, this.color, null, null);
            characterBeziers.add(b);
            		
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

          // The lower ring becomes the upper ring of the next section, so each stroke point's ring
          // is built and shifted once and both adjacent sections use the same points.
          radialPoints4U = radialPoints4L;
          normals4U = normals4L;
        }
      }

      // Same layout step as in the bubble font: shift onto the running offset, or, with no patch
      // at all, grow the offset by the stored minimum width.
      if (xMin < Double.MAX_VALUE)
      { xOffset -= xMin;
        for
        (final Needle needle
        : corners
        )
          needle.point.add(new E3DVector(xOffset, 0, 0));
        xOffset += xMax + this.horizontalSpacing;

        textBeziers.addAll(characterBeziers);
      }
      else
        xOffset += character.getMinWidth() + this.horizontalSpacing;
    } // for all characters

    return textBeziers;
  }


  // =========================================================================
  // private void shiftRadialPoints
  // =========================================================================
  private void shiftRadialPoints
  ( E3DVector[] radialPoints4U
  , E3DVector[] radialPoints4L
  )
  { /** brute force: try each comparison, both directions 
    */
        
    double minCumulatedDist = Double.MAX_VALUE;
    int comparison = 0;
    int shiftFactor = 0;
    boolean reverse = false;  

    // loop over points for comparison
    for (int cc = 0; cc < this.radialPoints; ++cc)
    { // loop over radial points, add up distances
      double cumulatedDist = 0;
      // Forward pass: shift cc pairs upper point ff with lower point (ff + cc) mod n and sums the
      // distances, n distance calls per shift.
      for (int ff = 0; ff < this.radialPoints; ++ff)
        cumulatedDist += radialPoints4U[ff].dist
        (radialPoints4L[(ff + cc) % this.radialPoints]);
      // The strict comparison keeps the first best candidate, so on ties a forward shift beats a
      // reversed one and shift 0 beats all.
      if (cumulatedDist < minCumulatedDist)
      { reverse          = false;
        comparison       =    cc;
        minCumulatedDist = cumulatedDist;
      }
    }

    // loop over points for comparison
    for (int cc = 0; cc < this.radialPoints; ++cc)
    { // loop over radial points, add up distances
      double cumulatedDist = 0;
      // Reverse pass walks the lower ring backwards; with n 4 and cc 1, upper points 0 to 3 meet
      // lower points 2, 1, 0, 3.
      for (int ff = 0; ff < this.radialPoints; ++ff)
        cumulatedDist += radialPoints4U[ff].dist
        (radialPoints4L[this.radialPoints - (ff + cc) % this.radialPoints - 1]);
      if (cumulatedDist < minCumulatedDist)
      { reverse          = true;
        comparison       =   cc;
        minCumulatedDist = cumulatedDist;
      }
    }

    shiftFactor = comparison;

    if (shiftFactor > 0 || reverse)
    { // shift by copy
      // A copy is read because writing in place would overwrite entries that later indices still
      // read.
      final E3DVector[] shiftedPoints4L = Arrays.copyOf
      (radialPoints4L, radialPoints4L.length);
      // The rewrite uses the same index maps as the passes above, so each upper index ends up
      // facing the lower point chosen for it.
      if (!reverse)
        for (int cc = 0; cc < this.radialPoints; ++cc)
          radialPoints4L[cc] = shiftedPoints4L
          [(cc + shiftFactor) % this.radialPoints];
      else
        for (int cc = 0; cc < this.radialPoints; ++cc)
          radialPoints4L[cc] = shiftedPoints4L
          [this.radialPoints - (cc + shiftFactor) % this.radialPoints - 1];
    }
  }


} /* E3DTubeFont */

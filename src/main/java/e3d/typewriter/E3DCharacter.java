package e3d.typewriter;

import e3d.euclidean.E3DVector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//---------------------------------------------------------------------------
// class E3DCharacter
//---------------------------------------------------------------------------
/** Class for one letter, loaded from a disk file or a zip archive entry.
 * 
 */

public class E3DCharacter
{

  protected final List<E3DCharacterSegment> segments;
  
  /**
   * The extent in x of every point read, visible or not. It is used as the advance when a
   * character produces no patches.
   */
  protected final double minWidth ;


  // =========================================================================
  // public constructor E3DCharacter
  // =========================================================================
  public E3DCharacter
  ( final File    characterFile
  , final boolean visible
  ) throws IOException
  { super();
    
    this.segments = new Vector<E3DCharacterSegment>();

    // read the data
    final BufferedReader br = new BufferedReader
      (new FileReader(characterFile));
    try
    { this.minWidth = read(br, visible);
    }
    finally
    { br.close();
    }
  }


  // =========================================================================
  // public constructor E3DCharacter
  // =========================================================================
  public E3DCharacter
  ( final ZipFile  zipArchive
  , final ZipEntry characterEntry
  , final boolean  visible
  ) throws IOException
  { super();
    
    this.segments = new Vector<E3DCharacterSegment>();

    // read the data
    final BufferedReader br = new BufferedReader(new InputStreamReader
      (zipArchive.getInputStream(characterEntry)));
    try
    { this.minWidth = read(br, visible);
    }
    finally
    { br.close();
    }
  }


  // =========================================================================
  // public List<E3DCharacterSegment> getSegments
  // =========================================================================
  public List<E3DCharacterSegment> getSegments()
  { return this.segments;
  }


  // =========================================================================
  // public double getMinWidth
  // =========================================================================
  /** Give the real bounding box horizontal size for better text layout on screen.
   *
   * @return
   */
  public double getMinWidth()
  { return this.minWidth;
  }


  // =========================================================================
  // protected void read
  // =========================================================================
  /** Only called from the constructors.
   *
   * @return Width of the points in x direction
   * @throws NumberFormatException
   * @throws IOException
   */
  protected double read
  ( final BufferedReader br
  , final boolean        visible
  ) throws NumberFormatException, IOException
  { // clear to be safe against repeated calls of this method
    segments.clear();
    
    double  xMax   = -Double.MAX_VALUE;
    double  xMin   = Double.MAX_VALUE;
    
    List<E3DVector> points  = new Vector<E3DVector>();
    
    String s = null;
    while ((s = br.readLine()) != null)
    { final StringTokenizer t = new StringTokenizer(s);
  
      // A line with three or more tokens is a point, and extra tokens are ignored. Any shorter
      // line, including a blank one, ends the current stroke. Non-numeric tokens throw
      // NumberFormatException.
      if (t.countTokens() >= 3)
      { final double x = Double.parseDouble(t.nextToken());
        final double y = Double.parseDouble(t.nextToken());
        final double z = Double.parseDouble(t.nextToken());
        final E3DVector tv = new E3DVector(x, y, z);
        points.add(tv);
        // The width covers points of invisible characters as well, so a space still gets a width.
        xMin = Math.min(xMin, x);
        xMax = Math.max(xMax, x);
      }
      else
      if (points.size() > 1)
        if (visible)
          // store this segment and start a new one
          {
            // Only strokes of two or more points are stored. Otherwise, or when not visible, the
            // list is kept and the following points are appended to it.
            segments.add(new E3DCharacterSegment(points));
            points  = new Vector<E3DVector>();
          }
    }
    
    // store the last segment
    if (points.size() > 1)
      if (visible)
        segments.add(new E3DCharacterSegment(points));

    // done
    return xMax - xMin;
  }


} /* E3DCharacter */

/*
 * Pairs one texture file with a side tag and an enabled flag on top of an E3DPlane. SIDETAGS
 * gathers the six tag constants in the order front, left, top, back, right, bottom. The
 * constructor stores any tag string without checking it against them. equals and hashCode only
 * delegate to E3DPlane, so instances that differ in file, tag or flag can still compare equal.
 */
package e3d.texture;

import e3d.euclidean.E3DPlane;

import java.io.File;

//---------------------------------------------------------------------------
// class TexturePlane
//---------------------------------------------------------------------------
/** Textures of all 6 sides, identified by tags.
 *
 */

public class TexturePlane extends E3DPlane
{

  final public static String FRONTTAG  = "_FRONT" ;
  final public static String LEFTTAG   = "_LEFT"  ;
  final public static String TOPTAG    = "_TOP"   ;
  final public static String BACKTAG   = "_BACK"  ;
  final public static String RIGHTTAG  = "_RIGHT" ;
  final public static String BOTTOMTAG = "_BOTTOM";
  final public static String [] SIDETAGS =
          { FRONTTAG
          , LEFTTAG
          , TOPTAG
          , BACKTAG
          , RIGHTTAG
          , BOTTOMTAG
          };

  /**
   * Stored as given; the constructor neither checks that the file exists nor rejects null.
   */
  final protected File    file;
  final protected String  tag;
  final protected boolean enabled;


  // =========================================================================
  // public constructor TexturePlane
  // =========================================================================
  public TexturePlane(final File file, final String tag, final boolean enabled)
  { this.file    = file   ;
    // E3DPlane's no-argument constructor runs implicitly before these assignments, so the plane
    // part starts in whatever state that constructor sets.
    this.tag     = tag    ;
    this.enabled = enabled;
  }


  // =========================================================================
  // public boolean equals
  // =========================================================================
  @Override
  public boolean equals(Object o)
  { return super.equals(o);
  }


  // =========================================================================
  // public int hashCode
  // =========================================================================
  @Override
  public int hashCode()
  { return super.hashCode();
  }


  // =========================================================================
  // public File getFile
  // =========================================================================
  public File getFile()
  { return this.file;
  }


  // =========================================================================
  // public String getTag
  // =========================================================================
  public String getTag()
  { return this.tag;
  }


  // =========================================================================
  // public boolean isEnabled
  // =========================================================================
  public boolean isEnabled()
  { return this.enabled;
  }


} /* TexturePlane */

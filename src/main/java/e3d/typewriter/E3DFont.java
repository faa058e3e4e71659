package e3d.typewriter;

import e3d.bezier.Surfaces;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//---------------------------------------------------------------------------
// Abstract class E3DFont
//---------------------------------------------------------------------------
/** Abstract class for a font (tube, bubble, pearl).
 *
 */

public abstract class E3DFont
{

  /** Thrown when the text uses a character the font does not contain.
   */
  public static class E3DFontException extends Exception
  {
    
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so only this package and subclasses can raise it.
     */
    protected E3DFontException
    ( final String msg
    )
    { super(msg);
    } /* FontException */
    
  } /* FontException */


  protected String                text;

  /**
   * The key is the character decoded from each file name. Loading adds or replaces entries and
   * never clears them, so loading a second font merges it into the first.
   */
  protected final Map<Character, E3DCharacter > characterSet  ;
    
  protected Color                 color;
  protected double                boldness;
  /** Additional horizontal space between two characters.
   */
  protected double                horizontalSpacing            ;
  /**
   * The number of points per ring. The meshes wrap indices modulo this value, so it must be at
   * least 1 or the modulo throws ArithmeticException.
   */
  protected int                   radialPoints;
  protected double                indent;
  /** The characters of the current text to render.
   */
  protected final List<E3DCharacter> characters;


  // =========================================================================
  // public constructor E3DFont
  // =========================================================================
  public E3DFont()
  { // init all members
    text             = ""     ;

    characterSet     = new HashMap<>();

    // Defaults are white, boldness 1, no extra spacing, five ring points and no indent.
    color                        = new Color(255, 255, 255);
    boldness                     = 1.0 ;
    horizontalSpacing            = 0.0 ;
    radialPoints                 = 5   ;
    indent                       = 0.0 ;

    characters       = new Vector<>();
  }


  // =========================================================================
  // public void loadFontData
  // =========================================================================
  /** Loads all character files of a zipped font.
   * @param fontZipArchive
   * @throws IOException
   * @throws NumberFormatException
   */
  public void loadFontData
  ( final ZipFile fontZipArchive
  ) throws IOException
  {
    for
    (Enumeration<? extends ZipEntry> e = fontZipArchive.entries()
    ; e.hasMoreElements()
    ;
    )
    { final ZipEntry z = e.nextElement();

      // The prefix is tested on the full entry name. Entries inside zip folders therefore do not
      // match, and only top-level char_<hex>.des entries are loaded.
      if
      (!z.isDirectory() && z.getName().startsWith("char_")
               && z.getName().endsWith(".des")
      )
      { /** The file name holds the character code as hex digits between
          "char_" and ".des"; the character is the key into the HashMap.
        */
        final String fileChar = z.getName().substring
        (5, z.getName().length() - 4);
        // substring(5, length - 4) strips the five-character prefix and the four-character suffix,
        // so char_41.des gives 41 and the key 0x41. Non-hex text, or an empty code in char_.des,
        // throws NumberFormatException. Codes above 0xFFFF are truncated by the cast.
        final char thisChar = (char)Integer.parseInt(fileChar, 16);

        // The space is loaded as invisible. It keeps its width but has no segments, so it only
        // advances the text.
        final E3DCharacter character
        = new E3DCharacter(fontZipArchive, z, thisChar != ' ');

        // A later entry with the same code replaces the earlier one.
        this.characterSet.put(thisChar, character);
      }
    } // for all zip entries
  } /* loadFontData           */


  // =========================================================================
  // public void loadFontData
  // =========================================================================
  /** Loads all character files of a font directory.
   * 
   * @param fontDirectory
   * @throws IOException
   * @throws NumberFormatException
   */
  public void loadFontData
  ( final File fontDirectory
  ) throws IOException
  {
    final File[] fontFiles = fontDirectory.listFiles();
    if (fontFiles == null)
      throw new IOException("Cannot list font directory " + fontDirectory);
    // Only the file name is tested here, not the path.
    for
    (final File fontFile
    : fontFiles
    )
    { if
      (fontFile.getName().startsWith("char_")
          && fontFile.getName().endsWith(".des")
      )
      { /** The file name holds the character code as hex digits between
          "char_" and ".des"; the character is the key into the HashMap.
        */
        final String fileChar = fontFile.getName().substring
        (5, fontFile.getName().length() - 4);
        // Decoded the same way as zip entries: the hex digits between "char_" and ".des".
        final char thisChar = (char)Integer.parseInt(fileChar, 16);

        final E3DCharacter character
        = new E3DCharacter(fontFile, thisChar != ' ');

        // A later file with the same code replaces the earlier one.
        this.characterSet.put(thisChar, character);
      }
    } // for all digit files in this directory
  } /* loadFontData           */


  // =========================================================================
  // public String getText
  // =========================================================================
  public String getText()
  { return this.text;
  }


  // =========================================================================
  // public void setText
  // =========================================================================
  /**
   * @param text
   * @throws E3DFontException if a character of the text is missing in the font
   */
  public void setText
  ( final String text
  ) throws E3DFontException
  { this.text = text;
    // Cleared first. If a character is missing, the exception leaves text set to the new string
    // while characters holds only the part before the missing one.
    this.characters.clear();
    for
    (final char c
    : text.toCharArray()
    )
    { final E3DCharacter character = this.characterSet.get(c);
      // The lookup is per UTF-16 char, so a character outside the basic plane needs both surrogate
      // halves in the font.
      if (character == null)
        throw new E3DFontException("Character " + c + " missing in font");
      this.characters.add(character);
    }
  }


  // =========================================================================
  // public E3DCharacter getCharacter
  // =========================================================================
  public E3DCharacter getCharacter
  ( final char c
  )
  { return this.characterSet.get(c);
  }

  
  // =========================================================================
  // public abstract int getLongitudinalSurfacesPerSegment
  // =========================================================================
  public abstract int getLongitudinalSurfacesPerSegment();


  // =========================================================================
  // public abstract int getRadialSurfacesPerSegment
  // =========================================================================
  public abstract int getRadialSurfacesPerSegment();


  // =========================================================================
  // public Color getColor
  // =========================================================================
  public Color getColor()
  { return this.color;
  }


  // =========================================================================
  // public void setColor
  // =========================================================================
  public void setColor
  ( final Color color
  )
  { this.color = color;
  }


  // =========================================================================
  // public double getBoldness
  // =========================================================================
  public double getBoldness()
  { return this.boldness;
  }


  // =========================================================================
  // public void setBoldness
  // =========================================================================
  public void setBoldness
  ( final double boldness
  )
  { this.boldness = boldness;
  }


  // =========================================================================
  // public double getHorizontalSpacing
  // =========================================================================
  public double getHorizontalSpacing()
  { return this.horizontalSpacing;
  }


  // =========================================================================
  // public void setHorizontalSpacing
  // =========================================================================
  public void setHorizontalSpacing
  ( final double horizontalSpacing
  )
  { this.horizontalSpacing = horizontalSpacing;
  }


  // =========================================================================
  // public int getRadialPoints
  // =========================================================================
  public int getRadialPoints()
  { return this.radialPoints;
  }


  // =========================================================================
  // public void setRadialPoints
  // =========================================================================
  public void setRadialPoints
  ( final int radialPoints
  )
  { this.radialPoints = radialPoints;
  }


  // =========================================================================
  // public double getIndent
  // =========================================================================
  public double getIndent()
  { return this.indent;
  }


  // =========================================================================
  // public void setIndent
  // =========================================================================
  public void setIndent
  ( final double indent
  )
  { this.indent = indent;
  }


  // =========================================================================
  // public abstract Surfaces asBezierMeshs
  // =========================================================================
  public abstract Surfaces asBezierMeshs();


} /* E3DFont */

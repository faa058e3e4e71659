package e3d.texture;

import java.util.Vector;

//---------------------------------------------------------------------------
// class TexturePlanes
//---------------------------------------------------------------------------
/** List of textures of all 6 different sides.
 *
 */

public class TexturePlanes extends Vector<TexturePlane>
{
  /**
   * Serial version id.
   */
  private static final long serialVersionUID = 1L;


  // =========================================================================
  // public constructor TexturePlanes
  // =========================================================================
  public TexturePlanes()
  { super();
  }


  // =========================================================================
  // public constructor TexturePlanes
  // =========================================================================
  public TexturePlanes(int initialCapacity)
  { super(initialCapacity);
  }


} /* TexturePlanes */

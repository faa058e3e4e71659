package e3d.texture;

import java.io.File;

/**
 * An image file used as a texture, together with the window on the image that is used, given as
 * fractions 0..1 of the image's width and height.
 */
public class E3DTextureFile extends File
{
  /**
   * Serial version id.
   */
  private static final long serialVersionUID = 1L;

  private final double x, y, width, height;

  /**
   * The whole image
   */
  public E3DTextureFile(String path)
  { this(path, 0, 0, 1, 1);
  }

  /**
   * The whole image at relPath, resolved against base (may be null)
   */
  public E3DTextureFile(File base, String relPath)
  { this(new File(base, relPath).getPath(), 0, 0, 1, 1);
  }

  public E3DTextureFile(String path, double x, double y, double width, double height)
  { super(path);
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public double getX()
  { return x;
  }

  public double getY()
  { return y;
  }

  public double getWidth()
  { return width;
  }

  public double getHeight()
  { return height;
  }
}

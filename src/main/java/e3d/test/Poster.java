/*
 * Builds one 8000 by 8000 pixel image with a black background from the files in a fixed directory
 * whose names start with face_err. The images are placed unscaled, row by row, in a grid of at
 * most 8 columns and 7 rows, and the result is saved there as poster.png. Files beyond the 56th
 * are ignored, and a file that fails is reported and skipped without leaving a gap.
 */
package e3d.test;

import e3d.visualization.image.E3DImageAWT;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class Poster
  {
    public static void main(String[] args)
      {
        File dir = new File("/home/user/tmp");
        // listFiles gives no fixed order, so the order of images in the grid may differ between
        // systems.
        File[] files = dir.listFiles(new FileFilter()
          {
            @Override
            public boolean accept(File pathname)
              { return (pathname.getName().startsWith("face_err")); }
         });
        
        E3DImageAWT poster = new E3DImageAWT(8000, 8000, new Color(0, 0, 0));
        
        Graphics2D g = poster.getBufferedImage().createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        int cols = 8, rows = 7;
        
        int xx = 0, yy = 0, cc = 0;
        for (int ii = 0; ii < rows; ++ii)
          {
            int hh = 0;
            for (int jj = 0; jj < cols; ++jj)
              if (cc < files.length)
                {
                  File file = files[cc];
                  try
                    {
                      System.out.println(file.getName());
                      E3DImageAWT img = new E3DImageAWT(file);
                      // narrow images are drawn mirrored and unmirrored side by side
                      if ((double)img.getWidth()/img.getHeight() < 0.5)
                        {
                          // Both copies are anchored at xx plus the width, this one with a negated
                          // width, so the pair covers two widths; a 300 by 800 image (ratio 0.375)
                          // takes 600 pixels.
                          g.drawImage(img.getBufferedImage(), xx + img.getWidth(), yy, -img.getWidth(), img.getHeight(), null);
                          g.drawImage(img.getBufferedImage(), xx + img.getWidth(), yy, null);
                          xx += 2*img.getWidth();
                        }
                      else
                        {
                          g.drawImage(img.getBufferedImage(), xx, yy, null);
                          xx += img.getWidth();
                        }
                      hh = Math.max(hh, img.getHeight());
                    }
                  catch (Exception e) {e.printStackTrace(); }
                  ++cc;
                }
            // next row
            yy += hh;
            xx = 0;
          }
        try { poster.save(new File("/home/user/tmp/poster.png")); }
        catch (IOException e) { e.printStackTrace(); }
        System.out.println("READY");
      }
  }

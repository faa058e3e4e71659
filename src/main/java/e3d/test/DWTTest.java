package e3d.test;

import e3d.wavelet.DWTImageSmootherCmdLine;

// ===========================================================================
public class DWTTest
{
  // -------------------------------------------------------------------------
  // main
  // -------------------------------------------------------------------------
  public static void main(final String[] args) throws Exception
  { DWTImageSmootherCmdLine.main(new String[]
                                            { "-mode", "rgb",
                                              "-tileSize", "1",
                                              "-overlap", "0",
                                              "-depth", "0",
                                              "-shifts", "3",
                                              "-skip", "0",
                                              "-radius", "5",
                                              "-blur", "1",
                                              "-level100", "128",
                                              "-delta" , "64",
                                              "-debug",
                                              "-in", "D:/tmp/mini.png",
                                              "-out", "D:/tmp/smoothed.png"
                                            });
  }
}

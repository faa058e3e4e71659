/*
 * Applies E3DColor.changeHSB to each packed color, shifting hue by a fixed offset and scaling
 * saturation and brightness by fixed factors set at construction.
 */
package e3d.visualization.image.filter;

import e3d.visualization.util.E3DColor;

public class HSBFilter extends E3DImageFilter {
  final double hueOffset, saturationFactor, brightnessFactor;
  
  public HSBFilter(double hueOffset, double saturationFactor,
                     double brightnessFactor) {
    super();
    this.hueOffset = hueOffset;
    this.saturationFactor = saturationFactor;
    this.brightnessFactor = brightnessFactor;
  }

  public int filter(int color) {
    return E3DColor.changeHSB(color, hueOffset, saturationFactor, brightnessFactor);
  }
  public boolean isChanging() {
    // Only hue offset 0 with both factors 1 counts as no change; any other value, however small,
    // counts as changing.
    return (hueOffset != 0  ||  saturationFactor != 1  ||  brightnessFactor != 1);
  }
  public String name() {
    return "CHANGING HUE, SATURATION & BRIGHTNESS";
  }
}

/*
 * Holds a grid's origin and resolution table in final fields; GridManager builds its named grids
 * from this class.
 */
package com.gartalix.spatial.grid;

/**
 * 四叉树格网，512 像素瓦片
 */
public class QuadtreeGrid implements IGridSystem {
  private final double minX;
  private final double maxY;
  private final double[] resolutions;

  public QuadtreeGrid(double minX, double maxY, double[] resolutions) {
    this.minX = minX;
    this.maxY = maxY;
    this.resolutions = resolutions;
  }

  @Override
  public Integer getBeginLevel() {
    // Levels always start at 0, so resolutions[z] is the resolution of level z.
    return 0;
  }

  @Override
  public double getMinX() {
    return minX;
  }

  @Override
  public double getMaxY() {
    return maxY;
  }

  @Override
  public double[] getResolutions() {
    // Returns the array passed to the constructor, not a copy.
    return resolutions;
  }
}

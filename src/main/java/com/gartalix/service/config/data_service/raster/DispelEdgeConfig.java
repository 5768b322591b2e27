/*
 * Holds one edge-removal setting as three nullable Integer fields: the level it applies to and the
 * pixel width and height trimmed in x and y. It has plain getters and setters only, with no
 * validation or defaults.
 */
package com.gartalix.service.config.data_service.raster;

public class DispelEdgeConfig {

  /**
   * 消除的层级
   */
  private Integer level;
  /**
   * x方向消除的像素宽度
   */
  private Integer dispelPixelWidth;
  /**
   * y方向消除的像素宽度
   */
  private Integer dispelPixelHeight;

  public Integer getLevel() {
    return level;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  public Integer getDispelPixelWidth() {
    return dispelPixelWidth;
  }

  public void setDispelPixelWidth(Integer dispelPixelWidth) {
    this.dispelPixelWidth = dispelPixelWidth;
  }

  public Integer getDispelPixelHeight() {
    return dispelPixelHeight;
  }

  public void setDispelPixelHeight(Integer dispelPixelHeight) {
    this.dispelPixelHeight = dispelPixelHeight;
  }
}

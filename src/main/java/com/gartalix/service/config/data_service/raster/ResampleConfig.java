/*
 * Holds one resampling setting: the level it applies to, an integer ratio applied to width and
 * height, and the resampling algorithm. All three fields are nullable and are set through plain
 * setters with no checks.
 */
package com.gartalix.service.config.data_service.raster;

import com.gartalix.resources.RasterConstants;

public class ResampleConfig {

  /**
   * 重采样层级
   */
  private Integer level;
  /**
   * 长宽重采样比例倍数
   */
  private Integer resampleRatio;
  /**
   * 重采样算法
   */
  private RasterConstants.RESAMPLE_MODE resampleMode;

  public Integer getLevel() {
    return level;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  public Integer getResampleRatio() {
    return resampleRatio;
  }

  public void setResampleRatio(Integer resampleRatio) {
    this.resampleRatio = resampleRatio;
  }

  public RasterConstants.RESAMPLE_MODE getResampleMode() {
    return resampleMode;
  }

  public void setResampleMode(RasterConstants.RESAMPLE_MODE resampleMode) {
    this.resampleMode = resampleMode;
  }
}

/*
 * Groups per-band resample rates, a resample mode and an edge-removal setting into one mutable
 * holder. The getters return the stored references directly, so changing a map or DispelEdgeConfig
 * obtained here also changes this holder.
 */
package com.gartalix.service.config.data_service.raster;

import com.gartalix.resources.RasterConstants;

import java.util.Map;

public class ExtendAttribute {
  /**
   * 重采样比率（各个波段）
   * key: 波段值, value:重采样比率
   */
  private Map<String, Double> resampleRates;
  /**
   * Stays null until setResampleType is called, because no default mode is chosen here.
   */
  private RasterConstants.RESAMPLE_MODE resampleType;
  private DispelEdgeConfig dispelEdgedConfig;

  public Map<String, Double> getResampleRates() {
    return resampleRates;
  }

  public void setResampleRates(
      Map<String, Double> resampleRates) {
    this.resampleRates = resampleRates;
  }

  public RasterConstants.RESAMPLE_MODE getResampleType() {
    return resampleType;
  }

  public void setResampleType(RasterConstants.RESAMPLE_MODE resampleType) {
    this.resampleType = resampleType;
  }

  public DispelEdgeConfig getDispelEdgedConfig() {
    return dispelEdgedConfig;
  }

  public void setDispelEdgedConfig(
      DispelEdgeConfig dispelEdgedConfig) {
    this.dispelEdgedConfig = dispelEdgedConfig;
  }
}

/*
 * Mutable bean holding a service's map metadata after reprojection: the srid of the source data,
 * the target srid, and the bbox, grid name, resolutions and origin that apply under the target
 * srid.
 */
package com.gartalix.service.config.vector_service;

/**
 * 投影后的地图元信息
 */
public class ProjectedMapInfo {
  private int dataOriginSrid;
  private int srid;
  private String bbox;
  private String gridTreeName;
  /**
   * Both arrays are stored and returned by reference, so callers share them with this object.
   */
  private double[] resolutions;
  private int[] origin;

  public int getDataOriginSrid() {
    return dataOriginSrid;
  }

  public void setDataOriginSrid(int dataOriginSrid) {
    this.dataOriginSrid = dataOriginSrid;
  }

  public int getSrid() {
    return srid;
  }

  public void setSrid(int srid) {
    this.srid = srid;
  }

  public String getBbox() {
    return bbox;
  }

  public void setBbox(String bbox) {
    this.bbox = bbox;
  }

  public String getGridTreeName() {
    return gridTreeName;
  }

  public void setGridTreeName(String gridTreeName) {
    this.gridTreeName = gridTreeName;
  }

  public double[] getResolutions() {
    return resolutions;
  }

  public void setResolutions(double[] resolutions) {
    this.resolutions = resolutions;
  }

  public int[] getOrigin() {
    return origin;
  }

  public void setOrigin(int[] origin) {
    this.origin = origin;
  }
}

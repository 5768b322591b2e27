/*
 * Mutable holder for UTFGrid settings with an embedded StorageInfoBean; the constructors normalise
 * sampling, while setters store values as given.
 */
package com.gartalix.service.config.vector_service.utfgrid;

import com.gartalix.service.config.vector_service.storage.StorageInfoBean;

public class UtfgridInfoBean {
  /**
   * Stays 1 when the no-argument constructor is used, and reduceMode then stays null.
   */
  private Integer sampling = 1;
  private String mergeFields;
  private Integer pointSimplifyGridSize;
  private Integer pointSimplifyGird;
  private StorageInfoBean storageInfo;
  private String ignoreLayer;
  /**
   * Set by the constructors only when sampling is 3, or directly by its setter.
   */
  private String reduceMode;

  public UtfgridInfoBean() {
  }

  public UtfgridInfoBean(Integer sampling, String mergeFields, Integer pointSimplifyGridSize, Integer pointSimplifyGird,
          StorageInfoBean storageInfo) {
    // sampling is unboxed here, so it must not be null. The value 3 becomes sampling 1 plus
    // reduceMode "resample": 3 stores 1 and "resample", while 2 stores 2 and leaves reduceMode
    // null.
    if ( 3 == sampling ) {
      sampling = 1;
      this.reduceMode = "resample";
    }
    this.sampling = sampling;
    this.mergeFields = mergeFields;
    this.pointSimplifyGridSize = pointSimplifyGridSize;
    this.pointSimplifyGird = pointSimplifyGird;
    this.storageInfo = storageInfo;
  }

  public UtfgridInfoBean(Integer sampling, String mergeFields, Integer pointSimplifyGridSize, Integer pointSimplifyGird,
          StorageInfoBean storageInfo, String ignoreLayer) {
    // Runs the same sampling mapping before adding the ignored layer.
    this(sampling, mergeFields, pointSimplifyGridSize, pointSimplifyGird, storageInfo);
    this.ignoreLayer = ignoreLayer;
  }

  public Integer getSampling() {
    return sampling;
  }

  /**
   * Stores the value as given; unlike the constructors it does not turn 3 into resample mode.
   */
  public void setSampling(Integer sampling) {
    this.sampling = sampling;
  }

  public String getMergeFields() {
    return mergeFields;
  }

  public void setMergeFields(String mergeFields) {
    this.mergeFields = mergeFields;
  }

  public Integer getPointSimplifyGridSize() {
    return pointSimplifyGridSize;
  }

  public void setPointSimplifyGridSize(Integer pointSimplifyGridSize) {
    this.pointSimplifyGridSize = pointSimplifyGridSize;
  }

  public Integer getPointSimplifyGird() {
    return pointSimplifyGird;
  }

  public void setPointSimplifyGird(Integer pointSimplifyGird) {
    this.pointSimplifyGird = pointSimplifyGird;
  }

  public StorageInfoBean getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(StorageInfoBean storageInfo) {
    this.storageInfo = storageInfo;
  }

  public String getIgnoreLayer() {
    return ignoreLayer;
  }

  public void setIgnoreLayer(String ignoreLayer) {
    this.ignoreLayer = ignoreLayer;
  }

  public String getReduceMode() {
    return reduceMode;
  }

  public void setReduceMode(String reduceMode) {
    this.reduceMode = reduceMode;
  }
}

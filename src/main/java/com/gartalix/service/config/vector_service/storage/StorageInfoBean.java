/*
 * Mutable holder for one storage record: data source id, storage and label storage names, start
 * and end level, and a completeness flag that defaults to true. It has no logic, and values go in
 * and out through its getters and setters.
 */
package com.gartalix.service.config.vector_service.storage;

public class StorageInfoBean {
  public static final String STORAGE_SUFFIX = "_utfgrid";
  String dataSourceId;
  String storageName;
  String labelStorageName;
  Integer startLevel;
  Integer endLevel;

  Boolean completed = true;

  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }

  public String getStorageName() {
    return storageName;
  }

  public void setStorageName(String storageName) {
    this.storageName = storageName;
  }

  public Integer getStartLevel() {
    return startLevel;
  }

  public void setStartLevel(Integer startLevel) {
    this.startLevel = startLevel;
  }

  public Integer getEndLevel() {
    return endLevel;
  }

  public void setEndLevel(Integer endLevel) {
    this.endLevel = endLevel;
  }

  public Boolean isCompleted() {
    return completed;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public String getLabelStorageName() {
    return labelStorageName;
  }

  public void setLabelStorageName(String labelStorageName) {
    this.labelStorageName = labelStorageName;
  }

  /**
   * Unlike the boolean overload, this one accepts null, after which isCompleted returns null
   * instead of a default.
   */
  public void setCompleted(Boolean completed) {
    this.completed = completed;
  }
}

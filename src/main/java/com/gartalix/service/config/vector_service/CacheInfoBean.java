/*
 * Holds a vector service's cache settings as fastjson-bound fields: an on/off switch for each
 * cache kind, a script for each, and the id of the data source that stores each.
 */
package com.gartalix.service.config.vector_service;

/**
 * 缓存配置，数据源以 id 引用
 */
public class CacheInfoBean {
  /**
   * Both flags start false, but json can still bind them to null. CacheInfoShell treats anything
   * other than TRUE as off.
   */
  Boolean dataCache = false;
  Boolean imgCache = false;
  String dataScript;
  String imgScript;
  /**
   * Only ids are kept here. CacheInfoShell resolves the data source on each request and returns
   * null when the id is null.
   */
  String dataCacheSourceId;
  String imgCacheSourceId;

  public Boolean getDataCache() {
    return dataCache;
  }

  public void setDataCache(Boolean dataCache) {
    this.dataCache = dataCache;
  }

  public Boolean getImgCache() {
    return imgCache;
  }

  public void setImgCache(Boolean imgCache) {
    this.imgCache = imgCache;
  }

  public String getDataScript() {
    return dataScript;
  }

  public void setDataScript(String dataScript) {
    this.dataScript = dataScript;
  }

  public String getImgScript() {
    return imgScript;
  }

  public void setImgScript(String imgScript) {
    this.imgScript = imgScript;
  }

  public String getDataCacheSourceId() {
    return dataCacheSourceId;
  }

  public void setDataCacheSourceId(String dataCacheSourceId) {
    this.dataCacheSourceId = dataCacheSourceId;
  }

  public String getImgCacheSourceId() {
    return imgCacheSourceId;
  }

  public void setImgCacheSourceId(String imgCacheSourceId) {
    this.imgCacheSourceId = imgCacheSourceId;
  }
}

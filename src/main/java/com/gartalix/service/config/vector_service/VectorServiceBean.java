/*
 * Configuration of one vector service, round-tripped through fastjson json and BSON documents.
 * VectorServiceBuilder fills it and VectorServiceShell wraps it. Layers point to data sets only by
 * id, so every data set id named in a layer level must exist in dataSetMap.
 */
package com.gartalix.service.config.vector_service;

import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.service.config.vector_service.layer.CacheTileLayerBean;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.utfgrid.UtfgridInfoBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 矢量服务配置。dataSetMap：数据集 id → 数据集；layerMap：图层 id → 图层（有序）
 */
public class VectorServiceBean {
  String id;
  String name;
  String version;
  /**
   * New services start in standby and are typed as vector_service.
   */
  CanStartStop.STATE_TYPE state = CanStartStop.STATE_TYPE.standby;
  Constants.SERVICE_TYPE serviceType = Constants.SERVICE_TYPE.vector_service;
  /**
   * fromDataService builds this as gridtype_unit_base512, for example "tdt_meter_base512".
   */
  String gridTreeName;
  /**
   * fromDataService copies origin and resolutions straight from its arguments; both are non-null
   * only when an esri grid was chosen.
   */
  int[] origin;
  double[] resolutions;
  /** minx,miny,maxx,maxy，单位同 srid */
  String bbox;
  /**
   * Service-wide level range. Each LayerBean carries its own range as well, and fromDataService
   * sets it to these same values.
   */
  Integer beginLevel;
  Integer endLevel;
  /**
   * A primitive int, so an unset srid reads 0. fromDataService refuses values of 0 or below before
   * storing one.
   */
  int srid;
  /**
   * The getter returns the live map, and the builder adds entries through it without calling the
   * setter. The setter takes a LinkedHashMap, so a map bound from json keeps its key order.
   */
  LinkedHashMap<String, DataSetBean> dataSetMap = new LinkedHashMap<>();
  LinkedHashMap<String, LayerBean> layerMap = new LinkedHashMap<>();
  /**
   * These nested settings stay null unless the json supplies them or a caller sets them;
   * fromDataService leaves all of them null.
   */
  CacheInfoBean cacheInfo;
  StorageInfoBean storageInfo;
  UtfgridInfoBean utfgridInfo;
  Map<String, CacheTileLayerBean> cacheTileLayerInfo;
  ProjConfigBean projConfig;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public CanStartStop.STATE_TYPE getState() {
    return state;
  }

  public void setState(CanStartStop.STATE_TYPE state) {
    this.state = state;
  }

  public Constants.SERVICE_TYPE getServiceType() {
    return serviceType;
  }

  public void setServiceType(Constants.SERVICE_TYPE serviceType) {
    this.serviceType = serviceType;
  }

  public String getGridTreeName() {
    return gridTreeName;
  }

  public void setGridTreeName(String gridTreeName) {
    this.gridTreeName = gridTreeName;
  }

  public int[] getOrigin() {
    return origin;
  }

  public void setOrigin(int[] origin) {
    this.origin = origin;
  }

  public double[] getResolutions() {
    return resolutions;
  }

  public void setResolutions(double[] resolutions) {
    this.resolutions = resolutions;
  }

  public String getBbox() {
    return bbox;
  }

  public void setBbox(String bbox) {
    this.bbox = bbox;
  }

  public Integer getBeginLevel() {
    return beginLevel;
  }

  public void setBeginLevel(Integer beginLevel) {
    this.beginLevel = beginLevel;
  }

  public Integer getEndLevel() {
    return endLevel;
  }

  public void setEndLevel(Integer endLevel) {
    this.endLevel = endLevel;
  }

  public int getSrid() {
    return srid;
  }

  public void setSrid(int srid) {
    this.srid = srid;
  }

  public Map<String, DataSetBean> getDataSetMap() {
    return dataSetMap;
  }

  public void setDataSetMap(LinkedHashMap<String, DataSetBean> dataSetMap) {
    this.dataSetMap = dataSetMap;
  }

  public Map<String, LayerBean> getLayerMap() {
    return layerMap;
  }

  public void setLayerMap(LinkedHashMap<String, LayerBean> layerMap) {
    this.layerMap = layerMap;
  }

  public CacheInfoBean getCacheInfo() {
    return cacheInfo;
  }

  public void setCacheInfo(CacheInfoBean cacheInfo) {
    this.cacheInfo = cacheInfo;
  }

  public StorageInfoBean getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(StorageInfoBean storageInfo) {
    this.storageInfo = storageInfo;
  }

  public UtfgridInfoBean getUtfgridInfo() {
    return utfgridInfo;
  }

  public void setUtfgridInfo(UtfgridInfoBean utfgridInfo) {
    this.utfgridInfo = utfgridInfo;
  }

  public Map<String, CacheTileLayerBean> getCacheTileLayerInfo() {
    return cacheTileLayerInfo;
  }

  public void setCacheTileLayerInfo(Map<String, CacheTileLayerBean> cacheTileLayerInfo) {
    this.cacheTileLayerInfo = cacheTileLayerInfo;
  }

  public ProjConfigBean getProjConfig() {
    return projConfig;
  }

  public void setProjConfig(ProjConfigBean projConfig) {
    this.projConfig = projConfig;
  }
}

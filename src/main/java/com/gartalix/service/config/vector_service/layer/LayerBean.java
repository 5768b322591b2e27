/*
 * Fastjson-bound layer configuration stored in VectorServiceBean.layerMap under its own id. Each
 * level entry names a data set id that must exist in the service's dataSetMap, and fromDataService
 * fills one entry per level in ascending order.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.spatial.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图层配置：一个数据服务，级别 beginLevel..endLevel，每级一个 LayerLevelBean（级别 → 级别配置）
 */
public class LayerBean {
  /** 注记图层（存储）名的后缀 */
  public static final String LABEL_SUFFIX = "_label";
  /** 最大级别，与格网的级别 0..20 一致 */
  public static final int MAX_LEVEL = 20;

  /**
   * fromDataService uses the data service name as this id, which also becomes the prefix of each
   * level's data set id.
   */
  String id;
  String dataServiceId;
  Integer beginLevel;
  /**
   * fromDataService keeps endLevel at or below MAX_LEVEL.
   */
  Integer endLevel;
  /**
   * The getter returns the live map, so levels can be added in place; LinkedHashMap keeps them in
   * insertion order.
   */
  LinkedHashMap<Integer, LayerLevelBean> levelMap = new LinkedHashMap<>();
  /**
   * Null when the layer has no label configuration.
   */
  Label label;
  /**
   * Both flags default to false but can still be bound to null from json.
   */
  Boolean labelOnly = false;
  Boolean cutOutScreen = false;
  /**
   * New layers default to the vector layer type.
   */
  Constants.LAYER_TYPE layerType = Constants.LAYER_TYPE.VECTOR;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDataServiceId() {
    return dataServiceId;
  }

  public void setDataServiceId(String dataServiceId) {
    this.dataServiceId = dataServiceId;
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

  public Map<Integer, LayerLevelBean> getLevelMap() {
    return levelMap;
  }

  public void setLevelMap(LinkedHashMap<Integer, LayerLevelBean> levelMap) {
    this.levelMap = levelMap;
  }

  public Label getLabel() {
    return label;
  }

  public void setLabel(Label label) {
    this.label = label;
  }

  public Boolean getLabelOnly() {
    return labelOnly;
  }

  public void setLabelOnly(Boolean labelOnly) {
    this.labelOnly = labelOnly;
  }

  public Boolean getCutOutScreen() {
    return cutOutScreen;
  }

  public void setCutOutScreen(Boolean cutOutScreen) {
    this.cutOutScreen = cutOutScreen;
  }

  public Constants.LAYER_TYPE getLayerType() {
    return layerType;
  }

  public void setLayerType(Constants.LAYER_TYPE layerType) {
    this.layerType = layerType;
  }
}

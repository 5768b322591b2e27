/*
 * Describes a configured layer: its id and data service, the level range it covers, per-level
 * settings keyed by level number, label options, layer type and backing bean.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.spatial.Constants;

import java.util.Map;

public interface ILayer {

  String getId();

  String getDataServiceId();

  Integer getBeginLevel();

  Integer getEndLevel();

  Map<Integer, ILayerLevel> getLevelMap();

  boolean isHaveLabel();

  Label getLabel();

  Boolean getLabelOnly();

  Boolean getCutOutScreen();

  LayerBean getBean();

  Constants.LAYER_TYPE getLayerType();

  IDataService getDataService();
}

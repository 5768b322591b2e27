/*
 * Adapts a LayerBean to ILayer. Most getters read straight through to the bean. getLevelMap
 * returns level shells that are built once in the constructor from the bean's level map and the
 * passed dataSetMap, so later edits to the bean's levels do not reach levelMap. getDataService
 * resolves the bean's data service id through the client's data service manager on every call.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.spatial.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a LayerBean. Its level shells are built in the constructor, each over the data set its
 * level names in dataSetMap, so an unknown data service fails here.
 */
public class LayerShell implements ILayer {
  private final Client client;
  private final LayerBean bean;
  private final Map<Integer, ILayerLevel> levelMap = new LinkedHashMap<>();

  public LayerShell(Client client, LayerBean bean, Map<String, DataSetBean> dataSetMap) {
    this.client = client;
    this.bean = bean;
    // Each level bean is paired with the data set whose id it names, and a missing id passes null
    // to LayerLevelShell. The LinkedHashMap keeps the bean map's iteration order, and that order
    // decides which level TileDataCellManager.area treats as the first.
    bean.getLevelMap().forEach((level, levelBean) ->
        levelMap.put(level, new LayerLevelShell(client, levelBean, dataSetMap.get(levelBean.getDataSetId()))));
  }

  @Override
  public String getId() {
    return bean.getId();
  }

  @Override
  public String getDataServiceId() {
    return bean.getDataServiceId();
  }

  @Override
  public Integer getBeginLevel() {
    return bean.getBeginLevel();
  }

  @Override
  public Integer getEndLevel() {
    return bean.getEndLevel();
  }

  @Override
  public Map<Integer, ILayerLevel> getLevelMap() {
    return levelMap;
  }

  @Override
  public boolean isHaveLabel() {
    return bean.getLabel() != null;
  }

  @Override
  public Label getLabel() {
    return bean.getLabel();
  }

  @Override
  public Boolean getLabelOnly() {
    return bean.getLabelOnly();
  }

  @Override
  public Boolean getCutOutScreen() {
    return bean.getCutOutScreen();
  }

  @Override
  public LayerBean getBean() {
    return bean;
  }

  @Override
  public Constants.LAYER_TYPE getLayerType() {
    return bean.getLayerType();
  }

  @Override
  public IDataService getDataService() {
    // Not cached: each call asks the manager, so a data service replaced under the same id is seen
    // at once.
    return client.getDataServiceManager().get(bean.getDataServiceId());
  }
}

/*
 * Contract for a vector service built on a VectorServiceBean. It combines identity, json and
 * document forms, start and stop, versioning and cache settings with the grid, the level range and
 * the per-layer data needed to serve tiles.
 */
package com.gartalix.service.config.vector_service;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.Markable;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IService;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.config.data_service.FieldsConfig;
import com.gartalix.service.config.vector_service.layer.CacheTileLayerBean;
import com.gartalix.service.config.vector_service.layer.ILayer;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.utfgrid.IUtfgridInfo;
import com.gartalix.spatial.grid.IGridSystem;

import java.util.List;
import java.util.Map;

/**
 * 矢量服务：由若干图层组成，每个图层的各级别对应一个数据服务上的数据集
 */
public interface IVectorService extends IService, Jsonable, Markable, Idable<String>, IDocumentAble, CanStartStop,
    ICacheable, IVersionAble, IBeanShell<VectorServiceBean> {

  String getId();

  String getName();

  /**
   * VectorServiceBuilder.fromDataService builds this grid through GridManager from the stored
   * gridTreeName, origin and resolutions.
   */
  IGridSystem getGridTree();

  String getBbox();

  /**
   * fromDataService sets the end level to at most LayerBean.MAX_LEVEL and gives every layer the
   * same range.
   */
  Integer getBeginLevel();

  Integer getEndLevel();

  /** 图层 id → 图层，按配置顺序 */
  Map<String, ILayer> getLayerMap();

  Boolean isSinglelayer();

  Boolean allowCache();

  VectorServiceBean getBean();

  Client getClient();

  /** 刷新各图层所用的数据服务 */
  void refresh();

  List<FieldsConfig> getLayerFields(ILayer layer);

  String getLayerIdFieldName(ILayer layer);

  String getLayerIdFieldType(ILayer layer);

  String getLayerGeometryType(ILayer layer);

  /**
   * fromDataService stores origin and resolutions exactly as passed, so either may be null when a
   * tdt grid was chosen.
   */
  int[] getOrigin();

  double[] getResolutions();

  /** 各数据集的数据服务 id（可重复） */
  List<String> getDataServiceIds();

  void addStorageInfo(IStorageInfo storageInfo);

  void addStorageInfo(IStorageInfo storageInfo, Map<String, CacheTileLayerBean> updateCacheTileInfo);

  IStorageInfo getStorageInfo();

  void addUtfgridInfo(IUtfgridInfo utfgridInfo);

  IUtfgridInfo getUtfgridInfo();

  void addCacheInfo(ICacheable cacheInfo);

  /**
   * This interface itself extends ICacheable, so a service exposes cache methods directly and also
   * returns a separate ICacheable here.
   */
  ICacheable getCacheInfo();

  Map<String, CacheTileLayerBean> getCacheTileLayers();

  void setProjConfig(String jsonConfig);

  ProjConfigBean getProjConfig();

  ProjectedMapInfo getProjectedMeta();
}

/*
 * Defines what callers can read and control on a raster service: identity, version, grid, level
 * range, layers keyed by id, cache settings, the backing bean and the owning client.
 */
package com.gartalix.service.config.raster_service;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.Markable;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IService;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.config.raster_service.layer.IRasterLayer;
import com.gartalix.service.config.vector_service.ICacheable;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.spatial.grid.IGridSystem;

import java.util.LinkedHashMap;
import java.util.List;

public interface IRasterService extends
    IService, Jsonable, Markable, Idable<String>, IDocumentAble, CanStartStop, ICacheable, IVersionAble {

  String getId();

  String getName();

  String getVersion();

  IGridSystem getGridTree();

  String getBbox();

  Integer getBeginLevel();

  Integer getEndLevel();

  LinkedHashMap<String, IRasterLayer> getLayerMap();

  /**
   * RasterServiceShell answers true only when exactly one layer exists.
   */
  Boolean isSinglelayer();

  /**
   * In RasterServiceShell this is true exactly when cache info is present.
   */
  Boolean allowCache();

  RasterServiceBean getBean();

  Client getClient();

  /**
   * RasterServiceShell refreshes the data service behind every level of every layer.
   */
  void refresh();

  /**
   * RasterServiceShell also copies the cache info bean into the service bean.
   */
  void addCacheInfo(ICacheable cacheInfo);

  ICacheable getCacheInfo();

  IStorageInfo getStorageInfo();

  int[] getOrigin();

  double[] getResolutions();

  /**
   * > 从xml配置中获取影像服务的图层的数据服务Id列表
   *
   * @return 影像服务的图层的数据服务Id列表
   */
  List<String> getDataServiceIds();

}

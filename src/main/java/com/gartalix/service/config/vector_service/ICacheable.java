/*
 * Read access to a service's data and image cache settings, plus dropping one service and style's
 * cache. CacheInfoShell rejects that drop with NotSupport.
 */
package com.gartalix.service.config.vector_service;

import com.gartalix.service.config.data_source.IDataSourceInService;

/**
 * 服务的缓存配置：数据瓦片缓存与图片瓦片缓存，各有脚本与存放的数据源
 */
public interface ICacheable {

  boolean needDataCache();

  boolean needImgCache();

  String getDataScript();

  String getImgScript();

  IDataSourceInService getDataCacheSource();

  IDataSourceInService getImgCacheSource();

  CacheInfoBean getCacheInfoBean();

  /**
   * 删除某服务某样式的缓存
   */
  void drop(String serverName, String styleId) throws Exception;
}

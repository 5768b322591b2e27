package com.gartalix.service.config.vector_service;

import com.gartalix.exception.NotSupport;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;

/**
 * Wraps a CacheInfoBean; its data sources are looked up by id on each call (null when unset).
 */
public class CacheInfoShell implements ICacheable {
  private final Client client;
  private final CacheInfoBean bean;

  public CacheInfoShell(Client client, CacheInfoBean bean) {
    this.client = client;
    this.bean = bean;
  }

  @Override
  public boolean needDataCache() {
    return Boolean.TRUE.equals(bean.getDataCache());
  }

  @Override
  public boolean needImgCache() {
    return Boolean.TRUE.equals(bean.getImgCache());
  }

  @Override
  public String getDataScript() {
    return bean.getDataScript();
  }

  @Override
  public String getImgScript() {
    return bean.getImgScript();
  }

  @Override
  public IDataSourceInService getDataCacheSource() {
    return source(bean.getDataCacheSourceId());
  }

  @Override
  public IDataSourceInService getImgCacheSource() {
    return source(bean.getImgCacheSourceId());
  }

  private IDataSourceInService source(String id) {
    return id == null ? null : client.getDataSourcesManager().get(id);
  }

  @Override
  public CacheInfoBean getCacheInfoBean() {
    return bean;
  }

  /**
   * The tile caches are written by the render nodes, not by this server.
   */
  @Override
  public void drop(String serverName, String styleId) throws Exception {
    throw new NotSupport();
  }
}

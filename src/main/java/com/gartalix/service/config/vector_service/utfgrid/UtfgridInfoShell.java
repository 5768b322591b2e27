/*
 * Wraps a UtfgridInfoBean. Sampling, merge and simplification settings come from the bean, while
 * the data source, levels and storage name come from a StorageInfoShell built over the bean's
 * embedded storage record.
 */
package com.gartalix.service.config.vector_service.utfgrid;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;

/**
 * utfgrid 配置类实现
 */
public class UtfgridInfoShell implements IUtfgridInfo {

  UtfgridInfoBean bean;

  IStorageInfo storageInfo;

  public UtfgridInfoShell(Client client, UtfgridInfoBean bean) {
    this.bean = bean;
    StorageInfoBean storageInfoBean = bean.getStorageInfo();
    // With no storage record the field stays null; getDataSource, the level getters and
    // getStorageName then throw NullPointerException, while drop does nothing.
    if ( storageInfoBean != null )
      storageInfo = new StorageInfoShell(client,storageInfoBean);
  }

  @Override
  public IDataSourceInService getDataSource() {
    return storageInfo.getDataSource();
  }

  @Override
  public UtfgridInfoBean getBean() {
    return bean;
  }

  @Override
  public Integer getStartLevel() {
    return storageInfo.getStartLevel();
  }

  @Override
  public Integer getEndLevel() {
    return storageInfo.getEndLevel();
  }

  @Override
  public String getStorageName() {
    return storageInfo.getStorageName();
  }

  @Override
  public Integer getSampling() {
    return bean.getSampling();
  }

  @Override
  public String getMergeFields() {
    return bean.getMergeFields();
  }

  @Override
  public Integer getPointSimplifyGridSize() {
    return bean.getPointSimplifyGridSize();
  }

  @Override
  public Integer getPointSimplifyGird() {
    return bean.getPointSimplifyGird();
  }

  @Override
  public String getIgnoreLayer() {
    return bean.getIgnoreLayer();
  }

  @Override
  public void drop() {
    // Drops only the storage; the wrapped utfgrid bean is left untouched.
    if ( storageInfo != null )
      storageInfo.drop();
  }

  @Override
  public IStorageInfo getStorageInfo() {
    return storageInfo;
  }

  @Override public void setStorageInfo(IStorageInfo storageInfo) {
    this.storageInfo = storageInfo;
    // Copies the new storage's bean into the wrapped bean so bean and shell stay in step; the
    // argument must not be null.
    bean.setStorageInfo(storageInfo.getBean());
  }
}

/*
 * Live view over one feature-tile bean. The constructor wraps the bean's storage settings with the
 * client only when the bean has some. setStorageInfo replaces the storage and writes its bean
 * back, so the bean and the shell stay in step.
 */
package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;

/**
 * Wraps one FeatureTileInfoBean: level, group and area fields from the bean, the rest from its
 * storage (null until set when the bean has none).
 */
public class FeatureTileInfoShell implements IFeatureTileInfo {

  FeatureTileInfoBean bean;
  IStorageInfo storageInfo;

  public FeatureTileInfoShell(Client client, FeatureTileInfoBean bean) {
    this.bean = bean;
    StorageInfoBean storageInfoBean = bean.getStorageInfo();
    if (storageInfoBean != null) {
      storageInfo = new StorageInfoShell(client, storageInfoBean);
    }
  }

  @Override
  public IDataSourceInService getDataSource() {
    // Needs storageInfo, which comes from the bean at construction or is set later through
    // setStorageInfo; getStorageName has the same need.
    return storageInfo.getDataSource();
  }

  @Override
  public FeatureTileInfoBean getBean() {
    return bean;
  }

  @Override
  public Integer getLevel() {
    return bean.getLevel();
  }

  @Override
  public String[] getGroupFields() {
    return bean.getGroupFields();
  }

  @Override
  public String getAreaField() {
    return bean.getAreaField();
  }

  @Override
  public String getStorageName() {
    return storageInfo.getStorageName();
  }

  @Override
  public void drop() {
    // Does nothing when no storage is attached.
    if (storageInfo != null) {
      storageInfo.drop();
    }
  }

  @Override
  public IStorageInfo getStorageInfo() {
    return storageInfo;
  }

  @Override
  public void setStorageInfo(IStorageInfo storageInfo) {
    this.storageInfo = storageInfo;
    // Writing the storage bean back means that the bean, when saved, names the same storage as
    // this shell.
    bean.setStorageInfo(storageInfo.getBean());
  }
}

/*
 * Holds a single storage setting, read and written as JSON through its accessor pair.
 */
package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.config.vector_service.storage.StorageInfoBean;

/**
 * 区域面瓦片配置，起止级别与存储名都来自存储信息
 */
public class AreaTileInfoBean {
  StorageInfoBean storageInfo;

  public StorageInfoBean getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(StorageInfoBean storageInfo) {
    this.storageInfo = storageInfo;
  }
}

/*
 * Describes a tile storage: its data source, level range, storage and label storage names and
 * completeness. It also drops the storage or renames it and its label.
 */
package com.gartalix.service.config.vector_service.storage;

import com.gartalix.service.config.data_source.IDataSourceInService;

/**
 * 瓦片存储信息接口
 */
public interface IStorageInfo {

  IDataSourceInService getDataSource();

  StorageInfoBean getBean();

  Integer getStartLevel();

  Integer getEndLevel();

  String getStorageName();

  String getLabelStorageName();
  Boolean isCompleted();

  /**
   * 设置完整性
   */
  void setCompleted(boolean completed);

  /**
   * 删除存储
   */
  void drop();

  /**
   * 重名名存储
   */
  void rename(String newName);

  void renameLabel(String newLabelName);

}

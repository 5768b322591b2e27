/*
 * Describes a UTFGrid setup: the storage it writes to, that storage's data source and level range,
 * its sampling, merge fields, point simplification and ignored layer, plus dropping it and
 * swapping its storage.
 */
package com.gartalix.service.config.vector_service.utfgrid;

import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;

/**
 * utfgrid 信息接口
 */
public interface IUtfgridInfo {
  IDataSourceInService getDataSource();


  UtfgridInfoBean getBean();

  Integer getStartLevel();

  Integer getEndLevel();

  String getStorageName();

  String getMergeFields();

  Integer getSampling();

  Integer getPointSimplifyGridSize();

  Integer getPointSimplifyGird();

  String getIgnoreLayer();
  /**
   *
   * 删除 utfgrid
   */
  void drop();

  IStorageInfo getStorageInfo();

  void setStorageInfo(IStorageInfo storageInfo);

}

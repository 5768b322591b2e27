package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;

/**
 * Feature-tile counterpart of IAreaTileInfo. It has a single level instead of a start/end range,
 * plus grouping fields and an area field.
 */
public interface IFeatureTileInfo {

    /**
     *
     * @return 返回数据源
     */
    IDataSourceInService getDataSource();

    /**
     *
     * @return 返回Bean
     */
    FeatureTileInfoBean getBean();

    /**
     *
     * @return 返回等级
     */
    Integer getLevel();

    /**
     *
     * @return 返回分组字段
     */
    String [] getGroupFields();

    /**
     *
     * @return 返回区域面字段
     */
    String getAreaField();

    /**
     *
     * @return 返回存储名字
     */
    String getStorageName();

    /**
     * 删除存储
     */
    void drop();

    /**
     *
     * @return 返回存储
     */
    IStorageInfo getStorageInfo();

    /**
     * 设置存储
     * @param storageInfo 存储
     */
    void setStorageInfo(IStorageInfo storageInfo);

}

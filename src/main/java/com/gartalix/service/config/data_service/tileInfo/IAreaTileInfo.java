package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;

/**
 * Area tile settings for one storage. In AreaTileInfoShell, the data source, storage name and
 * start/end levels are all read from that storage.
 */
public interface IAreaTileInfo {

    /**
     *
     * @return 返回数据源
     */
    IDataSourceInService getDataSource();

    /**
     *
     * @return 返回内部Bean
     */
    AreaTileInfoBean getBean();

    /**
     *
     * @return 返回存储名
     */
    String getStorageName();

    /**
     *
     * @return 返回 开始等级
     */
    Integer getStartLevel();

    /**
     *
     * @return 返回结束等级
     */
    Integer getEndLevel();

    /**
     * 删除该区域面存储
     */
    void drop();

    /**
     * 获取存储
     * @return 返回存储
     */
    IStorageInfo getStorageInfo();

    /**
     *  设置存储
     * @param storageInfo 存储
     */
    void setStorageInfo(IStorageInfo storageInfo);

}

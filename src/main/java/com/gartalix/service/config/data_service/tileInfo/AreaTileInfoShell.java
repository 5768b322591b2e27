/*
 * Wraps an AreaTileInfoBean and turns its nested StorageInfoBean, when present, into a
 * StorageInfoShell bound to the client. Data source, storage name, start and end level, and drop
 * are all delegated to that storage wrapper. setStorageInfo updates the wrapper and the bean
 * together, so the two stay in step.
 */
package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;

public class AreaTileInfoShell implements IAreaTileInfo {

    AreaTileInfoBean bean;
    /**
     * Stays null when the bean carries no storage bean and setStorageInfo has not been called yet;
     * only drop checks for null, so the other delegating getters need it set first.
     */
    IStorageInfo storageInfo;

    /**
     *
     * @param client 客户端
     * @param bean 保存的数据
     */
    public AreaTileInfoShell(Client client,AreaTileInfoBean bean){
        // The client is used only to build the storage wrapper and is not kept.
        this.bean = bean;
        StorageInfoBean storageInfoBean = bean.getStorageInfo();
        if(storageInfoBean != null){
            storageInfo = new StorageInfoShell(client,storageInfoBean);
        }

    }

    @Override
    public IDataSourceInService getDataSource() {
        return storageInfo.getDataSource();
    }

    @Override
    public AreaTileInfoBean getBean() {
        return bean;
    }

    @Override
    public String getStorageName() {
        return storageInfo.getStorageName();
    }

    @Override
    public Integer getStartLevel() {
        return storageInfo.getStartLevel() ;
    }

    @Override
    public Integer getEndLevel() {
        return storageInfo.getEndLevel();
    }

    /**
     * Does nothing when no storage is attached.
     */
    @Override
    public void drop() {
        if(storageInfo!=null){
            storageInfo.drop();
        }
    }

    @Override
    public IStorageInfo getStorageInfo() {
        return storageInfo;
    }

    /**
     * The new storage must be non-null because its bean is read at once; writing that bean back
     * means getBean() afterwards holds the same storage that getStorageInfo() returns.
     */
    @Override
    public void setStorageInfo(IStorageInfo storageInfo) {
        this.storageInfo = storageInfo;
        bean.setStorageInfo(storageInfo.getBean());
    }

}

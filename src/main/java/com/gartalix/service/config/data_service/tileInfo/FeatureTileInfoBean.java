/*
 * Plain data holder for feature tile settings: group field names, an area field name, a level and
 * a nested storage bean, each stored and returned exactly as given.
 */
package com.gartalix.service.config.data_service.tileInfo;

import com.gartalix.service.config.vector_service.storage.StorageInfoBean;

public class FeatureTileInfoBean {



    String []groupFields;
    String areaField;
    Integer level;
    StorageInfoBean storageInfo;

    public String[] getGroupFields() {
        return groupFields;
    }

    /**
     * The array is kept by reference, not copied, so later changes the caller makes to it show
     * through getGroupFields.
     */
    public void setGroupFields(String[] groupFields) {
        this.groupFields = groupFields;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public StorageInfoBean getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfoBean storageInfo) {
        this.storageInfo = storageInfo;
    }

    public String getAreaField() {
        return areaField;
    }

    public void setAreaField(String areaField) {
        this.areaField = areaField;
    }
}

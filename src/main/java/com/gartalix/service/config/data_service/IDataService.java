/*
 * Defines a data service, which wraps a DataServiceBean for a given Client and exposes its data
 * source, field configuration, spatial and id field details, alias mappings, backing table and
 * tile storage. Besides its own methods it picks up JSON, mark, id, document, start/stop, version
 * and bean-shell behaviour from its parent interfaces. Area and feature tile info, and storage
 * info, are attached through their add methods and read back through the matching getters.
 * Instances are obtained through the static create factory, not by naming an implementation.
 */
package com.gartalix.service.config.data_service;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.Markable;
import com.gartalix.resources.datatable.IField;
import com.gartalix.resources.datatable.ISpatialField;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IService;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.config.data_service.tileInfo.IAreaTileInfo;
import com.gartalix.service.config.data_service.tileInfo.IFeatureTileInfo;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.spatial.Constants;

import java.util.List;
import java.util.Map;

public interface IDataService extends IService, Jsonable, Markable, Idable<String>,
                                        IDocumentAble, CanStartStop, IVersionAble, IBeanShell<DataServiceBean> {

    public List<FieldsConfig> getFields();

    public IDataSourceInService getDataSource();

    public String getDataSourceId();

    public Boolean getReadOnly();

    public Map<String, IField> getFieldMap();

    ISpatialField getSpatialField();

    ISpatialField getSpatialFieldByTable();

    public Constants.GEO_TYPE getGeoType();

    /**
     * 获取原始空间参考
     * @return 返回Srid
     */
    int getOriginSrid();

    /**
     * 获取原始空间字段名
     */
    String getSpatialFieldOriName();

    /**
     * 获取别名
     */
    public String getSpatialFieldName();

    FieldsConfig getIdField();

    String getIdFieldName();

    Map<String, String> getAliasMap();

    String[] getAliasFiledArr();

    String getTableName();

    String getName();

    /**
     * Declared to throw Exception, so every caller must catch or rethrow even when the table is
     * already available.
     */
    ITable getTable() throws Exception;

    void refresh();

    /**
     * Builds a new DataServiceShell around the given client and bean on every call, with no
     * caching, so two calls with the same bean give two separate wrappers.
     */
    static IDataService create(Client client, DataServiceBean dataService) {
        return new DataServiceShell(client, dataService);
    }

    void addStorageInfo(IStorageInfo storageInfo);

    IStorageInfo getStorageInfo();

    IAreaTileInfo getAreaTileInfo();

    void addAreaTileInfo(IAreaTileInfo areaTileInfo);

    IFeatureTileInfo getFeatureTileInfo();

    void addFeatureTileInfo(IFeatureTileInfo featureTileInfo);

    String getStorageName();

    String getAreaStorageName();

    String getFeatureStorageName();

    String getLabelStorageName();

    Client getClient();

    void setFilter(String filter) ;
}

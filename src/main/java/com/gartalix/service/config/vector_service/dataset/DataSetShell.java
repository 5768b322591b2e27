/*
 * Adapts a DataSetBean to IDataSet: filter and sort answers come straight from the bean, while
 * field, id field, spatial field, geometry type and data source come from the data service named
 * by the bean's dataServiceId. The constructor resolves that service once through the client's
 * data service manager and throws a RuntimeException if it is absent, so a constructed shell holds
 * a service unless a subclass clears the protected field.
 */
package com.gartalix.service.config.vector_service.dataset;

import com.gartalix.resources.datatable.IField;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.spatial.Constants;

import java.util.Map;

/**
 * 数据集 公共内容
 */
public class DataSetShell implements IDataSet {
    protected DataSetBean dataSet;
    protected Client client;
    protected IDataService dataService;

    public DataSetShell(Client client, DataSetBean dataSet) {
        this.client = client;
        this.dataSet = dataSet;
        // Must run after both fields are assigned, because the lookup reads dataSet and client.
        this.setDataService();
    }

    /**
     * Does nothing once a service is held, so repeat calls keep the first lookup; otherwise an
     * unknown id throws instead of leaving the field null.
     */
    public void setDataService() {
        if (this.dataService == null) {
            String dataServiceId = this.dataSet.getDataServiceId();
            this.dataService = this.client.getDataServiceManager().get(dataServiceId);
            if (dataService == null) {
                throw new RuntimeException(String.format("数据服务%s不存在", dataSet.getDataServiceId()));
            }
        }
    }

    public DataSetBean getDataSet() {
        return dataSet;
    }

    @Override
    public String getFilter() {
        return dataSet.getFilter();
    }

    @Override
    public String getSortFiled() {
        return dataSet.getSortFiled();
    }

    @Override
    public String getSort() {
        return dataSet.getSort();
    }

    @Override
    public String getSpatialFilter() {
        return dataSet.getSpatialFilter();
    }

    @Override
    public Map<String, IField> getFieldsMap() {
        if (dataService == null) {
            return null;
        }
        return dataService.getFieldMap();
    }

    /**
     * Returns the data service's id field name, not the idField stored on the bean.
     */
    @Override
    public String getIdField() {
        if (dataService == null) {
            return null;
        }
        return dataService.getIdFieldName();
    }

    @Override
    public String getSpatialField() {
        if (dataService == null) {
            return null;
        }
        return dataService.getSpatialFieldName();
    }

    @Override
    public Constants.GEO_TYPE getGeometryType() {
        if (dataService == null) {
            return null;
        }
        return dataService.getGeoType();
    }

    @Override
    public IDataSourceInService getDataSource() {
        if (dataService == null) {
            return null;
        }
        return dataService.getDataSource();
    }

    @Override
    public String[] getFieldsArr() {
        if (dataService == null) {
            return null;
        }
        return dataService.getAliasFiledArr();
    }

    @Override
    public IDataService getDataService() {
        return this.dataService;
    }
}

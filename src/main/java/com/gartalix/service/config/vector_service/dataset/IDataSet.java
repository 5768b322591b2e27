/*
 * Read-only view of a dataset: filter, sort and spatial-filter settings, plus schema facts from
 * its data service such as fields, id and spatial field names, geometry type and data source.
 */
package com.gartalix.service.config.vector_service.dataset;

import com.gartalix.resources.datatable.IField;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.spatial.Constants;

import java.util.Map;

public interface IDataSet {

	String getFilter();

	String getSortFiled();

	String getSort();

	String getSpatialFilter();

	Map<String, IField> getFieldsMap();

	String getIdField();

	String getSpatialField();

	Constants.GEO_TYPE getGeometryType();

	IDataSourceInService getDataSource();

	String[] getFieldsArr();

	IDataService getDataService();
}

/*
 * Plain configuration object for one data service, read and written as JSON through its getters
 * and setters. A new bean is in standby state, of the data-service type and not read-only.
 * getSpatialFieldName finds the spatial column's outward name through aliasMap. equals and
 * hashCode compare only the settings that decide which rows and fields are read, so beans that
 * differ only in name, state, version or tile settings are equal.
 */
package com.gartalix.service.config.data_service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.data_service.tileInfo.AreaTileInfoBean;
import com.gartalix.service.config.data_service.tileInfo.FeatureTileInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据服务配置：一个数据源中的一张表，aliasMap 为 原始字段名 → 别名（有序，含空间字段）
 */
public class DataServiceBean {

  String id;
  String name;
  String version;
  CanStartStop.STATE_TYPE state = CanStartStop.STATE_TYPE.standby;
  Constants.SERVICE_TYPE serviceType = Constants.SERVICE_TYPE.data_service;
  /**
   * Boxed, so JSON may set it to null; the default is false.
   */
  Boolean readonly = false;
  String dataSourceId;
  String tableName;
  /**
   * The insertion order is the field order. The setter takes a LinkedHashMap so that this order
   * survives.
   */
  LinkedHashMap<String, String> aliasMap = new LinkedHashMap<>();
  List<FieldsConfig> fields;
  /** spatial.Constants.GEO_TYPE 的名称 */
  String geoType;
  /** SQL 条件 */
  String filter;
  /**
   * Column name in the table, matched against the aliasMap keys with case ignored.
   */
  String spatialOriginFieldName;
  /**
   * Primitive, so an absent value reads as 0.
   */
  int originSrid;
  String externalPKColumn;
  StorageInfoBean storageInfo;
  AreaTileInfoBean areaTileInfo;
  FeatureTileInfoBean featureTileInfo;

  public DataServiceBean() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public CanStartStop.STATE_TYPE getState() {
    return state;
  }

  public void setState(CanStartStop.STATE_TYPE state) {
    this.state = state;
  }

  public Constants.SERVICE_TYPE getServiceType() {
    return serviceType;
  }

  public void setServiceType(Constants.SERVICE_TYPE serviceType) {
    this.serviceType = serviceType;
  }

  public Boolean getReadonly() {
    return readonly;
  }

  public void setReadonly(Boolean readonly) {
    this.readonly = readonly;
  }

  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public Map<String, String> getAliasMap() {
    return aliasMap;
  }

  public void setAliasMap(LinkedHashMap<String, String> aliasMap) {
    this.aliasMap = aliasMap;
  }

  public List<FieldsConfig> getFields() {
    return fields;
  }

  public void setFields(List<FieldsConfig> fields) {
    this.fields = fields;
  }

  public String getGeoType() {
    return geoType;
  }

  public void setGeoType(String geoType) {
    this.geoType = geoType;
  }

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public String getSpatialOriginFieldName() {
    return spatialOriginFieldName;
  }

  public void setSpatialOriginFieldName(String spatialOriginFieldName) {
    this.spatialOriginFieldName = spatialOriginFieldName;
  }

  /**
   * 空间字段的别名：aliasMap 中与原始空间字段名（不区分大小写）对应的值
   */
  @JSONField(serialize = false)
  public String getSpatialFieldName() {
    // With spatialOriginFieldName GEOM and aliasMap {geom: shape}, the result is shape. The first
    // key that matches with case ignored wins. A null spatialOriginFieldName matches no key, so
    // the result is null. The annotation keeps this value out of the JSON output.
    return aliasMap.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(spatialOriginFieldName))
        .map(Map.Entry::getValue).findFirst().orElse(null);
  }

  public int getOriginSrid() {
    return originSrid;
  }

  public void setOriginSrid(int originSrid) {
    this.originSrid = originSrid;
  }

  public String getExternalPKColumn() {
    return externalPKColumn;
  }

  public void setExternalPKColumn(String externalPKColumn) {
    this.externalPKColumn = externalPKColumn;
  }

  public StorageInfoBean getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(StorageInfoBean storageInfo) {
    this.storageInfo = storageInfo;
  }

  public AreaTileInfoBean getAreaTileInfo() {
    return areaTileInfo;
  }

  public void setAreaTileInfo(AreaTileInfoBean areaTileInfo) {
    this.areaTileInfo = areaTileInfo;
  }

  public FeatureTileInfoBean getFeatureTileInfo() {
    return featureTileInfo;
  }

  public void setFeatureTileInfo(FeatureTileInfoBean featureTileInfo) {
    this.featureTileInfo = featureTileInfo;
  }

  public String toJson() {
    // IgnoreErrorGetter lets serialization skip a getter that throws instead of failing the whole
    // output.
    return JSON.toJSONString(this, SerializerFeature.IgnoreErrorGetter);
  }

  /**
   * Two beans are equal when they read the same data: same table of the same source, same
   * spatial field, srid, filter and aliases.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DataServiceBean that = (DataServiceBean) o;
    // Keep this field list identical to the one in hashCode, or equal beans could hash
    // differently.
    return new EqualsBuilder()
        .append(serviceType, that.serviceType)
        .append(dataSourceId, that.dataSourceId)
        .append(tableName, that.tableName)
        .append(spatialOriginFieldName, that.spatialOriginFieldName)
        .append(originSrid, that.originSrid)
        .append(filter, that.filter)
        .append(externalPKColumn, that.externalPKColumn)
        .append(aliasMap, that.aliasMap)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same eight fields as equals, in the same order.
    return new HashCodeBuilder(31, 51)
        .append(serviceType)
        .append(dataSourceId)
        .append(tableName)
        .append(spatialOriginFieldName)
        .append(originSrid)
        .append(filter)
        .append(externalPKColumn)
        .append(aliasMap)
        .toHashCode();
  }
}

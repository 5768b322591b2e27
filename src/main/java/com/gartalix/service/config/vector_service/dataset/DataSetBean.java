/*
 * Holds one dataset's query settings: attribute filter, sort field and direction, spatial filter,
 * bounding box, SRID, row limit and id field, plus the id of the data service it reads from. It is
 * a plain mutable holder with no validation, and DataSetShell wraps it and resolves dataServiceId
 * to a live data service.
 */
package com.gartalix.service.config.vector_service.dataset;

/**
 * 数据集 公共内容
 *
 */
public class DataSetBean {
  protected String id;
  protected String filter = null;
  protected String sortFiled = null;
  protected String sort = null;
  protected String spatialFilter = null;
  /**
   * Key that DataSetShell looks up in the client's data service manager; a miss makes the
   * DataSetShell constructor throw.
   */
  protected String dataServiceId;
  protected String srid;
  protected String bbox;
  // 返回要素最大数量
  protected Integer rows;
  // 数据集要素id字段
  protected String idField = null;

  public DataSetBean() {
  }

  /**
   * Sets only the two identifiers; every query setting stays null until its own setter is called.
   */
  public DataSetBean(String id, String dataServiceId) {
    this.dataServiceId = dataServiceId;
    this.id = id;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  /**
   * Sets field and direction together; setSortFiled and the one-argument setSort change them
   * separately.
   */
  public void setSort(String sortFiled, String sort) {
    this.sortFiled = sortFiled;
    this.sort = sort;
  }

  public void setSpatialFilter(String spatialFilter) {
    this.spatialFilter = spatialFilter;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setSortFiled(String sortFiled) {
    this.sortFiled = sortFiled;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public void setDataServiceId(String dataServiceId) {
    this.dataServiceId = dataServiceId;
  }

  public String getId() {
    return id;
  }

  public String getFilter() {
    return filter;
  }

  public String getSortFiled() {
    return sortFiled;
  }

  public String getSort() {
    return sort;
  }

  public String getSpatialFilter() {
    return spatialFilter;
  }

  public String getDataServiceId() {
    return dataServiceId;
  }

  public String getSrid() {
    return srid;
  }

  public void setSrid(String srid) {
    this.srid = srid;
  }

  public String getBbox() {
    return bbox;
  }

  public void setBbox(String bbox) {
    this.bbox = bbox;
  }

  public Integer getRows() {
    return rows;
  }

  public void setRows(Integer rows) {
    this.rows = rows;
  }

  public String getIdField() {
    return idField;
  }

  public void setIdField(String idField) {
    this.idField = idField;
  }
}

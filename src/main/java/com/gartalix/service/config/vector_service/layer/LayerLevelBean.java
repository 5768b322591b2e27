/*
 * Configuration shared by every level of a layer: an SQL filter, a level-wide simplify tolerance
 * with optional per-filter SimplifyBean entries, line-cutting defaults, the level number, dataset
 * id and virtual flag. Values are mutable and unvalidated; addSQLFilter narrows the filter by
 * joining conditions with and, instead of replacing it.
 */
package com.gartalix.service.config.vector_service.layer;

/**
 * 每个层级的内容，一个图层分为 n 个层级，它的公共部分
 */
public class LayerLevelBean {

  /**
   * 过滤条件，SQL条件，SQL语法
   */
  protected String filterSQL = "";

  /**
   * 简化阀值
   */
  public Double getSimplifyForLayerLevel() {
    return simplifyForLayerLevel;
  }

  public void setSimplifyForLayerLevel(Double simplifyForLayerLevel) {
    this.simplifyForLayerLevel = simplifyForLayerLevel;
  }

  /**
   * 简化阀值
   */
  protected Double simplifyForLayerLevel = LayerLevelBean.DEFAULT_SIMPLIFY_VALUE;

  /**
   * 裁剪基线值
   */
  protected Integer lineCutBase = 400;

  /**
   * 裁剪的最小间隔像素值
   */
  protected Integer minCutPixel = 20;

  /**
   * 裁剪的最小间隔节点（点）数
   */
  protected Integer minCutPoint = 2;

  /**
   * 分层简化阀值参数 定义了层级内的不同阀值
   */
  protected SimplifyBean[] simplifyArr;

  /**
   * 图层级别
   */
  protected Integer level;

  /**
   * 数据集id
   */
  protected String dataSetId;

  /**
   * 是否为虚拟图层
   */
  protected Boolean virtual = false;

  /**
   * Initial value of simplifyForLayerLevel, so a level with no configured tolerance gets 0.
   */
  public static final Double DEFAULT_SIMPLIFY_VALUE = 0D;

  /**
   * 恒为假的过滤条件
   */
  public static final String NOT_CUT_FILTER = "1 = 2";

  protected Integer pointSimplifyblockSize;
  protected Integer pointSimplifyGridSize;

  /**
   * Starts as an empty string rather than null; setFilterSQL may still store null, which
   * addSQLFilter treats the same as empty.
   */
  public String getFilterSQL() {
    return filterSQL;
  }

  public void setFilterSQL(String filterSQL) {
    this.filterSQL = filterSQL;
  }

  public SimplifyBean[] getSimplifyArr() {
    return simplifyArr;
  }

  public void setSimplifyArr(SimplifyBean[] simplifyArr) {
    this.simplifyArr = simplifyArr;
  }

  public Integer getLevel() {
    return level;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  public String getDataSetId() {
    return dataSetId;
  }

  public void setDataSetId(String dataSetId) {
    this.dataSetId = dataSetId;
  }

  public Boolean getVirtual() {
    return virtual;
  }

  public Integer getLineCutBase() {
    return lineCutBase;
  }

  public void setLineCutBase(Integer lineCutBase) {
    this.lineCutBase = lineCutBase;
  }

  public Integer getMinCutPixel() {
    return minCutPixel;
  }

  public void setMinCutPixel(Integer minCutPixel) {
    this.minCutPixel = minCutPixel;
  }

  public Integer getMinCutPoint() {
    return minCutPoint;
  }

  public void setMinCutPoint(Integer minCutPoint) {
    this.minCutPoint = minCutPoint;
  }

  /**
   * An empty or null filter is replaced outright, so the first condition gets no parentheses; each
   * later one is wrapped and appended, so "a = 1" then "b = 2" gives "a = 1 and (b = 2)".
   */
  public void addSQLFilter(String sql) {
    if ("".equals(filterSQL) || filterSQL == null) {
      filterSQL = sql;
    } else {
      filterSQL = filterSQL + " and (" + sql + ")";
    }
  }
}

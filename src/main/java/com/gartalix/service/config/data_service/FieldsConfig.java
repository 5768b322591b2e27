/*
 * Holds one output field's position, alias, remarks, type name and id flag, all set through JSON.
 */
package com.gartalix.service.config.data_service;

/**
 * 数据服务的一个输出字段（按别名），id 表示它是否为要素 id 字段
 */
public class FieldsConfig {
  /**
   * Boxed, so a missing index stays null.
   */
  private Integer index;
  private String name;
  private String remarks;
  private boolean id;
  private String type;

  public Integer getIndex() {
    return index;
  }

  public void setIndex(Integer index) {
    this.index = index;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  /**
   * The boolean flag's getter is named getId, so its JSON property is id.
   */
  public boolean getId() {
    return id;
  }

  public void setId(boolean id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}

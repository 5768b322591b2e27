/*
 * Defines an outward field by its alias, remarks and value type. Both factory methods build the
 * same Field class, so a spatial field differs only in the interface it is seen through.
 */
package com.gartalix.resources.datatable;

import com.gartalix.resources.datatable.operate.IColumn;

/** 数据服务对外的一个字段：别名 + 表中的列 */
public interface IField {

  /** 字段的值类型 */
  enum FIELD_TYPE {
    STRING, INTEGER, LONG, DOUBLE, BOOLEAN, DATE, BINARY, GEOMETRY
  }

  String getFieldName();

  String getRemarks();

  FIELD_TYPE getType();

  /** column 可为 null（表中没有该列），此时注释和类型为 null */
  static IField createField(String alias, IColumn column) {
    return new Field(alias, column);
  }

  static ISpatialField createSpatialField(String alias, IColumn column) {
    return new Field(alias, column);
  }
}

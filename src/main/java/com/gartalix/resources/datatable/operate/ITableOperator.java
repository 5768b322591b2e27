/*
 * Exposes a table's metadata, namely its column map and key column, and builds ITable views over
 * chosen columns.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datatable.ITable;

import java.util.Map;

/** 表的元数据（列、主键）与按列构建 ITable */
public interface ITableOperator {
  String mark();

  /** 列名（数据库给出的原样）到列，按表中的列顺序 */
  Map<String, IColumn> getColumnMap();

  String getPKColumn();

  /** 只含给定列的表；不给列时为全部列 */
  ITable getTable(String... columns) throws Exception;
}

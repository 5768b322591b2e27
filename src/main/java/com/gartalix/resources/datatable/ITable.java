package com.gartalix.resources.datatable;

import com.gartalix.resources.datatable.operate.ITableOperator;

import java.util.List;
import java.util.Map;

/** 表（只含构建时指定的列）的数据访问 */
public interface ITable {
  ITableOperator getTableOperator();

  String mark();

  /** 重新读取表的元数据 */
  void reload() throws Exception;

  /**
   * 按列顺序返回行（列名为键，空间列为 WKT）。condition: 列上的 SQL 条件或 null；wkt: 与空间列相交的几何（空间列的 srid）或 null；
   * orderBy: ORDER BY 子句体或 null；start/limit: 分页，null 表示不限。值以参数传给 SQL
   */
  List<Map<String, Object>> query(String condition, String wkt, String orderBy, Integer start, Integer limit) throws Exception;

  /** 满足 condition 与 wkt（含义同 query）的行数 */
  long count(String condition, String wkt) throws Exception;
}

/*
 * Runs select and count queries over a fixed list of columns of one table, for PostgreSQL sources
 * only. Both queries build the same from/where text through where(), which adds an optional raw
 * condition and an optional WKT intersection test against a spatial column. They then bind the
 * collected parameters through prepare() on a connection borrowed from the source's pool. Column
 * metadata, the from text and the source all come from the owning DbTableOperator.
 */
package com.gartalix.resources.datasource.db;

import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/** 数据库表（指定的列）的查询；SQL 按 PostgreSQL/PostGIS 生成 */
class DbTable implements ITable {
  private final DbTableOperator operator;
  private final List<String> columns;

  DbTable(DbTableOperator operator, List<String> columns) {
    this.operator = operator;
    this.columns = columns;
  }

  @Override
  public ITableOperator getTableOperator() {
    return operator;
  }

  @Override
  public String mark() {
    return operator.mark();
  }

  @Override
  public void reload() throws Exception {
    operator.reload();
  }

  @Override
  public List<Map<String, Object>> query(String condition, String wkt, String orderBy, Integer start, Integer limit) throws Exception {
    StringBuilder sql = new StringBuilder("select ");
    for (int i = 0; i < columns.size(); i++) {
      String column = DbTableOperator.quote(columns.get(i));
      // Every listed column must be in the operator's column map; spatial columns are wrapped in
      // ST_AsText and aliased back to the quoted name, so rows carry WKT text under the same key.
      sql.append(i > 0 ? ", " : "").append(column(columns.get(i)).isSpatial() ? "ST_AsText(" + column + ") as " + column : column);
    }
    List<Object> params = new ArrayList<>();
    // where() adds the WKT parameter first, so the limit and offset added next follow it; params
    // must stay in the same order as the '?' marks in the SQL.
    sql.append(where(condition, wkt, params));
    if (StringUtils.isNotBlank(orderBy)) {
      // orderBy is SQL text appended as given.
      sql.append(" order by ").append(orderBy);
    }
    // Example: start 20, limit 10 and a wkt give "... limit ? offset ?" with params [wkt, 10, 20];
    // a null start or limit leaves out that clause.
    if (limit != null) {
      sql.append(" limit ?");
      params.add(limit);
    }
    if (start != null) {
      sql.append(" offset ?");
      params.add(start);
    }
    List<Map<String, Object>> rows = new ArrayList<>();
    try (Connection connection = operator.db().connection().getConnection();
        PreparedStatement ps = prepare(connection, sql.toString(), params); ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
          // Values are keyed by the requested column names in select order; requested column i is
          // read from result index i+1.
          row.put(columns.get(i), rs.getObject(i + 1));
        }
        rows.add(row);
      }
    }
    return rows;
  }

  @Override
  public long count(String condition, String wkt) throws Exception {
    List<Object> params = new ArrayList<>();
    String sql = "select count(*)" + where(condition, wkt, params);
    try (Connection connection = operator.db().connection().getConnection();
        PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
      // count(*) always returns exactly one row, so the result of next() is not checked.
      rs.next();
      return rs.getLong(1);
    }
  }

  private IColumn column(String name) {
    return operator.getColumnMap().get(name);
  }

  /** from 与 where 子句；wkt 与表的空间列（优先取本表的列）求交 */
  private String where(String condition, String wkt, List<Object> params) {
    // Any other source type throws here, before a connection is taken, so query and count fail the
    // same way.
    if (operator.db().getDataSourceType() != DATA_SOURCE_TYPE.postgreSQL) {
      throw new UnsupportedOperationException(operator.db().getDataSourceType() + " 类型的数据源暂不支持查询");
    }
    List<String> where = new ArrayList<>();
    if (StringUtils.isNotBlank(condition)) {
      where.add("(" + condition + ")");
    }
    if (StringUtils.isNotBlank(wkt)) {
      // Prefers the first spatial column among the selected ones, then any spatial column of the
      // table, and throws if the table has none; the column's SRID is passed to ST_GeomFromText so
      // the WKT is read in that reference system.
      IColumn spatial = columns.stream().map(this::column).filter(IColumn::isSpatial).findFirst()
          .orElseGet(() -> operator.getColumnMap().values().stream().filter(IColumn::isSpatial).findFirst()
              .orElseThrow(() -> new RuntimeException(mark() + "没有空间字段")));
      where.add("ST_Intersects(" + DbTableOperator.quote(spatial.getName()) + ", ST_GeomFromText(?, " + spatial.getSrid() + "))");
      params.add(wkt);
    }
    // Conditions are joined with and, e.g. condition a>1 plus a wkt give " where (a>1) and
    // ST_Intersects(...)"; with neither, no where clause is added.
    return " from " + operator.from() + (where.isEmpty() ? "" : " where " + String.join(" and ", where));
  }

  private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws Exception {
    // When show-SQL is on, logs the SQL text and its parameter list at INFO.
    if (Log4jUtil.isShowSql()) {
      LoggerFactory.getLogger(DbTable.class).info("{} {}", sql, params);
    }
    PreparedStatement ps = connection.prepareStatement(sql);
    for (int i = 0; i < params.size(); i++) {
      // JDBC parameter indexes start at 1, so list element i binds to index i+1.
      ps.setObject(i + 1, params.get(i));
    }
    return ps;
  }
}

/*
 * Reads a database table's columns and primary key through JDBC metadata and builds tables limited
 * to chosen columns. The constructor splits the name into schema and table and then calls reload.
 * reload uses one pooled connection: for PostgreSQL it first collects geometry types and srids
 * from geometry_columns, then lists the columns and the primary key. quote and from build the
 * double-quoted table reference used in isUnique's SQL. getTable resolves the requested names
 * against the column map that reload fills.
 */
package com.gartalix.resources.datasource.db;

import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datatable.IField.FIELD_TYPE;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.spatial.Constants.GEO_TYPE;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 数据库表的元数据：列与主键取自 JDBC DatabaseMetaData，PostgreSQL 的空间列（几何类型、srid）取自 PostGIS 的 geometry_columns
 */
class DbTableOperator extends AbstractTableOperator {
  /** 表名可带模式：schema.table */
  final String schema;
  final String table;

  /**
   * Splits at the first dot: "public.roads" gives schema "public" and table "roads". For "roads"
   * indexOf returns -1, so schema stays null and substring(0) keeps the whole name. reload runs
   * only after both fields are set, and a failing reload makes construction fail.
   */
  DbTableOperator(DbDataSource dataSource, String tableName) throws Exception {
    super(dataSource, tableName);
    int dot = tableName.indexOf('.');
    this.schema = dot < 0 ? null : tableName.substring(0, dot);
    this.table = tableName.substring(dot + 1);
    reload();
  }

  DbDataSource db() {
    return (DbDataSource) dataSource;
  }

  /** 带引号的表名 */
  String from() {
    return (schema == null ? "" : quote(schema) + ".") + quote(table);
  }

  /**
   * Wraps the name in double quotes and doubles any embedded quote, so my"tab becomes "my""tab".
   * The built SQL then reads it as a single identifier.
   */
  static String quote(String identifier) {
    return '"' + identifier.replace("\"", "\"\"") + '"';
  }

  @Override
  public void reload() throws Exception {
    // One connection from the data source's pool serves every metadata read here and is released
    // when the block ends.
    try (Connection connection = db().connection().getConnection()) {
      DatabaseMetaData meta = connection.getMetaData();
      // Without an explicit schema, the connection's current schema is used for the PostGIS lookup
      // and for both metadata calls.
      String schemaName = schema != null ? schema : connection.getSchema();
      Map<String, Object[]> spatial = new HashMap<>();
      // Only PostgreSQL sources are asked for geometry_columns. For other sources the spatial map
      // stays empty, so every column gets a plain type.
      if (db().getDataSourceType() == DATA_SOURCE_TYPE.postgreSQL) {
        try (PreparedStatement ps = connection.prepareStatement(
            "select f_geometry_column, type, srid from geometry_columns where f_table_schema = ? and f_table_name = ?")) {
          ps.setString(1, schemaName);
          ps.setString(2, table);
          try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
              // The map is keyed by column name, and each value holds the geometry type and the
              // srid.
              spatial.put(rs.getString(1), new Object[] {geoType(rs.getString(2)), rs.getInt(3)});
            }
          }
        }
      }
      // getColumns reads schema and table as LIKE patterns. The escape string itself is doubled
      // first, then _ and % are escaped. Escaping the escape last would double the escapes just
      // added. With escape \ the name my_tab becomes my\_tab, which matches only that literal
      // name.
      String esc = meta.getSearchStringEscape();
      java.util.function.UnaryOperator<String> pattern = s -> s == null ? null
          : s.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
      Map<String, IColumn> columns = new LinkedHashMap<>();
      try (ResultSet rs = meta.getColumns(null, pattern.apply(schemaName), pattern.apply(table), null)) {
        while (rs.next()) {
          String name = rs.getString("COLUMN_NAME");
          Object[] geo = spatial.get(name);
          // A column listed in geometry_columns becomes GEOMETRY with its geometry type and srid.
          // Other columns get a type from their SQL type code, a null geometry type and srid 0, so
          // isSpatial is false for them.
          columns.put(name, geo == null ? new Column(name, fieldType(rs.getInt("DATA_TYPE")), rs.getString("REMARKS"), null, 0)
              : new Column(name, FIELD_TYPE.GEOMETRY, rs.getString("REMARKS"), (GEO_TYPE) geo[0], (Integer) geo[1]));
        }
      }
      // No columns means the table was not found or has no fields. Throwing here leaves the
      // earlier column map and key in place.
      if (columns.isEmpty()) {
        throw new RuntimeException(String.format("%s: 表不存在或没有字段", mark()));
      }
      List<String> pk = new ArrayList<>();
      // getPrimaryKeys takes exact names rather than patterns, so the unescaped schema and table
      // are passed.
      try (ResultSet rs = meta.getPrimaryKeys(null, schemaName, table)) {
        while (rs.next()) {
          pk.add(rs.getString("COLUMN_NAME"));
        }
      }
      // The new map replaces the old one whole, so readers of the volatile field see either the
      // previous set or the complete new one.
      this.columnMap = columns;
      // A composite key of two or more columns, or no key at all, leaves pkColumn null; createPK
      // can then supply a virtual key.
      this.pkColumn = pk.size() == 1 ? pk.get(0) : null;
    }
  }

  @Override
  protected boolean isUnique(String column) throws Exception {
    // count(distinct) skips nulls, so the difference is zero only when no value repeats and none
    // is null. Values 1, 2, 2, 3, null give 5 - 3 = 2, so that column is not unique.
    try (Connection connection = db().connection().getConnection(); Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery("select count(*) - count(distinct " + quote(column) + ") from " + from())) {
      rs.next();
      return rs.getLong(1) == 0;
    }
  }

  @Override
  public ITable getTable(String... columns) throws Exception {
    LinkedHashSet<String> names = new LinkedHashSet<>();
    // Passing no arguments selects every column in table order.
    for (String column : columns.length == 0 ? columnMap.keySet().toArray(new String[0]) : columns) {
      // An exact name wins; otherwise the upper-case form is tried, so "name" resolves to a stored
      // "NAME".
      String name = columnMap.containsKey(column) ? column : column.toUpperCase();
      if (!columnMap.containsKey(name)) {
        throw new Exception(String.format("%s中没有找到字段%s", mark(), column));
      }
      // The linked set drops repeats and keeps first-seen order, so a, b, a yields a, b; "name"
      // and "NAME" collapse into one entry when both resolve to the same column.
      names.add(name);
    }
    return new DbTable(this, new ArrayList<>(names));
  }

  /**
   * valueOf needs the upper-cased constant name. An unknown name throws IllegalArgumentException
   * and a null type throws NullPointerException; both are caught and mapped to GEOMETRY.
   */
  private static GEO_TYPE geoType(String type) {
    try {
      return GEO_TYPE.valueOf(type.toUpperCase());
    } catch (RuntimeException e) {
      return GEO_TYPE.GEOMETRY;
    }
  }

  /**
   * NUMERIC and DECIMAL fold into DOUBLE, and all listed date and time codes fold into DATE. Every
   * code not listed, such as VARCHAR, falls to STRING.
   */
  private static FIELD_TYPE fieldType(int sqlType) {
    switch (sqlType) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
        return FIELD_TYPE.INTEGER;
      case Types.BIGINT:
        return FIELD_TYPE.LONG;
      case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return FIELD_TYPE.DOUBLE;
      case Types.BIT: case Types.BOOLEAN:
        return FIELD_TYPE.BOOLEAN;
      case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
        return FIELD_TYPE.DATE;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
        return FIELD_TYPE.BINARY;
      default:
        return FIELD_TYPE.STRING;
    }
  }

  /**
   * IColumn view of one metadata row; isSpatial depends only on whether a geometry type was set.
   */
  private record Column(String name, FIELD_TYPE type, String remarks, GEO_TYPE geoType, int srid) implements IColumn {
    public String getName() {
      return name;
    }

    public FIELD_TYPE getType() {
      return type;
    }

    public String getRemarks() {
      return remarks;
    }

    public boolean isSpatial() {
      return geoType != null;
    }

    public GEO_TYPE getGeoType() {
      return geoType;
    }

    public int getSrid() {
      return srid;
    }
  }
}

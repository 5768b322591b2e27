/*
 * JDBC data source for the SQL database kinds, bound from JSON by fastjson through its setters.
 * Its pool is obtained from JDBCPoolManager using this object, and resetConnection and destory
 * both ask the manager to close it. Table operators are fetched through TableOperatorManager for
 * this source and table name.
 */
package com.gartalix.resources.datasource.db;

import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableOperatorManager;

import java.sql.Connection;
import java.util.Objects;

import javax.sql.DataSource;

/** JDBC 数据源（oracle、postgreSQL、mysql），连接由 JDBCPoolManager 的 Druid 连接池提供 */
public class DbDataSource implements IDataSource {
  private String id;
  private String url;
  private String user;
  private String password;
  private DATA_SOURCE_TYPE dataSourceType;
  private String version;

  public DbDataSource() {
  }

  public DbDataSource(String id, String url, String user, String password, DATA_SOURCE_TYPE dataSourceType) {
    this.id = id;
    this.url = url;
    this.user = user;
    this.password = password;
    this.dataSourceType = dataSourceType;
  }

  @Override
  public String mark() {
    return user + "_" + String.valueOf(url).replaceAll("[^\\w.-]+", "_");
  }

  @Override
  public DataSource connection() {
    return JDBCPoolManager.getPool(this);
  }

  @Override
  public void resetConnection() {
    JDBCPoolManager.close(this);
  }

  @Override
  public void destory() {
    JDBCPoolManager.close(this);
  }

  @Override
  public void testConnection() throws Exception {
    // Borrows one connection, reads its metadata, and returns it to the pool through
    // try-with-resources; any failure to connect propagates to the caller.
    try (Connection connection = connection().getConnection()) {
      connection.getMetaData();
    }
  }

  @Override
  public ITableOperator getTableOperator(String tableName) throws Exception {
    // The supplier builds a new DbTableOperator for this source and table when
    // TableOperatorManager calls it.
    return TableOperatorManager.getInstance().get(this, tableName, () -> new DbTableOperator(this, tableName));
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DbDataSource)) {
      return false;
    }
    DbDataSource that = (DbDataSource) o;
    // id and version are left out, so sources with the same url, user, password and type compare
    // equal and have equal hash codes.
    return Objects.equals(url, that.url) && Objects.equals(user, that.user)
        && Objects.equals(password, that.password) && dataSourceType == that.dataSourceType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(url, user, password, dataSourceType);
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public DATA_SOURCE_TYPE getDataSourceType() {
    return dataSourceType;
  }

  public void setDataSourceType(DATA_SOURCE_TYPE dataSourceType) {
    this.dataSourceType = dataSourceType;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public void setVersion(String version) {
    this.version = version;
  }
}

/*
 * Holds the table metadata that operators share. Subclasses fill columnMap and pkColumn in reload.
 * createPK checks a column in a background task before keeping it as a virtual key, and
 * getPKColumn prefers that virtual key over the database one. mark names the table as the source's
 * mark, a dot, then the table name.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datasource.IDataSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * 表操作器的公共部分：元数据由子类的 reload 读取；没有可用主键的表可在配置的列上建虚拟主键
 */
public abstract class AbstractTableOperator implements ITableOperator {
  protected final IDataSource dataSource;
  protected final String tableName;
  /**
   * Empty until reload runs. The fields are volatile so that values written by reload or by the
   * createPK task are seen by other threads.
   */
  protected volatile Map<String, IColumn> columnMap = new LinkedHashMap<>();
  protected volatile String pkColumn;
  protected volatile String externalPKColumn;
  private volatile String virtualPKColumn;

  protected AbstractTableOperator(IDataSource dataSource, String tableName) {
    this.dataSource = dataSource;
    this.tableName = tableName;
  }

  /** 从数据库读取列和主键 */
  public abstract void reload() throws Exception;

  /** 列的值非空且唯一 */
  protected abstract boolean isUnique(String column) throws Exception;

  public void setExternalPKColumn(String externalPKColumn) {
    this.externalPKColumn = externalPKColumn;
  }

  /** 在 column 上建虚拟主键；列不存在或值不唯一时 Future 以 RuntimeException 失败 */
  public Future<?> createPK(String column) {
    // Runs on the common fork-join pool; a failure surfaces when get on the returned Future throws
    // ExecutionException.
    return CompletableFuture.runAsync(() -> {
      IColumn c = columnMap.get(column);
      if (c == null) {
        // Falls back to the upper-case name, as getTable does, so the stored spelling is what gets
        // checked and kept.
        c = columnMap.get(column.toUpperCase());
      }
      if (c == null) {
        throw new RuntimeException(String.format("%s中没有找到字段%s", mark(), column));
      }
      boolean unique;
      try {
        unique = isUnique(c.getName());
      } catch (Exception e) {
        // The Runnable cannot throw checked exceptions, so a failure of the check is wrapped.
        throw new RuntimeException(e);
      }
      if (!unique) {
        throw new RuntimeException(String.format("%s的字段%s的值不唯一或为空，不能作为主键", mark(), column));
      }
      // Set only after the check passes, so a failed check leaves any earlier virtual key in
      // place.
      virtualPKColumn = c.getName();
    });
  }

  @Override
  public String getPKColumn() {
    return virtualPKColumn != null ? virtualPKColumn : pkColumn;
  }

  @Override
  public Map<String, IColumn> getColumnMap() {
    return columnMap;
  }

  @Override
  public String mark() {
    return dataSource.mark() + "." + tableName;
  }
}

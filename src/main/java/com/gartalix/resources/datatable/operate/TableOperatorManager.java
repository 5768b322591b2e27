/*
 * One shared cache maps each data source and table to its operator. get calls the supplied creator
 * on a miss, or when the cached operator's data source is not equal to the given one. It stores
 * the new operator under the same key.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datasource.IDataSource;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** 表操作器的缓存，按数据源与表名；数据源的连接参数变了就重建 */
public class TableOperatorManager {
  private static final TableOperatorManager INSTANCE = new TableOperatorManager();
  private final Map<String, AbstractTableOperator> operators = new ConcurrentHashMap<>();

  public static TableOperatorManager getInstance() {
    return INSTANCE;
  }

  public synchronized AbstractTableOperator get(IDataSource dataSource, String tableName,
      Callable<AbstractTableOperator> creator) throws Exception {
    String key = key(dataSource, tableName);
    AbstractTableOperator operator = operators.get(key);
    // get is synchronized, so two callers cannot both build and store an operator for the same
    // key.
    if (operator == null || !operator.dataSource.equals(dataSource)) {
      operator = creator.call();
      operators.put(key, operator);
    }
    return operator;
  }

  public ITableOperator remove(IDataSource dataSource, String tableName) {
    return operators.remove(key(dataSource, tableName));
  }

  private static String key(IDataSource dataSource, String tableName) {
    return dataSource.getId() + "@" + dataSource.mark() + "." + tableName;
  }
}

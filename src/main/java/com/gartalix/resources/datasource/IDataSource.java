/*
 * Abstraction over one set of connection parameters, implemented by a JDBC source and a MongoDB
 * source. Callers get a pooled connection, test it, and reach tables through getTableOperator; the
 * default getTable methods wrap that operator, and one of them first adds a virtual primary key.
 * fromJSON reads dataSourceType from JSON text and binds the whole object to the matching class.
 */
package com.gartalix.resources.datasource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.ITableOperator;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

/**
 * 一个数据源（一组连接参数）。实现类是 fastjson bean，equals 按连接参数比较
 */
public interface IDataSource {
  /** 连接的稳定标识，不含 '/' */
  String mark();

  Object getId();

  DATA_SOURCE_TYPE getDataSourceType();

  /** 连接池：数据库为 javax.sql.DataSource，mongodb 为 MongoDatabase */
  Object connection() throws Exception;

  void resetConnection();

  void destory();

  void testConnection() throws Exception;

  ITableOperator getTableOperator(String tableName) throws Exception;

  String getVersion();

  void setVersion(String version);

  /** 表的全部列 */
  default ITable getTable(String tableName) throws Exception {
    return getTableOperator(tableName).getTable();
  }

  /** 表的全部列，在 externalPKColumn 上建虚拟主键（失败时只记录警告） */
  default ITable getTable(String tableName, String externalPKColumn) throws Exception {
    // The operator must extend AbstractTableOperator or a ClassCastException follows; a MongoDB
    // source throws NotSupport from getTableOperator before the cast is reached.
    AbstractTableOperator operator = (AbstractTableOperator) getTableOperator(tableName);
    // The column is recorded on the operator before the key is built, and it stays recorded even
    // if building fails.
    operator.setExternalPKColumn(externalPKColumn);
    try {
      // Blocks until the asynchronous key creation finishes; only ExecutionException is caught, so
      // an interruption still propagates to the caller.
      operator.createPK(externalPKColumn).get();
    } catch (ExecutionException e) {
      LoggerFactory.getLogger(IDataSource.class).warn("为表 {} 创建虚拟主键失败 - {}", operator.mark(), e.getCause().getMessage());
    }
    return operator.getTable();
  }

  /** 按 dataSourceType 构建对应的数据源，未知的键忽略 */
  static IDataSource fromJSON(String json) {
    JSONObject object = JSON.parseObject(json);
    // A missing dataSourceType yields null, which falls through to DbDataSource, as do oracle,
    // postgreSQL and mysql.
    DATA_SOURCE_TYPE type = object.getObject("dataSourceType", DATA_SOURCE_TYPE.class);
    return object.toJavaObject(type == DATA_SOURCE_TYPE.mongodb ? MongodbDataSource.class : DbDataSource.class);
  }
}

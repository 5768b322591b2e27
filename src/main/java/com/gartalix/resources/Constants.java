/*
 * Holds the enum of data-source kinds; IDataSource.fromJSON picks MongodbDataSource for mongodb
 * and DbDataSource for every other value.
 */
package com.gartalix.resources;

public class Constants {
  /** 数据源类型 */
  public static enum DATA_SOURCE_TYPE {
    oracle, postgreSQL, mysql, mongodb
  }
}

/*
 * Parses a MongoDB connection string with the driver's ConnectionString, which fails in the
 * constructor on a malformed string. Only the database name is exposed.
 */
package com.gartalix.resources.utils;

import com.mongodb.ConnectionString;

/** mongodb 连接串 */
public class MongoClientURI {
  private final ConnectionString connectionString;

  public MongoClientURI(String uri) {
    this.connectionString = new ConnectionString(uri);
  }

  /** 连接串路径中的数据库名，没有时为 null */
  public String getDatabase() {
    return connectionString.getDatabase();
  }
}

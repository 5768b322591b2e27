/*
 * Keeps one Druid connection pool per database data source in a static map. The key is the
 * source's id, or its mark when the id is null. getPool and close are synchronized, so a lookup, a
 * replacement and a removal for the same key never interleave.
 */
package com.gartalix.resources.datasource.db;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** 每个数据库数据源一个 Druid 连接池 */
public class JDBCPoolManager {
  private static final Map<String, DruidDataSource> POOLS = new ConcurrentHashMap<>();

  /** 数据源的连接池；连接参数变了就换新池 */
  static synchronized DruidDataSource getPool(DbDataSource ds) {
    String key = key(ds);
    DruidDataSource pool = POOLS.get(key);
    // A cached pool is reused only while it is open and was built with the same URL, user and
    // password. Any change closes the old pool and stores a new one under the same key.
    if (pool != null && !pool.isClosed() && Objects.equals(pool.getUrl(), ds.getUrl())
        && Objects.equals(pool.getUsername(), ds.getUser()) && Objects.equals(pool.getPassword(), ds.getPassword())) {
      return pool;
    }
    if (pool != null) {
      pool.close();
    }
    pool = new DruidDataSource();
    pool.setName(key);
    pool.setUrl(ds.getUrl());
    pool.setUsername(ds.getUser());
    pool.setPassword(ds.getPassword());
    // Caps the wait for a connection at 10000 ms.
    pool.setMaxWait(10000);
    pool.setFailFast(true);
    POOLS.put(key, pool);
    return pool;
  }

  static synchronized void close(DbDataSource ds) {
    DruidDataSource pool = POOLS.remove(key(ds));
    if (pool != null) {
      pool.close();
    }
  }

  private static String key(DbDataSource ds) {
    return ds.getId() != null ? ds.getId() : ds.mark();
  }

  /** 各连接池的统计 */
  public static Object getDruidpoolMetrics() {
    // Returns one stat-data entry for each pool currently in the map.
    return POOLS.values().stream().map(DruidDataSource::getStatData).collect(Collectors.toList());
  }
}

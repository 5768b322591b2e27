/*
 * Keeps one MongoClient per distinct connection string for the whole process, and attaches a
 * listener to each client's connection pool that tracks pool size, checked-out connections, total
 * creations and failed checkouts. aquireMongoClient builds a client the first time its URI is
 * requested and registers the metrics under the same key. getMgpoolMetrics turns every metrics
 * object into an ordered map for reporting. No code here removes or closes a client.
 */
package com.gartalix.resources;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.event.ConnectionCheckOutFailedEvent;
import com.mongodb.event.ConnectionCheckedInEvent;
import com.mongodb.event.ConnectionCheckedOutEvent;
import com.mongodb.event.ConnectionClosedEvent;
import com.mongodb.event.ConnectionCreatedEvent;
import com.mongodb.event.ConnectionPoolCreatedEvent;
import com.mongodb.event.ConnectionPoolListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/** 每个连接串共用一个 MongoClient，并记录其连接池的统计 */
public class MongodbDataSourceManager {
  /**
   * Keyed by the exact URI text, so two strings that differ only in host order or encoding get
   * separate clients and pools.
   */
  private static final Map<String, MongoClient> CLIENTS = new ConcurrentHashMap<>();
  private static final Map<String, PoolMetrics> METRICS = new ConcurrentHashMap<>();

  public static MongoClient aquireMongoClient(String uri) {
    // computeIfAbsent runs the factory at most once per key, so concurrent first calls share one
    // client; the listener is attached in the settings before the client is created, so it
    // receives the pool's first events.
    return CLIENTS.computeIfAbsent(uri, u -> {
      ConnectionString connectionString = new ConnectionString(u);
      // The name is the host list plus the database, e.g. [h1:27017]/gis; a URI without a database
      // gives [h1:27017]/null, and URIs that differ only in credentials share a name.
      PoolMetrics metrics = new PoolMetrics(connectionString.getHosts() + "/" + connectionString.getDatabase());
      METRICS.put(u, metrics);
      return MongoClients.create(MongoClientSettings.builder().applyConnectionString(connectionString)
          .applyToConnectionPoolSettings(b -> b.addConnectionPoolListener(metrics)).build());
    });
  }

  /** 各 MongoClient 连接池的统计 */
  public static Object getMgpoolMetrics() {
    // Returns a new list holding one map per client, in no guaranteed order.
    return METRICS.values().stream().map(PoolMetrics::toMap).collect(Collectors.toList());
  }

  private static class PoolMetrics implements ConnectionPoolListener {
    private final String name;
    /**
     * Set by the pool-created event and read by toMap on other threads, hence volatile; it reads 0
     * until that event arrives.
     */
    private volatile int maxSize;
    /**
     * Open connections: incremented on creation, decremented on close.
     */
    private final AtomicInteger size = new AtomicInteger();
    /**
     * Connections currently lent out: up on checkout, down on check-in.
     */
    private final AtomicInteger checkedOut = new AtomicInteger();
    /**
     * created and checkOutFailed are cumulative and never decrease.
     */
    private final AtomicLong created = new AtomicLong();
    private final AtomicLong checkOutFailed = new AtomicLong();

    PoolMetrics(String name) {
      this.name = name;
    }

    @Override
    public void connectionPoolCreated(ConnectionPoolCreatedEvent event) {
      maxSize = event.getSettings().getMaxSize();
    }

    @Override
    public void connectionCreated(ConnectionCreatedEvent event) {
      size.incrementAndGet();
      created.incrementAndGet();
    }

    @Override
    public void connectionClosed(ConnectionClosedEvent event) {
      size.decrementAndGet();
    }

    @Override
    public void connectionCheckedOut(ConnectionCheckedOutEvent event) {
      checkedOut.incrementAndGet();
    }

    @Override
    public void connectionCheckedIn(ConnectionCheckedInEvent event) {
      checkedOut.decrementAndGet();
    }

    @Override
    public void connectionCheckOutFailed(ConnectionCheckOutFailedEvent event) {
      checkOutFailed.incrementAndGet();
    }

    /**
     * The counters are read one at a time, so under load the values may not agree with each other,
     * e.g. checkedOut can briefly exceed size.
     */
    Map<String, Object> toMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("name", name);
      map.put("maxSize", maxSize);
      map.put("size", size.get());
      map.put("checkedOut", checkedOut.get());
      map.put("created", created.get());
      map.put("checkOutFailed", checkOutFailed.get());
      return map;
    }
  }
}

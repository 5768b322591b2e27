/*
 * Starts each test host lazily on first request and caches its address in a static field; the
 * getters are synchronized, so tests in one JVM share a single instance. client and debugClient
 * build on zk, mongoUri and mapserverUrl, so asking for a Client starts all three hosts.
 * PostgreSQL settings are read from the environment on every call, and swapInstance replaces
 * Client's static singleton by reflection.
 */
package com.gartalix;

import com.gartalix.commons.conf.BaseConfig;
import com.gartalix.service.client.Client;
import com.gartalix.stubs.MapServerStandIn;
import com.gartalix.stubs.MongoStandIn;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;

/**
 * The hosts of a test JVM, each started once on 127.0.0.1: ZooKeeper (curator TestingServer, with
 * the kernel version already written, as in a set-up environment), the Mongo and map-server
 * stand-ins, the local PostgreSQL/PostGIS, and the Clients built on them.
 */
public final class TestHosts {
  private static String zk, mongoUri, mapserverUrl;
  private static Client client, debugClient;

  public static synchronized String zk() {
    if (zk == null) {
      try {
        // Passing true starts the server at once on a free port, and it keeps running for the rest
        // of the JVM.
        TestingServer server = new TestingServer(true);
        // This Curator client only writes the marker node and is closed by try-with-resources;
        // RetryOneTime retries once after 100 ms.
        try (CuratorFramework c = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
          c.start();
          // Parent nodes under Client.ROOT are created as needed, and the node holds
          // BaseConfig.VERSION as bytes.
          c.create().creatingParentsIfNeeded().forPath(Client.ROOT + "/vtile_cluster", BaseConfig.VERSION.getBytes());
        }
        zk = server.getConnectString();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return zk;
  }

  public static synchronized String mongoUri() {
    if (mongoUri == null) {
      // Port 0 lets start pick a port, and the port it returns goes into the URI.
      mongoUri = "mongodb://127.0.0.1:" + MongoStandIn.start(0) + "/vtile_test";
    }
    return mongoUri;
  }

  public static synchronized String mapserverUrl() {
    if (mapserverUrl == null) {
      try {
        mapserverUrl = "http://127.0.0.1:" + MapServerStandIn.start(0) + "/mapserver";
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return mapserverUrl;
  }

  public static String pgUrl() {
    // Each setting can be overridden by an environment variable, and the default applies when that
    // variable is unset.
    return System.getenv().getOrDefault("PGTEST_URL", "jdbc:postgresql://127.0.0.1:5432/vtile_test");
  }

  public static String pgUser() {
    return System.getenv().getOrDefault("PGTEST_USER", "vtile");
  }

  public static String pgPassword() {
    return System.getenv().getOrDefault("PGTEST_PASSWORD", "vtile");
  }

  public static Connection pg() throws Exception {
    // Opens a new connection on every call, which the caller must close.
    return DriverManager.getConnection(pgUrl(), pgUser(), pgPassword());
  }

  public static synchronized Client client() throws Exception {
    if (client == null) {
      client = new Client(mongoUri(), zk(), mapserverUrl());
    }
    return client;
  }

  /** Makes next the instance that Client.getInstance() returns and gives back the one it replaces. */
  public static Client swapInstance(Client next) throws Exception {
    // Reads and writes the private static field named client; this swap is not synchronized with
    // the getters here.
    Field singleton = Client.class.getDeclaredField("client");
    singleton.setAccessible(true);
    Client previous = (Client) singleton.get(null);
    singleton.set(null, next);
    return previous;
  }

  public static synchronized Client debugClient() throws Exception {
    if (debugClient == null) {
      // The extra true argument builds a second Client, separate from the one client() returns, on
      // the same hosts.
      debugClient = new Client(mongoUri(), zk(), mapserverUrl(), true);
    }
    return debugClient;
  }
}

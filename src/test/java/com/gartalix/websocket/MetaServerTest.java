/*
 * Two startup tests. The first passes hosts through the mogoBuziDB, zkUrl and mapserverUrl system
 * properties and runs MetaServer.main on a daemon thread. It polls up to 600 times at 200 ms for a
 * WebSocket on port 3000, then queries profiling. The second seeds an in-process ZooKeeper with
 * the version "0.0.1" and starts a Client against it. It waits until that start is sleeping in
 * checkConsistency, interrupts it, and expects the node to hold BaseConfig.VERSION afterwards. The
 * previous Client instance is restored in finally.
 */
package com.gartalix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalix.TestHosts;
import com.gartalix.commons.conf.BaseConfig;
import com.gartalix.service.MetaServer;
import com.gartalix.service.client.Client;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;

/** MetaServer starts on the hosts named by its system properties and answers on port 3000. */
class MetaServerTest {

  @Test
  void startsAndAnswersOnItsWebSocket() throws Exception {
    System.setProperty("mogoBuziDB", TestHosts.mongoUri());
    System.setProperty("zkUrl", TestHosts.zk());
    System.setProperty("mapserverUrl", TestHosts.mapserverUrl());
    // A daemon thread, so a server that never returns does not keep the JVM alive.
    Thread server = new Thread(() -> MetaServer.main(new String[0]));
    server.setDaemon(true);
    server.start();
    Ws ws = null;
    for (int i = 0; ws == null && i < 600; i++) {
      // Fails fast if main ends, rather than polling the full two minutes.
      assertTrue(server.isAlive(), "MetaServer.main returned");
      try {
        ws = Ws.connect(3000);
      } catch (Exception e) {
        Thread.sleep(200);
      }
    }
    assertNotNull(ws, "nothing answers on port 3000");
    // A freshly started server reports zero requests for any name.
    assertEquals(0, ws.call("getRealtimeProfilingData", "any").getJSONObject("result").getIntValue("requestCount"));
  }

  @Test
  void aStartOnAnotherStoredVersionWritesItsOwn() throws Exception {
    String key = Client.ROOT + "/vtile_cluster";
    TestingServer zk = new TestingServer(true);
    // Kept so that finally can put it back, whatever the new Client below does to the shared
    // instance.
    Client before = Client.getInstance();
    try (CuratorFramework c = CuratorFrameworkFactory.newClient(zk.getConnectString(), new RetryOneTime(100))) {
      c.start();
      c.create().creatingParentsIfNeeded().forPath(key, "0.0.1".getBytes());
      Thread start = new Thread(() -> {
        try {
          // The constructor runs the startup, including the version check against the seeded node.
          new Client(TestHosts.mongoUri(), zk.getConnectString(), TestHosts.mapserverUrl());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      start.start();
      // the start waits a minute for the operator after the version warning: cut that wait short
      for (int i = 0; i < 600 && !sleepsIn(start, "checkConsistency"); i++) {
        Thread.sleep(100);
      }
      assertTrue(sleepsIn(start, "checkConsistency"), "the start did not wait after the version warning");
      // The interrupt ends the sleep early. The test expects the start to go on and overwrite the
      // stored version.
      start.interrupt();
      start.join(60000);
      assertEquals(BaseConfig.VERSION, new String(c.getData().forPath(key)));
    } finally {
      TestHosts.swapInstance(before);
    }
  }

  /**
   * True when the top frame is sleep and the frame below it belongs to the named method, as when
   * checkConsistency calls Thread.sleep directly.
   */
  private static boolean sleepsIn(Thread thread, String method) {
    StackTraceElement[] frames = thread.getStackTrace();
    return frames.length > 1 && "sleep".equals(frames[0].getMethodName()) && method.equals(frames[1].getMethodName());
  }
}

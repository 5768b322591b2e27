package com.gartalix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalix.TestHosts;
import com.gartalix.service.MetaServer;
import org.junit.jupiter.api.Test;

/** MetaServer starts on the hosts named by its system properties and answers on port 3000. */
class MetaServerTest {

  @Test
  void startsAndAnswersOnItsWebSocket() throws Exception {
    System.setProperty("mogoBuziDB", TestHosts.mongoUri());
    System.setProperty("zkUrl", TestHosts.zk());
    System.setProperty("mapserverUrl", TestHosts.mapserverUrl());
    Thread server = new Thread(() -> MetaServer.main(new String[0]));
    server.setDaemon(true);
    server.start();
    Ws ws = null;
    for (int i = 0; ws == null && i < 600; i++) {
      assertTrue(server.isAlive(), "MetaServer.main returned");
      try {
        ws = Ws.connect(3000);
      } catch (Exception e) {
        Thread.sleep(200);
      }
    }
    assertNotNull(ws, "nothing answers on port 3000");
    assertEquals(0, ws.call("getRealtimeProfilingData", "any").getJSONObject("result").getIntValue("requestCount"));
  }
}

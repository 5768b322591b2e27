/*
 * A client on java.net.http's WebSocket, acting as its own listener. It joins text fragments into
 * whole messages and parses each one with key order kept. Messages with an "event" key go to the
 * events queue and all others to replies. Request ids count up from 1 on each connection, and call
 * takes the next reply and checks its id, so it expects no other reply to be pending.
 */
package com.gartalix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A WebSocket client of the meta server (java.net.http): replies and pushed events in two queues. */
final class Ws implements WebSocket.Listener {
  final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
  final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
  /**
   * Collects the fragments of one message until the last one arrives.
   */
  private final StringBuilder text = new StringBuilder();
  private final AtomicInteger ids = new AtomicInteger();
  private WebSocket ws;

  static Ws connect(int port) throws Exception {
    Ws w = new Ws();
    // Any path is used here, and the connect waits at most 10 seconds.
    w.ws = HttpClient.newHttpClient().newWebSocketBuilder()
        .buildAsync(URI.create("ws://127.0.0.1:" + port + "/any/path"), w).get(10, TimeUnit.SECONDS);
    return w;
  }

  @Override
  public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
    text.append(data);
    if (last) {
      // Ordered fields keep the key order that the tests compare through keySet.
      JSONObject msg = JSON.parseObject(text.toString(), Feature.OrderedField);
      text.setLength(0);
      (msg.containsKey("event") ? events : replies).add(msg);
    }
    // Asks for the next message. Without it, the WebSocket delivers no further onText calls.
    webSocket.request(1);
    return null;
  }

  /** Sends a request and returns its id. */
  int send(String method, Object... params) {
    int id = ids.incrementAndGet();
    JSONObject req = new JSONObject();
    req.put("id", id);
    req.put("method", method);
    req.put("params", Arrays.asList(params));
    // Waits until the frame is sent, so requests go out in the order they were made.
    ws.sendText(req.toJSONString(), true).join();
    return id;
  }

  JSONObject reply() throws InterruptedException {
    // Waits up to 30 s for the next reply and fails the test if none comes.
    JSONObject msg = replies.poll(30, TimeUnit.SECONDS);
    assertNotNull(msg, "no reply");
    return msg;
  }

  /** Sends a request and waits for its reply. */
  JSONObject call(String method, Object... params) throws InterruptedException {
    int id = send(method, params);
    JSONObject msg = reply();
    assertEquals(id, msg.getIntValue("id"));
    return msg;
  }
}

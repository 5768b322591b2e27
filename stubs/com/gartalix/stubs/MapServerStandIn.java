/*
 * Stand-in for the map server (render engine node): a JDK HttpServer that answers 200 on
 * /mapserver/getCellStatus and /getCellStatus, the node health probes of MapserverNodeService and
 * ManagerNodeService. It renders nothing.
 */
package com.gartalix.stubs;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MapServerStandIn {

  /** Starts the server on 127.0.0.1 and returns its port (port 0: any free port). */
  public static int start(int port) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    for (String path : new String[]{"/mapserver/getCellStatus", "/getCellStatus"}) {
      server.createContext(path, exchange -> {
        byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      });
    }
    server.start();
    return server.getAddress().getPort();
  }

  public static void main(String[] args) throws Exception {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
    System.out.println("Map-server stand-in listening on 127.0.0.1:" + port);
  }
}

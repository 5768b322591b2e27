/*
 * Stand-in for MongoDB: an in-memory server speaking the MongoDB wire protocol
 * (de.bwaldvogel:mongo-java-server). The tests and the run script use it instead of a real MongoDB.
 */
package com.gartalix.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

  /** Starts the server on 127.0.0.1 and returns its port (port 0: any free port). */
  public static int start(int port) {
    MongoServer server = new MongoServer(new MemoryBackend());
    if (port == 0) {
      return server.bind().getPort();
    }
    server.bind("127.0.0.1", port);
    return port;
  }

  public static void main(String[] args) throws Exception {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
    System.out.println("Mongo stand-in listening on 127.0.0.1:" + port);
    Thread.currentThread().join();
  }
}

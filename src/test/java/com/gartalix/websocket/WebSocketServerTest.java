/*
 * Sets up a PostGIS table of four points, a data source "ws_pg", a data service that renames
 * columns to aliases, and a vector service on that data service. It then starts a WebSocketServer
 * on a free port and opens one shared Ws connection. The tests send requests by method name with
 * positional params and check either "result" or "error" in the reply. The connection cancel test
 * and the push test open their own connections, since cancelling and events depend on the
 * connection. The layer name comes from the built vector service, not a constant.
 */
package com.gartalix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.TestHosts;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBean;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.netty.websocket.WebSocketServer;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The WebSocket requests of ITileDataCellManager (pool metrics, data-set info, rows and counts, areas, tile data, profiling, cancel, errors) and the change push, over a PostGIS table. */
class WebSocketServerTest {
  /**
   * Points a and b lie inside BOX, c has a negative position and d lies far east. Kind 1 is a and
   * b, kind 2 is c and d.
   */
  static final String TABLE = "ws_poi", DS = "ws_ds", VS = "ws_vs";
  /** A box around POINT(10 10) and POINT(20 20), leaving out POINT(-10 -10) and POINT(100 10). */
  static final String BOX = "POLYGON((0 0,30 0,30 30,0 30,0 0))";
  /**
   * Fields set once in setUp and shared by every test.
   */
  static Client client;
  static String layer;
  static int port;
  static Ws ws;

  @BeforeAll
  static void setUp() throws Exception {
    try (Connection c = TestHosts.pg(); Statement st = c.createStatement()) {
      // Dropping and recreating the table makes each run start with exactly rows a to d, with gid
      // 1 to 4 in insert order.
      st.execute("DROP TABLE IF EXISTS " + TABLE);
      st.execute("CREATE TABLE " + TABLE + " (gid serial PRIMARY KEY, name varchar(32), kind int, geom geometry(Point, 4326))");
      st.execute("INSERT INTO " + TABLE + " (name, kind, geom) VALUES ('a', 1, 'SRID=4326;POINT(10 10)'),"
          + " ('b', 1, 'SRID=4326;POINT(20 20)'), ('c', 2, 'SRID=4326;POINT(-10 -10)'), ('d', 2, 'SRID=4326;POINT(100 10)')");
    }
    client = TestHosts.client();
    DbDataSource source = new DbDataSource("ws_pg", TestHosts.pgUrl(), TestHosts.pgUser(), TestHosts.pgPassword(), null);
    source.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
    client.getDataSourcesManager().register(IDataSourceInService.create(client, "ws_pg", source));
    client.getDataServiceManager().register(dataService(DS, "ws_poi_ds"));
    client.getVectorServiceManager().register(vectorService(VS, DS));
    // VectorServiceBuilder picks the layer name, so it is read from the first key of the layer
    // map.
    layer = client.getVectorServiceManager().get(VS).getLayerMap().keySet().iterator().next();

    // Port 0 lets the OS choose a free port. The socket is closed again before the server binds
    // it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    Thread server = new Thread(() -> {
      try {
        new WebSocketServer(client).bind(port);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    server.setDaemon(true);
    server.start();
    // Tries a plain TCP connect up to 100 times at 100 ms, so that the WebSocket handshake below
    // is only attempted once the server is listening.
    for (int i = 0; i < 100; i++) {
      try (Socket probe = new Socket("127.0.0.1", port)) {
        break;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    ws = Ws.connect(port);
  }

  static IDataService dataService(String id, String name) {
    DataServiceBean bean = new DataServiceBean();
    bean.setId(id);
    bean.setName(name);
    bean.setDataSourceId("ws_pg");
    bean.setTableName(TABLE);
    // The insertion order is kept, and the tests expect fields to be reported as id, title, kind
    // in that order, with geom appearing as shape.
    LinkedHashMap<String, String> aliases = new LinkedHashMap<>();
    aliases.put("gid", "id");
    aliases.put("name", "title");
    aliases.put("kind", "kind");
    aliases.put("geom", "shape");
    bean.setAliasMap(aliases);
    bean.setSpatialOriginFieldName("geom");
    bean.setOriginSrid(4326);
    return IDataService.create(client, bean);
  }

  static IVectorService vectorService(String id, String dataServiceId) throws Exception {
    double[] resolutions = new double[21];
    // Halves per level from 0.703125 at z 0, giving 0.3515625 at z 1 and 0.17578125 at z 2.
    // Together with the origin (-180, 90), these describe the 4326 grid that getData tiles use.
    for (int z = 0; z < resolutions.length; z++) resolutions[z] = 0.703125 / Math.pow(2, z);
    return new VectorServiceBuilder(client).fromDataService(id, List.of(dataServiceId), new int[] {-180, 90}, resolutions, 4326);
  }

  /**
   * Collects the aliased name column of each row, in row order.
   */
  static List<String> titles(JSONArray rows) {
    return rows.stream().map(r -> ((JSONObject) r).getString("title")).collect(Collectors.toList());
  }

  @Test
  void getDatasourcePoolMetrics() throws Exception {
    JSONObject result = ws.call("getDatasourcePoolMetrics").getJSONObject("result");
    assertTrue(result.containsKey("mgpools"));
    assertTrue(result.containsKey("dbpools"));
    assertTrue(result.getJSONObject("commonThreadPool").getIntValue("parallelism") > 0);
  }

  @Test
  void getDataSetInfo() throws Exception {
    // The third param is a level. Null is accepted, while a non-level string is an error (see the
    // errors test). idField is the alias of gid, and the geometry column is not among the fields.
    JSONObject info = ws.call("getDataSetInfo", TABLE, DS, null).getJSONObject("result");
    assertEquals(DS, info.getString("id"));
    assertEquals(TABLE, info.getString("tableName"));
    assertEquals("POINT", info.getString("geoType"));
    assertEquals(4326, info.getIntValue("srid"));
    assertEquals("id", info.getString("idField"));
    assertEquals(List.of("id", "title", "kind"),
        info.getJSONArray("fields").stream().map(f -> ((JSONObject) f).getString("name")).collect(Collectors.toList()));
  }

  @Test
  void getDataSetDataFiltersOrdersPagesAndIntersects() throws Exception {
    // As used here, the params are table, data service, filter, fields, geometry, order, offset
    // and limit. kind = 2 ordered by gid DESC gives d then c. Only title is asked for, yet shape
    // comes along as WKT.
    JSONArray rows = ws.call("getDataSetData", TABLE, DS, "kind = 2", "title", null, "gid DESC", 0, 10).getJSONArray("result");
    assertEquals(List.of("d", "c"), titles(rows));
    assertEquals(List.of("title", "shape"), List.copyOf(rows.getJSONObject(0).keySet()));
    assertEquals("POINT(100 10)", rows.getJSONObject(0).getString("shape"));

    // BOX keeps a and b, ordered by gid. Offset 1 skips a and leaves b. With no field list, every
    // alias comes back in alias order.
    rows = ws.call("getDataSetData", TABLE, DS, null, null, BOX, "gid", 1, 5).getJSONArray("result");
    assertEquals(List.of("b"), titles(rows));
    assertEquals(List.of("id", "title", "kind", "shape"), List.copyOf(rows.getJSONObject(0).keySet()));
  }

  @Test
  void getDataSetDataCount() throws Exception {
    // Here the filter is the fifth param. kind = 1 matches 2 rows, and no filter matches all 4.
    assertEquals(2, ws.call("getDataSetDataCount", TABLE, DS, null, null, "kind = 1", null).getIntValue("result"));
    assertEquals(4, ws.call("getDataSetDataCount", TABLE, DS, null, null, null, null).getIntValue("result"));
  }

  @Test
  void getAreaAndGetAreaAsync() throws Exception {
    // Of the four points, only a and b lie in BOX with kind 1. The async form, which takes one
    // param fewer, returns the same rows.
    JSONArray rows = ws.call("getArea", VS, layer, BOX, "kind = 1", "title", null).getJSONArray("result");
    assertEquals(List.of("a", "b"), titles(rows));
    assertEquals(rows, ws.call("getAreaAsync", VS, layer, BOX, "kind = 1", "title").getJSONArray("result"));
  }

  @Test
  void getDataGivesTheRowsOfOneTile() throws Exception {
    // Level 2 of the degree grid: 90-degree tiles, 2/2/0 spans lon 0..90, lat 0..90.
    JSONObject tile = ws.call("getData", VS, layer, null, null, null, null, null, "2/2/0").getJSONObject("result");
    assertEquals("2/2/0", tile.getString("tile"));
    assertEquals(List.of("a", "b"), titles(tile.getJSONArray("features")).stream().sorted().collect(Collectors.toList()));
    // The seventh param caps the features, so a limit of 1 leaves one of the two.
    assertEquals(1, ws.call("getData", VS, layer, null, null, null, null, 1, "2/2/0").getJSONObject("result").getJSONArray("features").size());
  }

  @Test
  void zoomOutsideTheRangeOrListedEmptyGivesNoRows() throws Exception {
    // The fifth and sixth params bound the zoom. With 10 and 3, or 1 and 0, tile level 2 gives no
    // features, and so does a third param of "1, 2".
    assertTrue(ws.call("getData", VS, layer, null, null, 10, 3, null, "2/2/0").getJSONObject("result").getJSONArray("features").isEmpty());
    assertTrue(ws.call("getData", VS, layer, null, null, 1, 0, null, "2/2/0").getJSONObject("result").getJSONArray("features").isEmpty());
    assertTrue(ws.call("getData", VS, layer, "1, 2", null, null, null, null, "2/2/0").getJSONObject("result").getJSONArray("features").isEmpty());
  }

  @Test
  void profilingCountsRequestsAndRecoverResetsExceptions() throws Exception {
    // "ws_profiled" names no registered data service, so both requests end in errors. They still
    // count as 2 requests and 2 exceptions, and recoverFrozenService then resets only the
    // exceptions.
    ws.call("getDataSetInfo", TABLE, "ws_profiled", null);
    ws.call("getDataSetInfo", TABLE, "ws_profiled", null);
    JSONObject counters = ws.call("getRealtimeProfilingData", "ws_profiled").getJSONObject("result");
    assertEquals(2, counters.getIntValue("requestCount"));
    assertEquals(2, counters.getIntValue("exceptionCount"));
    counters = ws.call("recoverFrozenService", "ws_profiled").getJSONObject("result");
    assertEquals(2, counters.getIntValue("requestCount"));
    assertEquals(0, counters.getIntValue("exceptionCount"));
    assertEquals(0, ws.call("getRealtimeProfilingData", "ws_none").getJSONObject("result").getIntValue("requestCount"));
  }

  @Test
  void cancelRequestStopsTheReplyOfARunningRequest() throws Exception {
    Ws other = Ws.connect(port);
    // The pg_sleep filter slows the query, and the 300 ms pause gives it time to be running when
    // the cancels arrive.
    int slow = other.send("getDataSetData", TABLE, DS, "pg_sleep(1) IS NOT NULL", null, null, null, null, null);
    Thread.sleep(300);
    // A cancel from the shared connection is refused, because the request belongs to another
    // connection.
    assertEquals(false, ws.call("cancelRequest", slow).getBoolean("result"), "another connection's request");
    int cancel = other.send("cancelRequest", slow);
    // The id check makes sure this reply is the cancel's own and not the slow request's.
    JSONObject reply = other.reply();
    assertEquals(cancel, reply.getIntValue("id"));
    assertEquals(true, reply.getBoolean("result"));
    assertNull(other.replies.poll(5, TimeUnit.SECONDS), "the cancelled request replied");
  }

  @Test
  void aVectorServiceRegisteredReachesTheConnectedClient() throws Exception {
    // A new connection, whose events queue holds only what is pushed after it connects.
    Ws listener = Ws.connect(port);
    client.getVectorServiceManager().register(vectorService("ws_vs_pushed", DS));
    JSONObject event;
    // Skips any events pushed for other beans, waiting up to 30 s for each, until the one for
    // ws_vs_pushed arrives.
    do {
      event = listener.events.poll(30, TimeUnit.SECONDS);
      assertNotNull(event, "no event pushed");
      event = event.getJSONObject("event");
    } while (!"ws_vs_pushed".equals(event.getString("id")));
    assertTrue(event.getString("beanType").endsWith("vector_service"));
    assertEquals("CHILD_ADDED", event.getString("eventType"));
    assertEquals("ws_vs_pushed", event.getJSONObject("bean").getString("id"));
  }

  @Test
  void errorsAreRepliedAndTheConnectionStaysOpen() throws Exception {
    // A failure comes back as an "error" reply with the request id, not as a dropped connection.
    // The last call shows that the same connection still answers.
    assertNotNull(ws.call("noSuchMethod").getString("error"));
    assertNotNull(ws.call("init").getString("error"), "IClientManager methods are not served");
    assertNotNull(ws.call("getDataSetInfo", TABLE, DS, "not a level").getString("error"));
    assertNotNull(ws.call("getDataSetInfo", "other_table", DS, null).getString("error"));
    assertNotNull(ws.call("getDataSetData", "other_table", DS, null, null, null, null, null, null).getString("error"));
    assertNotNull(ws.call("getArea", VS, "no_layer", BOX, null, null, null).getString("error"));
    assertEquals(DS, ws.call("getDataSetInfo", TABLE, DS, null).getJSONObject("result").getString("id"));
  }
}

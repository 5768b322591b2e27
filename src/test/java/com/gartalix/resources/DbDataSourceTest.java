/*
 * Tests the PostgreSQL data source against a test PostGIS database, plus a MongoDB source built
 * from JSON. setUp creates res_roads with five points, four of them with kind 1 and one far away
 * at (10, 10). Every test gets its source through a helper that serialises it to JSON and builds
 * it back, so the stored form is checked on each use. The tests read column metadata, run
 * filtered, spatial, ordered and paged queries, try to set a virtual primary key, and check that
 * each source's connection pool appears in the pool metrics and leaves them on destroy.
 */
package com.gartalix.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.gartalix.TestHosts;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.MongodbDataSource;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datasource.db.JDBCPoolManager;
import com.gartalix.resources.datatable.IField.FIELD_TYPE;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.service.config.data_source.DataSourceBuilder;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.spatial.Constants.GEO_TYPE;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DbDataSourceTest {
  /**
   * BOX spans x and y from -1 to 5, which takes in the points from (0, 0) to (3, 3) but not the
   * one at (10, 10).
   */
  private static final String BOX = "POLYGON((-1 -1,5 -1,5 5,-1 5,-1 -1))";

  @BeforeAll
  static void tables() throws Exception {
    try (Connection c = TestHosts.pg(); Statement st = c.createStatement()) {
      st.execute("drop table if exists res_roads, resxroads");
      st.execute("create table res_roads (gid serial primary key, name varchar(40), kind integer, code varchar(10),"
          + " geom geometry(Point,4326))");
      st.execute("comment on column res_roads.name is 'road name'");
      // resxroads differs from res_roads only where the underscore stands, and the column list
      // checked below must not pick up its column "other".
      st.execute("create table resxroads (other int)");
      st.execute("insert into res_roads (name, kind, code, geom) values"
          + " ('a', 1, 'k1', ST_SetSRID(ST_MakePoint(0, 0), 4326)), ('b', 1, 'k2', ST_SetSRID(ST_MakePoint(1, 1), 4326)),"
          + " ('c', 2, 'k3', ST_SetSRID(ST_MakePoint(2, 2), 4326)), ('d', 1, 'k3', ST_SetSRID(ST_MakePoint(3, 3), 4326)),"
          + " ('e', 1, 'k5', ST_SetSRID(ST_MakePoint(10, 10), 4326))");
    }
  }

  /** The data source as the service stores it and builds it back (DataScourceShell.toJson / DataSourceBuilder.fromJson). */
  private static IDataSourceInService dataSource(String id) throws Exception {
    DbDataSource ds = new DbDataSource(id, TestHosts.pgUrl(), TestHosts.pgUser(), TestHosts.pgPassword(), null);
    ds.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
    // The shell is built with a null client only to produce JSON; the builder then rebuilds the
    // source from that JSON alone.
    String json = IDataSourceInService.create(null, "pg", ds).toJson();
    IDataSourceInService shell = new DataSourceBuilder().fromJson(json);
    assertInstanceOf(DbDataSource.class, shell.getBean());
    assertEquals(ds, shell.getBean());
    return shell;
  }

  @Test
  void tableMetadataComesFromPostgis() throws Exception {
    ITableOperator op = dataSource("res_meta").getTableBuilder("res_roads");
    // Columns come back in table order, with nothing from resxroads among them.
    assertEquals(List.of("gid", "name", "kind", "code", "geom"), List.copyOf(op.getColumnMap().keySet()));
    assertEquals("gid", op.getPKColumn());
    // The remarks come from the column comment set in setUp.
    assertEquals("road name", op.getColumnMap().get("name").getRemarks());
    assertEquals(FIELD_TYPE.INTEGER, op.getColumnMap().get("kind").getType());
    assertFalse(op.getColumnMap().get("kind").isSpatial());
    IColumn geom = op.getColumnMap().get("geom");
    assertTrue(geom.isSpatial());
    assertEquals(GEO_TYPE.POINT, geom.getGeoType());
    assertEquals(4326, geom.getSrid());
    // Asking for a column the table lacks throws.
    assertThrows(Exception.class, () -> op.getTable("name", "nope"));
  }

  @Test
  void queryAndCountWithConditionWktOrderAndPaging() throws Exception {
    ITable table = dataSource("res_query").getTableBuilder("res_roads").getTable("name", "kind", "geom");
    // With a null condition and null geometry, every row is counted.
    assertEquals(5, table.count(null, null));
    // The rows with kind 1 inside BOX are a, b and d; e has kind 1 but lies outside at (10, 10),
    // and c has kind 2.
    assertEquals(3, table.count("kind = 1", BOX));
    // Ordered by gid descending, the matches are d, b, a; start 1 with limit 1 skips d and returns
    // b.
    List<Map<String, Object>> rows = table.query("kind = 1", BOX, "gid desc", 1, 1);
    assertEquals(1, rows.size());
    assertEquals(List.of("name", "kind", "geom"), List.copyOf(rows.get(0).keySet()));
    assertEquals("b", rows.get(0).get("name"));
    // Geometry values come back as WKT text.
    assertEquals("POINT(1 1)", rows.get(0).get("geom"));
    assertEquals(List.of("d", "b", "a"), table.query("kind = 1", BOX, "gid desc", null, null).stream()
        .map(r -> r.get("name")).toList());
    // Ordered by name, start 4 with no limit leaves only the fifth row, e.
    assertEquals(List.of("e"), table.query(null, null, "name", 4, null).stream().map(r -> r.get("name")).toList());
    // The doubled quote keeps the rest of the text inside one string literal, so the condition
    // compares name with a value no row has, and the count is 0.
    assertEquals(0, table.count("name = 'x''; drop table res_roads; --'", null));
  }

  @Test
  void virtualPrimaryKeyNeedsAnExistingUniqueColumn() throws Exception {
    DbDataSource ds = (DbDataSource) dataSource("res_pk").getBean();
    // The table is opened with name as its key column, so that column is reported as the primary
    // key.
    AbstractTableOperator op = (AbstractTableOperator) ds.getTable("res_roads", "name").getTableOperator();
    assertEquals("name", op.getPKColumn());
    // createPK returns a future. code holds k3 twice, so it is not unique, and the failure arrives
    // as an ExecutionException wrapping a RuntimeException.
    ExecutionException notUnique = assertThrows(ExecutionException.class, () -> op.createPK("code").get());
    assertInstanceOf(RuntimeException.class, notUnique.getCause());
    ExecutionException missing = assertThrows(ExecutionException.class, () -> op.createPK("nope").get());
    assertInstanceOf(RuntimeException.class, missing.getCause());
    // Both failed attempts leave the key column unchanged.
    assertEquals("name", op.getPKColumn());
  }

  @Test
  void poolPerDataSourceClosedOnDestroy() throws Exception {
    IDataSourceInService shell = dataSource("res_pool");
    // testConnection creates a pool registered under the source id, so the metrics JSON then lists
    // "res_pool".
    shell.testConnection();
    assertTrue(JSON.toJSONString(JDBCPoolManager.getDruidpoolMetrics()).contains("\"res_pool\""));
    shell.destory();
    // destory closes that pool and removes its entry from the metrics.
    assertFalse(JSON.toJSONString(JDBCPoolManager.getDruidpoolMetrics()).contains("\"res_pool\""));
    DbDataSource wrong = new DbDataSource("res_wrong", TestHosts.pgUrl(), TestHosts.pgUser(), "wrong", null);
    // A wrong password makes the connection test throw; destory is still called on this source
    // afterwards.
    assertThrows(Exception.class, wrong::testConnection);
    wrong.destory();
  }

  @Test
  void mongodbSourceFromJsonOpensThroughTheSharedClient() throws Exception {
    String port = TestHosts.mongoUri().replaceAll(".*:(\\d+)/.*", "$1");
    IDataSource mongo = IDataSource.fromJSON("{\"dataSourceType\":\"mongodb\",\"id\":\"m\",\"ip\":\"127.0.0.1\",\"port\":" + port
        + ",\"namespace\":\"res_db\",\"shellid\":\"m\",\"name\":\"n\"}");
    assertInstanceOf(MongodbDataSource.class, mongo);
    // Serialising the parsed source and parsing it again gives an equal object.
    assertEquals(mongo, IDataSource.fromJSON(JSON.toJSONString(mongo)));
    mongo.testConnection();
    // After the test connection, the metrics of the shared client name the res_db namespace.
    assertTrue(JSON.toJSONString(MongodbDataSourceManager.getMgpoolMetrics()).contains("res_db"));
  }
}

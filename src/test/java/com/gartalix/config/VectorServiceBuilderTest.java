/*
 * Registers five data services without table checks, then builds vector services from lists of
 * their ids. The tests check the layers, spatial reference and grid tree chosen, the fallback to a
 * given srid and three kinds of rejection. All tests share one builder and one debug Client.
 */
package com.gartalix.config;

import com.gartalix.TestHosts;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.config.vector_service.exception.DataServiceNameDuplicateException;
import com.gartalix.service.config.vector_service.exception.DataServiceNotFoundException;
import com.gartalix.service.config.vector_service.exception.NoSpatialReferenceException;
import com.gartalix.service.config.vector_service.exception.SpatialReferenceConflictException;
import com.gartalix.service.config.vector_service.exception.VectorServiceNameInvalidException;
import com.gartalix.service.config.vector_service.layer.ILayer;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** VectorServiceBuilder.fromDataService over data services held by the Client's DataServiceManager. */
class VectorServiceBuilderTest {
  static Client client;
  static VectorServiceBuilder builder;

  @BeforeAll
  static void setUp() throws Exception {
    client = TestHosts.debugClient();
    builder = new VectorServiceBuilder(client);
    // An srid of 0 means none here. vb_roads and vb_roads2 share the name roads, and vb_merc
    // differs from vb_roads in srid; both pairs serve the rejection cases.
    dataService("vb_roads", "roads", 4326);
    dataService("vb_rivers", "rivers", 0);
    dataService("vb_roads2", "roads", 4326);
    dataService("vb_merc", "merc", 3857);
    dataService("vb_nosrid", "nosrid", 0);
  }

  /** fields and geoType are given, so registering reads no table */
  static void dataService(String id, String name, int srid) throws Exception {
    // The JSON is built by concatenation, so ids and names must contain no quote or backslash.
    client.getDataServiceManager().registerNoCheck(new DataServiceBuilder(client).fromJson("{\"id\":\"" + id
        + "\",\"name\":\"" + name + "\",\"dataSourceId\":\"none\",\"tableName\":\"t\",\"originSrid\":" + srid
        + ",\"spatialOriginFieldName\":\"geom\",\"aliasMap\":{\"gid\":\"gid\",\"geom\":\"geom\"},\"geoType\":\"POINT\","
        + "\"fields\":[{\"index\":0,\"name\":\"gid\",\"id\":true,\"type\":\"integer\"}]}"));
  }

  @Test
  void oneLayerPerDataServiceWithALevelPerGridLevel() throws Exception {
    // The repeated vb_roads yields no second layer. Layers are keyed by data-service name in list
    // order, and the srid 4326 of vb_roads is taken while the 0 of vb_rivers does not conflict
    // with it.
    IVectorService service = builder.fromDataService("vb_map", Arrays.asList("vb_roads", "vb_rivers", "vb_roads"), null, null, 0);
    assertEquals(Arrays.asList("roads", "rivers"), List.copyOf(service.getLayerMap().keySet()));
    ILayer roads = service.getLayerMap().get("roads");
    assertEquals("vb_roads", roads.getDataServiceId());
    // 21 levels, and the level at key 20 still reads from vb_roads.
    assertEquals(21, roads.getLevelMap().size());
    assertEquals("vb_roads", roads.getLevelMap().get(20).getDataSet().getDataService().getId());
    assertEquals(4326, service.getBean().getSrid());
    assertEquals("tdt_degree_base512", service.getBean().getGridTreeName());
    assertEquals(0.703125, service.getGridTree().getResolutions()[0]);

    // DataServiceManager rebuilds a service from its own data-service ids (one per level)
    IVectorService rebuilt = builder.fromDataService("vb_map", service.getDataServiceIds(), service.getOrigin(),
        service.getResolutions(), service.getBean().getSrid());
    // getDataServiceIds repeats an id per level, so both sides are reduced to ordered sets before
    // comparing.
    assertEquals(new LinkedHashSet<>(Arrays.asList("vb_roads", "vb_rivers")), new LinkedHashSet<>(rebuilt.getDataServiceIds()));
    assertEquals(service.getBean().getDataSetMap().keySet(), rebuilt.getBean().getDataSetMap().keySet());
  }

  @Test
  void sridFallsBackToTheGivenOneAndIsChecked() throws Exception {
    // vb_nosrid has srid 0, so the given 3857 is used and picks the meter grid tree; with 0 given
    // as well there is no srid at all.
    IVectorService service = builder.fromDataService("vb_fallback", List.of("vb_nosrid"), null, null, 3857);
    assertEquals(3857, service.getBean().getSrid());
    assertEquals("tdt_meter_base512", service.getBean().getGridTreeName());
    assertThrows(NoSpatialReferenceException.class, () -> builder.fromDataService("vb_x", List.of("vb_nosrid"), null, null, 0));
    assertThrows(SpatialReferenceConflictException.class,
        () -> builder.fromDataService("vb_x", List.of("vb_roads", "vb_merc"), null, null, 0));
  }

  @Test
  void rejectsBadNamesAndUnknownServices() {
    // A blank name, an unknown id and two services both named roads are each rejected with their
    // own exception.
    assertThrows(VectorServiceNameInvalidException.class, () -> builder.fromDataService(" ", List.of("vb_roads"), null, null, 0));
    assertThrows(DataServiceNotFoundException.class, () -> builder.fromDataService("vb_x", List.of("vb_missing"), null, null, 0));
    assertThrows(DataServiceNameDuplicateException.class,
        () -> builder.fromDataService("vb_x", List.of("vb_roads", "vb_roads2"), null, null, 0));
  }
}

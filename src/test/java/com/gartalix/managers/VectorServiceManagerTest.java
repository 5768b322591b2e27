/*
 * Tests the vector-service manager, using services that VectorServiceBuilder builds from data
 * services. The services are registered, read back, versioned, started and stopped, renamed and
 * removed, and the projected metadata that a projection config yields is checked. setUp registers
 * one PostgreSQL source and three data services on one table: two declared in SRID 4326 and one in
 * 3857. All tests share these with the static client and manager. A manager newly built by
 * ManagerFactory after a write shows what the stored state reloads to. The cascade test uses a
 * full Client, since only that one offers a StyleManager.
 */
package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.style.StyleBean;
import com.gartalix.service.config.style.StyleShell;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.ProjectedMapInfo;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.style.IStyleManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Vector services built from data services, through the Client's VectorServiceManager. */
class VectorServiceManagerTest {
    static Client client;
    static IVectorServiceManager vectors;
    static VectorServiceBuilder builder;

    @BeforeAll
    static void setUp() throws Exception {
        client = TestHosts.debugClient();
        vectors = client.getVectorServiceManager();
        builder = new VectorServiceBuilder(client);
        Fixtures.table("vectors_points");
        client.getDataSourcesManager().register(Fixtures.dataSource(client, "vectors_pg", TestHosts.pgPassword()));
        client.getDataServiceManager().register(Fixtures.dataService(client, "vectors_a", "points", "vectors_pg", "vectors_points", "name", 4326));
        client.getDataServiceManager().register(Fixtures.dataService(client, "vectors_b", "places", "vectors_pg", "vectors_points", "name", 4326));
        // vectors_m declares SRID 3857 on a table whose geometry column is 4326, and it goes in
        // through registerNoCheck rather than register.
        client.getDataServiceManager().registerNoCheck(Fixtures.dataService(client, "vectors_m", "merc", "vectors_pg", "vectors_points", "name", 3857));
    }

    @Test
    void registerFromDataServicesAndCheckVersion() throws Exception {
        // Layers are keyed by each data service's name, in the order the ids are passed: vectors_a
        // gives layer "points" and vectors_b gives "places".
        vectors.register(builder.fromDataService("vectors_map", List.of("vectors_a", "vectors_b"), null, null, 0));
        IVectorService map = vectors.get("vectors_map");
        assertEquals(List.of("points", "places"), List.copyOf(map.getLayerMap().keySet()));
        // Each layer keeps a level map, and its level-5 entry leads back, through the data set, to
        // the data service the layer came from.
        assertEquals("vectors_b", map.getLayerMap().get("places").getLevelMap().get(5).getDataSet().getDataService().getId());
        assertTrue(vectors.checkVersion("vectors_map", map.getVersion()));
        assertFalse(vectors.checkVersion("vectors_map", "0"));
        assertFalse(vectors.checkVersion("vectors_none", map.getVersion()));
        // getCachedKeys returns the cached service ids joined by commas, so the test splits the
        // string to look for one id.
        assertTrue(Arrays.asList(vectors.getCachedKeys().split(",")).contains("vectors_map"));
        assertNotNull(client.getZoo().checkExists().forPath("/gartalix_service_root/vector_service/vectors_map"));

        // The reloaded service must have the same data-set keys and the same layer-to-data-service
        // wiring as the one registered.
        IVectorService loaded = ManagerFactory.getManager(IVectorServiceManager.class, client).get("vectors_map");
        assertEquals(map.getBean().getDataSetMap().keySet(), loaded.getBean().getDataSetMap().keySet());
        assertEquals("vectors_a", loaded.getLayerMap().get("points").getLevelMap().get(5).getDataSet().getDataService().getId());
    }

    @Test
    void startStopUpdateRenameAndUnRegister() throws Exception {
        vectors.register(builder.fromDataService("vectors_ss", List.of("vectors_a"), null, null, 0));
        // The stopped state is read below through a freshly built manager, which shows that start
        // and stop are stored and not only held in memory.
        vectors.start("vectors_ss");
        assertEquals(CanStartStop.STATE_TYPE.run, vectors.get("vectors_ss").getState());
        vectors.stop("vectors_ss");
        assertEquals(CanStartStop.STATE_TYPE.stop, ManagerFactory.getManager(IVectorServiceManager.class, client).get("vectors_ss").getState());

        String before = vectors.get("vectors_ss").getVersion();
        Thread.sleep(5);
        // Updating the service with its own current object still issues a new version, so the
        // version read before no longer checks.
        vectors.update(vectors.get("vectors_ss"));
        assertFalse(vectors.checkVersion("vectors_ss", before));
        assertTrue(vectors.checkVersion("vectors_ss", vectors.get("vectors_ss").getVersion()));

        // rename changes only the display name; the service stays under its id, "vectors_ss".
        vectors.rename("vectors_ss", "streets");
        assertEquals("streets", vectors.get("vectors_ss").getName());
        assertEquals("streets", ManagerFactory.getManager(IVectorServiceManager.class, client).get("vectors_ss").getName());
        // Renaming an id that was never registered throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> vectors.rename("vectors_none", "x"));

        Fixtures.settle();
        vectors.unRegister("vectors_ss");
        assertNull(vectors.get("vectors_ss"));
        // After removal, the id also leaves the comma-joined cached key list.
        assertFalse(Arrays.asList(vectors.getCachedKeys().split(",")).contains("vectors_ss"));
    }

    @Test
    void projectedMetaFollowsTheProjectionConfig() throws Exception {
        // A service built without a projection config has no projected metadata.
        IVectorService merc = builder.fromDataService("vectors_merc", List.of("vectors_m"), null, null, 0);
        assertNull(merc.getProjectedMeta());
        // With isProject true and tSrid 4326, the metadata below takes the data's origin SRID,
        // 3857, from vectors_m, the target SRID 4326, and the degree grid with its origin at -180,
        // 90.
        merc.setProjConfig("{\"isProject\":true,\"tSrid\":4326}");
        vectors.register(merc);

        ProjectedMapInfo meta = ManagerFactory.getManager(IVectorServiceManager.class, client).get("vectors_merc").getProjectedMeta();
        assertEquals(3857, meta.getDataOriginSrid());
        assertEquals(4326, meta.getSrid());
        assertEquals("tdt_degree_base512", meta.getGridTreeName());
        assertArrayEquals(new int[]{-180, 90}, meta.getOrigin());
        // The first resolution, 0.703125, is 360 degrees spread over 512 pixels.
        assertEquals(0.703125, meta.getResolutions()[0]);
        double[] bbox = Arrays.stream(meta.getBbox().split(",")).mapToDouble(Double::parseDouble).toArray();
        // The bbox comes back as a comma string; its latitudes stop at ±85.0511, the Web Mercator
        // extent of the 3857 data expressed in degrees.
        assertArrayEquals(new double[]{-180, -85.0511, 180, 85.0511}, bbox, 1e-3);

        merc.setProjConfig("{\"isProject\":false,\"tSrid\":4326}");
        // With isProject turned off, getProjectedMeta on the same object returns null again.
        assertNull(merc.getProjectedMeta());
    }

    @Test
    void unRegisterCascadeAlsoRemovesTheStylesOfTheService() throws Exception {
        Client full = TestHosts.client();   // a full Client: it has a StyleManager
        IVectorServiceManager fullVectors = full.getVectorServiceManager();
        IStyleManager styles = full.getStyleManager();
        fullVectors.register(new VectorServiceBuilder(full).fromDataService("vectors_cas", List.of("vectors_a"), null, null, 0));
        // Two styles named "day": one owned by the service that gets removed, and one whose owner
        // has no vector service.
        for (String owner : List.of("vectors_cas", "vectors_keep")) {
            StyleBean bean = new StyleBean();
            bean.setOwnServer(owner);
            bean.setName("day");
            bean.setStyleJson("{}");
            styles.save(new StyleShell(bean));
        }
        fullVectors.unRegisterCascade("vectors_cas");
        assertNull(fullVectors.get("vectors_cas"));
        // Style ids join the owner and the style name with an underscore (vectors_cas plus day
        // gives vectors_cas_day), and the cascade removes only the styles owned by the removed
        // service.
        assertNull(styles.get("vectors_cas_day", null));
        assertNotNull(styles.get("vectors_keep_day", null));
    }
}

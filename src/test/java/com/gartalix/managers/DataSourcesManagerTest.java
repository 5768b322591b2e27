/*
 * Exercises the data-source manager of a debug Client against live Mongo and ZooKeeper. Sources
 * are registered, read back, filtered by name, removed and updated, and each result is checked
 * both in the manager and in the ZooKeeper nodes under the data_sources path. A second manager
 * built by ManagerFactory after the writes shows what the stored state reloads to. Both tests
 * share the static client, the manager and the sources_points table that setUp creates, and each
 * test uses its own ids.
 */
package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.resources.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.abstractclass.ExistsIdException;
import com.gartalix.service.manager.abstractclass.NotFoundException;
import com.gartalix.service.manager.data_sources.IDataSourcesManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gartalix.resources.command.Constants.OPERATION.EQ;
import static org.junit.jupiter.api.Assertions.*;

/** Data sources through the Client's DataSourcesManager (Mongo + ZooKeeper). */
class DataSourcesManagerTest {
    static Client client;
    static IDataSourcesManager sources;

    @BeforeAll
    static void setUp() throws Exception {
        client = TestHosts.debugClient();
        sources = client.getDataSourcesManager();
        // The table must exist before the update test registers data services on it.
        Fixtures.table("sources_points");
    }

    @Test
    void registerGetListFindOneAndUnRegister() throws Exception {
        // Fixtures.dataSource names each source "<id> db", which is the value the name assertions
        // and the name filter below compare with.
        sources.register(Fixtures.dataSource(client, "sources_a", TestHosts.pgPassword()));
        sources.register(Fixtures.dataSource(client, "sources_b", TestHosts.pgPassword()));
        IDataSourceInService a = sources.get("sources_a");
        assertEquals("sources_a db", a.getName());
        assertEquals(Constants.DATA_SOURCE_TYPE.postgreSQL, a.getDataSourceType());
        assertNotNull(client.getZoo().checkExists().forPath("/gartalix_service_root/data_sources/sources_a"));
        // A second register with an id already present fails with ExistsIdException, even though
        // this one carries a different password.
        assertThrows(ExistsIdException.class, () -> sources.register(Fixtures.dataSource(client, "sources_a", "other")));

        QueryFilter byName = new QueryFilter();
        byName.addFilter("name", EQ, "sources_b db");
        assertEquals(1, sources.list(byName).size());
        assertEquals("sources_b", sources.findOne(byName).getId());

        // Waits for the ZooKeeper event thread to go idle, so late events from the registers above
        // cannot race the removal that follows.
        Fixtures.settle();
        sources.unRegister("sources_b");
        assertNull(sources.get("sources_b"));
        assertNull(client.getZoo().checkExists().forPath("/gartalix_service_root/data_sources/sources_b"));
        // Removing an id that is already gone raises NotFoundException instead of passing
        // silently.
        assertThrows(NotFoundException.class, () -> sources.unRegister("sources_b"));

        // a manager started afterwards loads what Mongo holds
        IDataSourcesManager reloaded = ManagerFactory.getManager(IDataSourcesManager.class, client);
        assertEquals("sources_a db", reloaded.get("sources_a").getName());
        assertNull(reloaded.get("sources_b"));
    }

    @Test
    void updateStoresTheSourceAndRepublishesOnlyTheVectorServicesOnIt() throws Exception {
        IVectorServiceManager vectors = client.getVectorServiceManager();
        for (String id : List.of("sources_pg", "sources_other")) {
            sources.register(Fixtures.dataSource(client, id, TestHosts.pgPassword()));
            client.getDataServiceManager().register(Fixtures.dataService(client, id + "_ds", "points", id, "sources_points", "name", 4326));
            // Each vector service is built from the single data service on its own source, so a
            // change to one source can be traced to exactly one map.
            vectors.register(new VectorServiceBuilder(client).fromDataService(id + "_map", List.of(id + "_ds"), null, null, 0));
        }
        String before = vectors.get("sources_pg_map").getVersion();
        String other = vectors.get("sources_other_map").getVersion();
        // The 5 ms pause separates the versions read above from whatever the update produces; the
        // pg map's version is expected to change.
        Thread.sleep(5);
        // The update reuses the stored bean and changes only the display name, to "renamed".
        sources.update(IDataSourceInService.create(client, "sources_pg", "renamed", sources.get("sources_pg").getBean()));

        assertEquals("renamed", sources.get("sources_pg").getName());
        assertNotEquals(before, vectors.get("sources_pg_map").getVersion());
        // The map on the other source keeps its version, so only vector services that use the
        // changed source are republished.
        assertEquals(other, vectors.get("sources_other_map").getVersion());
        // A freshly built manager also reports the new name, so the update reached the store and
        // not just the in-memory copy.
        assertEquals("renamed", ManagerFactory.getManager(IDataSourcesManager.class, client).get("sources_pg").getName());
    }
}

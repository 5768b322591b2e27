/*
 * Sets up a PostGIS table and two data sources, one with a wrong password. It then drives the
 * DataServiceManager through registration with its checks, update, rename and the start-stop
 * states. Several checks build a fresh manager with ManagerFactory to show a change reached the
 * store and not just the manager in hand.
 */
package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.data_service.FieldsConfig;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.style.StyleJson;
import com.gartalix.service.config.style.layer.Layer;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.abstractclass.InvalidException;
import com.gartalix.service.manager.abstractclass.NotFoundException;
import com.gartalix.service.manager.data_service.IDataServiceManager;
import com.gartalix.service.manager.style.IStyleManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;
import com.gartalix.spatial.Constants;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Data services on a PostGIS table through the Client's DataServiceManager. */
class DataServiceManagerTest {
    static Client client;
    static IDataServiceManager services;

    @BeforeAll
    static void setUp() throws Exception {
        client = TestHosts.debugClient();
        services = client.getDataServiceManager();
        Fixtures.table("services_points");
        client.getDataSourcesManager().register(Fixtures.dataSource(client, "services_pg", TestHosts.pgPassword()));
        // A source with a wrong password, so registering a service on it fails the connection
        // check.
        client.getDataSourcesManager().register(Fixtures.dataSource(client, "services_badpw", "wrong-password"));
    }

    @Test
    void registerReadsTheTableAndChecksConnectionAndAliases() throws Exception {
        // Registration reads the fields gid, name and kind from the table, takes gid as id field
        // and POINT as geometry type, and the table holds 3 rows.
        services.register(Fixtures.dataService(client, "services_ds", "points", "services_pg", "services_points", "name", 4326));
        IDataService ds = services.get("services_ds");
        assertEquals(List.of("gid", "name", "kind"), ds.getFields().stream().map(FieldsConfig::getName).collect(Collectors.toList()));
        assertEquals("gid", ds.getIdFieldName());
        assertEquals(Constants.GEO_TYPE.POINT, ds.getGeoType());
        assertEquals(3, ds.getTable().count(null, null));
        // A registered service also gets a ZooKeeper node under the data_service path.
        assertNotNull(client.getZoo().checkExists().forPath("/gartalix_service_root/data_service/services_ds"));

        InvalidException noConnection = assertThrows(InvalidException.class, () -> services.register(
                Fixtures.dataService(client, "services_nc", "nc", "services_badpw", "services_points", "name", 4326)));
        assertTrue(noConnection.getMessage().contains("获得连接失败"), noConnection.getMessage());
        // Passing kind where the other services pass name is refused with a message naming kind.
        InvalidException clash = assertThrows(InvalidException.class, () -> services.register(
                Fixtures.dataService(client, "services_clash", "clash", "services_pg", "services_points", "kind", 4326)));
        assertTrue(clash.getMessage().contains("kind"), clash.getMessage());
        // Neither refused registration leaves a service behind.
        assertNull(services.get("services_nc"));
        assertNull(services.get("services_clash"));

        IDataService noGeom = Fixtures.dataService(client, "services_nogeom", "nogeom", "services_pg", "services_points", "name", 4326);
        // Pointing the geometry at a shape column the table lacks fails registration. Any
        // exception type is accepted, and String.valueOf keeps a null message from throwing.
        noGeom.getBean().setSpatialOriginFieldName("shape");
        noGeom.getBean().getAliasMap().put("shape", "shape");
        Exception missing = assertThrows(Exception.class, () -> services.register(noGeom));
        assertTrue(String.valueOf(missing.getMessage()).contains("没有找到字段shape"), String.valueOf(missing.getMessage()));
    }

    @Test
    void updateStoresTheServiceAndRepublishesItsVectorServices() throws Exception {
        IVectorServiceManager vectors = client.getVectorServiceManager();
        services.register(Fixtures.dataService(client, "services_upd", "upd", "services_pg", "services_points", "name", 4326));
        vectors.register(new VectorServiceBuilder(client).fromDataService("services_map", List.of("services_upd"), null, null, 0));
        // Versions are read before the update so that both the data service and the vector service
        // built on it can be shown to get new ones.
        String serviceVersion = services.get("services_upd").getVersion();
        String mapVersion = vectors.get("services_map").getVersion();
        Thread.sleep(5);
        IDataService ds = services.get("services_upd");
        ds.setFilter("kind = 'x'");
        services.update(ds);

        assertNotEquals(serviceVersion, services.get("services_upd").getVersion());
        assertNotEquals(mapVersion, vectors.get("services_map").getVersion());
        // A fresh manager reads the filter from the store, so the update was persisted.
        IDataServiceManager reloaded = ManagerFactory.getManager(IDataServiceManager.class, client);
        assertEquals("kind = 'x'", reloaded.get("services_upd").getBean().getFilter());
    }

    @Test
    void renameRewritesTheLayersOfItsStyles() throws Exception {
        Client full = TestHosts.client();   // the debug Client has no style manager
        IDataServiceManager services = full.getDataServiceManager();
        services.register(Fixtures.dataService(full, "services_ren", "ren", "services_pg", "services_points", "name", 4326));
        full.getVectorServiceManager().register(new VectorServiceBuilder(full).fromDataService("services_renmap", List.of("services_ren"), null, null, 0));
        IStyleManager styles = full.getStyleManager();
        // A style with no layers must not make the rename fail.
        styles.save(Fixtures.style("services_renmap", "blank", "{}"));   // no layers yet
        styles.save(Fixtures.style("services_renmap", "day", "{\"layers\":[{\"data\":\"ren\",\"type\":\"layer\"},"
                + "{\"type\":\"group\",\"children\":[{\"data\":\"ren_label\",\"type\":\"layer\"}]}]}"));

        // Renaming ren to ren2 rewrites layer data both exactly matching and prefixed: ren becomes
        // ren2, and ren_label inside a group becomes ren2_label.
        services.rename("services_ren", "ren2");
        // The id stays services_ren; only the name changes.
        assertEquals("ren2", ManagerFactory.getManager(IDataServiceManager.class, full).get("services_ren").getName());
        StyleJson day = styles.get("services_renmap_day", null).getStyleJsonBean();
        assertEquals("ren2", ((Layer) day.getLayers().get(0)).getData());
        assertEquals("ren2_label", ((Layer) day.getLayers().get(1).getChildren().get(0)).getData());
    }

    @Test
    void startStopAndUnRegister() throws Exception {
        services.register(Fixtures.dataService(client, "services_ss", "ss", "services_pg", "services_points", "name", 4326));
        // A registered service starts in standby, runs after start and reads stop after stop; the
        // fresh manager shows the run state was stored.
        assertEquals(CanStartStop.STATE_TYPE.standby, services.get("services_ss").getState());
        services.start("services_ss");
        assertEquals(CanStartStop.STATE_TYPE.run, services.get("services_ss").getState());
        assertEquals(CanStartStop.STATE_TYPE.run, ManagerFactory.getManager(IDataServiceManager.class, client).get("services_ss").getState());
        services.stop("services_ss");
        assertEquals(CanStartStop.STATE_TYPE.stop, services.get("services_ss").getState());
        // Starting an unknown id throws NotFoundException, as does a second unregister below.
        assertThrows(NotFoundException.class, () -> services.start("services_none"));

        Fixtures.settle();
        services.unRegister("services_ss");
        assertNull(services.get("services_ss"));
        // Unregistering removes both the service and its ZooKeeper node.
        assertNull(client.getZoo().checkExists().forPath("/gartalix_service_root/data_service/services_ss"));
        assertThrows(NotFoundException.class, () -> services.unRegister("services_ss"));
    }
}

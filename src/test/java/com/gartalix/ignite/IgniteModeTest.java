/*
 * Starts a Client on an embedded Ignite node whose store lives under a temporary folder, registers
 * one bean through each of six managers, updates or renames them, and snapshots what the managers
 * hold as JSON. It then stops the node, starts a fresh one over the same folder and expects the
 * same snapshot, showing the writes were persisted and not only cached. Finally it removes every
 * bean, restarts again and expects every entry to read null.
 */
package com.gartalix.ignite;

import com.gartalix.TestHosts;
import com.gartalix.bean.Jsonable;
import com.gartalix.managers.Fixtures;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.Constants.FONT_FILE_TYPE;
import com.gartalix.service.config.Constants.FONT_WEIGHT;
import com.gartalix.service.config.Constants.TEXTURE_TYPE;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.font.FontBean;
import com.gartalix.service.config.font.FontShell;
import com.gartalix.service.config.style.StyleBean;
import com.gartalix.service.config.style.StyleShell;
import com.gartalix.service.config.texture.TextureBean;
import com.gartalix.service.config.texture.TextureShell;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.manager.node.NodeManager;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.ignite.Ignition;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The managers on an embedded, persistent Ignite node, through Client(igniteAddress, port, mcastGrp, mapserverUrl). */
class IgniteModeTest {
    /**
     * Static so one folder serves every restart within the class.
     */
    @TempDir
    static Path dir;

    static int freePort() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back before the socket
        // closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A Client on a node of its own: static addresses on a free loopback range, a multicast group of this run, ignitedb under dir. */
    static Client start() throws Exception {
        System.setProperty("user.dir", dir.toString());
        int p = freePort();
        return new Client("127.0.0.1:" + p + ".." + (p + 2), freePort(), "228.7.7." + (1 + p % 250), TestHosts.mapserverUrl());
    }

    /** What the six managers hold for the ids of the test, as JSON (null when absent). */
    static Map<String, String> read(Client c) {
        Function<Jsonable, String> json = o -> o == null ? null : o.toJson();
        // String.valueOf turns a missing bean into the text null, as Map.of rejects null values;
        // the TreeMap gives a sorted, readable failure message.
        return new TreeMap<>(Map.of(
                "source", String.valueOf(json.apply(c.getDataSourcesManager().get("ignite_pg"))),
                "shell", String.valueOf(json.apply(c.getDataSourcesManager().get("ignite_shell"))),
                "data", String.valueOf(json.apply(c.getDataServiceManager().get("ignite_ds"))),
                "vector", String.valueOf(json.apply(c.getVectorServiceManager().get("ignite_vs"))),
                "font", String.valueOf(json.apply(c.getFontManager().get("Hei_normal_normal.ttf"))),
                "style", String.valueOf(json.apply(c.getStyleManager().get("ignite_vs_day", null))),
                "texture", String.valueOf(json.apply(c.getTextureManager().get("grass")))));
    }

    @Test
    void managersRunOnIgniteAndKeepTheirBeansAcrossARestart() throws Exception {
        Fixtures.table("ignite_points");
        Client c = start();
        assertTrue(Set.copyOf(c.getIgnite().cacheNames()).containsAll(
                Set.of("data_sources", "data_service", "vector_service", "font", "style", "texture")));
        // On Ignite the node manager has no metadata DAO.
        assertNull(((NodeManager) c.getNodeManager()).getMetaDataDao());

        IDataSourceInService source = Fixtures.dataSource(c, "ignite_pg", TestHosts.pgPassword());
        c.getDataSourcesManager().register(source);
        // a shell whose id and name differ from its data source's id
        c.getDataSourcesManager().register(IDataSourceInService.create(c, "ignite_shell", "terrain db",
                Fixtures.dataSource(c, "ignite_terrain", TestHosts.pgPassword()).getBean()));
        c.getDataServiceManager().register(Fixtures.dataService(c, "ignite_ds", "points", "ignite_pg", "ignite_points", "name", 4326));
        c.getVectorServiceManager().register(new VectorServiceBuilder(c).fromDataService("ignite_vs", List.of("ignite_ds"), null, null, 0));
        FontBean font = new FontBean();
        font.setFamily("Hei");
        font.setWeight(FONT_WEIGHT.normal);
        font.setFileType(FONT_FILE_TYPE.ttf);
        font.setContent(new byte[]{1, 2, 3});
        c.getFontManager().register(new FontShell(font));
        StyleBean style = new StyleBean();
        style.setOwnServer("ignite_vs");
        style.setName("day");
        style.setStyleJson("{\"layers\":[{\"data\":\"points\",\"type\":\"layer\"}],\"styles\":{}}");
        c.getStyleManager().save(new StyleShell(style));
        TextureBean texture = new TextureBean();
        texture.setId("grass");
        texture.setType(TEXTURE_TYPE.png);
        texture.setContent(new byte[]{4});
        c.getTextureManager().add(List.of(new TextureShell(texture)));

        // Each call below runs an update path of its manager, so the snapshot taken after them
        // covers what those paths write.
        c.getDataSourcesManager().update(source);
        c.getDataServiceManager().rename("ignite_ds", "spots");
        c.getVectorServiceManager().rename("ignite_vs", "streets");
        c.getFontManager().update(c.getFontManager().get("Hei_normal_normal.ttf"));
        c.getStyleManager().update(c.getStyleManager().get("ignite_vs_day", null));
        c.getTextureManager().clearDirty("grass");
        Map<String, String> written = read(c);

        // Stopping with cancel true, then starting a new Client over the same folder, is what
        // proves the beans survive a restart.
        Ignition.stop(c.getIgnite().name(), true);
        c = start();
        assertEquals(written, read(c));
        // The rename changes the vector service's name but not its id, and the data service's
        // rename to spots also rewrote the style's layer data.
        assertEquals("streets", c.getVectorServiceManager().get("ignite_vs").getName());
        assertTrue(c.getStyleManager().get("ignite_vs_day", null).getStyleJson().contains("\"data\":\"spots\""));
        assertFalse(c.getTextureManager().get("grass").getBean().getDirty());
        assertArrayEquals(new byte[]{1, 2, 3}, c.getFontManager().getContent("Hei_normal_normal.ttf"));

        // The cascading unregister also takes the style ignite_vs_day, which the last check
        // expects to read null.
        c.getVectorServiceManager().unRegisterCascade("ignite_vs");
        c.getDataServiceManager().unRegister("ignite_ds");
        c.getDataSourcesManager().unRegister("ignite_pg");
        c.getDataSourcesManager().unRegister("ignite_shell");
        c.getFontManager().unRegister("Hei_normal_normal.ttf");
        c.getTextureManager().remove(new String[]{"grass"});
        Ignition.stop(c.getIgnite().name(), true);
        c = start();
        // read is called a second time only to build the failure message.
        assertTrue(read(c).values().stream().allMatch("null"::equals), read(c).toString());
    }

    @AfterAll
    static void stop() {
        // Stops any node still running so later test classes start without it.
        Ignition.stopAll(true);
    }
}

/*
 * Exercises the style manager. Fixtures.style(server, name, json) builds a style whose id is
 * server_name, so ("vs1", "day") becomes "vs1_day". The first test saves styles, reads them, lists
 * them by owning server, checks versions, updates and removes them. The second test has freshly
 * obtained managers parse the stored JSON into StyleJson layers, groups and typed styles. It also
 * checks that a change to one child layer's data, written back and saved, survives a reload along
 * with the properties that were not touched.
 */
package com.gartalix.styles;

import com.gartalix.TestHosts;
import com.gartalix.managers.Fixtures;
import com.gartalix.resources.command.Constants.OPERATION;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleJson;
import com.gartalix.service.config.style.layer.AbstractLayer;
import com.gartalix.service.config.style.layer.Layer;
import com.gartalix.service.config.style.style.style.LineStyle;
import com.gartalix.service.config.style.style.style.PointStyle;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.style.IStyleManager;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gartalix.managers.Fixtures.style;
import static org.junit.jupiter.api.Assertions.*;

/** Styles through client.getStyleManager(), kept in Mongo and mirrored in ZooKeeper. */
class StyleManagerTest {
    /**
     * Holds a plain layer "roads" with minzoom 3, a group "labels" whose single child layer has id
     * 7 and data roads_label, and, for roads, a line style followed by a point style. The second
     * test depends on this order.
     */
    static final String LAYERS = "{\"layers\":[{\"data\":\"roads\",\"name\":\"Roads\",\"type\":\"layer\",\"minzoom\":3},"
            + "{\"name\":\"labels\",\"type\":\"group\",\"children\":[{\"id\":7,\"type\":\"layer\",\"data\":\"roads_label\"}]}],"
            + "\"styles\":{\"roads\":[{\"type\":\"line\",\"style\":[{\"strokeWidth\":1.5}]},{\"type\":\"point\",\"style\":[{\"icon\":\"a\",\"size\":3}]}]}}";
    static IStyleManager styles;

    @BeforeAll
    static void setUp() throws Exception {
        styles = TestHosts.client().getStyleManager();
    }

    /**
     * Matches on ownServer, a field the stored JSON carries, as the getJSON check below shows.
     */
    static QueryFilter ownedBy(String server) {
        QueryFilter filter = new QueryFilter();
        filter.addFilter("ownServer", OPERATION.EQ, server);
        return filter;
    }

    @Test
    void saveGetListCheckVersionAndRemove() throws Exception {
        styles.save(style("vs1", "day", "{}"));
        styles.save(style("vs2", "night", "{}"));
        // The second argument is a user. The tests pass both "anyone" and null and get the style
        // either way.
        IStyleService day = styles.get("vs1_day", "anyone");
        assertEquals("day", day.getName());
        assertTrue(styles.getJSON("vs1_day").contains("\"ownServer\":\"vs1\""));
        assertEquals(List.of("vs1_day"), styles.list(ownedBy("vs1")).stream().map(IStyleService::getId).toList());
        // A version check passes only for an existing id with its current version. A wrong version
        // fails, and so does an unknown id.
        assertTrue(styles.checkVersion("vs1_day", "anyone", day.getVersion()));
        assertFalse(styles.checkVersion("vs1_day", "anyone", "0"));
        assertFalse(styles.checkVersion("vs9_none", "anyone", day.getVersion()));

        styles.save(style("vs1", "day", LAYERS));   // same uuid: replaces the stored style
        assertEquals(LAYERS, styles.get("vs1_day", null).getStyleJson());
        IStyleService changed = style("vs1", "day", "{\"layers\":[]}");
        // After update, the version held by the object passed in is the one checkVersion accepts.
        styles.update(changed);
        assertEquals("{\"layers\":[]}", styles.get("vs1_day", null).getStyleJson());
        assertTrue(styles.checkVersion("vs1_day", null, changed.getVersion()));

        Fixtures.settle();
        // Several ids are removed in one call. Afterwards neither get nor list finds them.
        styles.remove(new String[]{"vs1_day", "vs2_night"});
        assertNull(styles.get("vs1_day", null));
        assertTrue(styles.list(ownedBy("vs1")).isEmpty());
    }

    @Test
    void layersAreReadBackFromTheSavedStyleAndRewritten() throws Exception {
        styles.save(style("vs3", "base", LAYERS));
        // A separate manager instance, so the layers come from what was stored rather than from
        // the saving manager.
        IStyleManager fresh = ManagerFactory.getManager(IStyleManager.class, TestHosts.client());
        StyleJson json = fresh.get("vs3_base", null).getStyleJsonBean();

        // Keys that the Layer does not model, such as minzoom, end up in getProperties with their
        // JSON type, so 3 stays an Integer.
        Layer roads = (Layer) json.getLayers().get(0);
        assertEquals("roads", roads.getData());
        assertEquals(3, roads.getProperties().get("minzoom"));
        // A group is an AbstractLayer but not a Layer, and its children hold the nested Layer.
        AbstractLayer group = json.getLayers().get(1);
        assertFalse(group instanceof Layer);
        assertEquals("roads_label", ((Layer) group.getChildren().get(0)).getData());
        // Styles are keyed by the layer data and typed by their "type" field, so "line" parses as
        // LineStyle and "point" as PointStyle.
        assertInstanceOf(LineStyle.class, json.getStyles().get("roads").get(0));
        assertEquals("a", ((PointStyle) json.getStyles().get("roads").get(1)).getStyle().get(0).get("icon"));

        // what a data-service rename does: rewrite the layer data and save the style again
        IStyleService saved = styles.get("vs3_base", null);
        // Editing the parsed bean alone changes nothing stored. The edit reaches storage only
        // through setStyleJson(rewritten.toJson()) followed by save.
        StyleJson rewritten = saved.getStyleJsonBean();
        ((Layer) rewritten.getLayers().get(1).getChildren().get(0)).setData("streets_label");
        saved.setStyleJson(rewritten.toJson());
        styles.save(saved);
        StyleJson again = ManagerFactory.getManager(IStyleManager.class, TestHosts.client()).get("vs3_base", null).getStyleJsonBean();
        Layer label = (Layer) again.getLayers().get(1).getChildren().get(0);
        assertEquals("streets_label", label.getData());
        // The unmodeled properties id and name survive the round trip, and the whole reserialized
        // JSON is equal.
        assertEquals(7, label.getProperties().get("id"));
        assertEquals("labels", again.getLayers().get(1).getProperties().get("name"));
        assertEquals(rewritten.toJson(), again.toJson());
        Fixtures.settle();
        styles.remove(new String[]{"vs3_base"});
    }
}

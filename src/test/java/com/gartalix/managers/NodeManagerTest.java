/*
 * Tests the node registry that ManagerFactory builds over a debug Client. Mapserver and Manager
 * nodes are registered under a type and a name, looked up, listed by query, switched offline and
 * online, refreshed and given statistics. Registration and refresh probe the node's URL, so setUp
 * prepares one address where a map server answers and one where nothing listens, and the active
 * flags and refresh results are checked against these two. All tests share the static manager and
 * use distinct node names. The list checks use lower bounds because nodes from other tests stay
 * registered.
 */
package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.node.config.INodeService;
import com.gartalix.node.config.NodeBean;
import com.gartalix.node.config.NodeQuery;
import com.gartalix.node.config.NodeType;
import com.gartalix.node.observer.Observer;
import com.gartalix.node.statistics.ServiceLog;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.node.INodeManager;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The node registry in ZooKeeper, through the NodeManager that ManagerFactory builds. */
class NodeManagerTest {
    static INodeManager nodes;
    static String live;   // a map server that answers getCellStatus
    static String dead;   // nothing listens there

    @BeforeAll
    static void setUp() throws Exception {
        nodes = ManagerFactory.getManager(INodeManager.class, TestHosts.debugClient());
        live = StringUtils.removeEnd(TestHosts.mapserverUrl(), "/mapserver");
        // Port 0 lets the OS pick a free port. The socket closes at the end of the block, which
        // leaves that port with no listener, so requests to dead fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    @Test
    void registerStoresTheNodeAndTellsObservers() throws Exception {
        // The observer pushes each node update into this queue, which lets the test wait for a
        // callback that arrives on another thread.
        BlockingQueue<NodeBean> pushed = new LinkedBlockingQueue<>();
        Observer observer = pushed::add;
        nodes.listenNodeUpdate(observer);
        assertTrue(nodes.register("Mapserver", "m1", live, true));
        NodeBean bean = pushed.poll(10, TimeUnit.SECONDS);
        while (bean != null && !"m1".equals(bean.getName())) bean = pushed.poll(10, TimeUnit.SECONDS);
        assertNotNull(bean, "observer was not told of the new node");
        assertEquals(live, bean.getUrl());
        // Removes the observer so it receives no further updates from the registrations that
        // follow.
        nodes.removeListenNodeUpdate(observer);

        INodeService m1 = nodes.get("Mapserver", "m1");
        // The node id is the type and the name joined by an underscore.
        assertEquals("Mapserver_m1", m1.getId());
        assertEquals(NodeType.Mapserver, m1.getBean().getType());
        assertTrue(m1.getBean().getActive(), "a reachable map server registers active");
        // m1 is registered with true as its fourth argument, and getLocalNode then returns it;
        // every later registration passes false.
        assertEquals("m1", nodes.getLocalNode().getName());
        assertTrue(nodes.checkVersion("Mapserver", "m1", m1.getVersion()));
        // checkVersion matches only the node's current version, so a stale value or an unknown
        // node gives false.
        assertFalse(nodes.checkVersion("Mapserver", "m1", "0"));
        assertFalse(nodes.checkVersion("Mapserver", "nobody", m1.getVersion()));

        // Registering at an address with no listener still stores the node, but its active flag is
        // false.
        nodes.register("Mapserver", "m0", dead, false);
        assertFalse(nodes.get("Mapserver", "m0").getBean().getActive(), "an unreachable map server registers inactive");
    }

    @Test
    void aNodeWithoutUrlIsInactive() {
        // the two-argument factory leaves the URL null: the probe answers false instead of throwing
        assertFalse(INodeService.create("Mapserver", "nourl").isActive());
        assertFalse(INodeService.create("Manager", "nourl").isActive());
    }

    @Test
    void listAndFindOneFilterByQuery() {
        nodes.register("Manager", "g1", dead, false);
        nodes.register("Manager", "g2", dead, false);
        NodeQuery managers = new NodeQuery();
        managers.setType(NodeType.Manager);
        List<INodeService> found = nodes.list(managers);
        // Other tests register Manager nodes on the same shared manager, so only a lower bound on
        // the count holds.
        assertTrue(found.size() >= 2);
        assertTrue(found.stream().allMatch(n -> n.getBean().getType() == NodeType.Manager));
        NodeQuery byName = new NodeQuery();
        byName.setName("g2");
        assertEquals("Manager_g2", nodes.findOne(byName).getId());
        byName.setName("none");
        // findOne returns null, not an exception, when no node matches.
        assertNull(nodes.findOne(byName));
        assertTrue(nodes.findAll().size() >= found.size());
    }

    @Test
    void offlineAndOnlineSwitchTheStoredState() {
        nodes.register("Manager", "g3", dead, false);
        // offline writes the active flag into the stored bean, as the get that follows shows.
        assertTrue(nodes.offline("Manager", "g3"));
        assertFalse(nodes.get("Manager", "g3").getBean().getActive());
        NodeQuery q = new NodeQuery();
        q.setName("g3");
        // The query requires both the name and an active flag of true, so it hides g3 for as long
        // as g3 is offline.
        q.setActive(true);
        assertNull(nodes.findOne(q));
        assertTrue(nodes.online("Manager", "g3"));
        assertEquals("Manager_g3", nodes.findOne(q).getId());
        // unRegister returns true for an existing node, and get then returns null.
        assertTrue(nodes.unRegister("Manager", "g3"));
        assertNull(nodes.get("Manager", "g3"));
    }

    @Test
    void refreshRenewsTheVersionOfAReachableNodeOnly() throws Exception {
        // m2 sits at the live address, so refresh can reach it and gives it a new version.
        nodes.register("Mapserver", "m2", live, false);
        String before = nodes.get("Mapserver", "m2").getVersion();
        Thread.sleep(5);
        assertTrue(nodes.refresh("Mapserver", "m2"));
        assertFalse(nodes.checkVersion("Mapserver", "m2", before));
        assertTrue(nodes.checkVersion("Mapserver", "m2", nodes.get("Mapserver", "m2").getVersion()));

        // m3 sits at the dead address, so refresh returns false and the stored version stays the
        // one read before.
        nodes.register("Mapserver", "m3", dead, false);
        String kept = nodes.get("Mapserver", "m3").getVersion();
        Thread.sleep(5);
        assertFalse(nodes.refresh("Mapserver", "m3"));
        assertTrue(nodes.checkVersion("Mapserver", "m3", kept));
    }

    @Test
    void refreshStatisticsLogStoresTheLogWithTheNode() {
        nodes.register("Manager", "g4", dead, false);
        ServiceLog log = new ServiceLog();
        log.setServiceName("roads");
        log.setSuccess(7L);
        StatisticsLog stats = new StatisticsLog();
        stats.setServiceLogs(List.of(log));
        // The statistics carry one log: service "roads" with 7 successes. It is read back from the
        // node's stored bean below.
        assertTrue(nodes.refreshStatisticsLog("Manager", "g4", stats));
        ServiceLog stored = nodes.get("Manager", "g4").getBean().getStatistics().getServiceLogs().get(0);
        assertEquals("roads", stored.getServiceName());
        assertEquals(7L, stored.getSuccess());
    }
}

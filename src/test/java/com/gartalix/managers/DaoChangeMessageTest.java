/*
 * Registers a data source, data service and vector service on a debug Client with a listener
 * installed. It then reads the JSON change messages the listener queues for the vector service's
 * addition and removal.
 */
package com.gartalix.managers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.TestHosts;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The change messages the ZooKeeper DAOs hand to the listener set with AbstractZkDao.setListener. */
class DaoChangeMessageTest {
    /**
     * A blocking queue lets the test wait up to 10 seconds for each message with poll.
     */
    static final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    static final Consumer<String> listener = m -> {
        messages.add(m);
        AbstractZkDao.setListener(DaoChangeMessageTest.listener, null);   // armed again, as a pushing server does
    };

    @Test
    void vectorServiceChangesReachTheListenerAsJson() throws Exception {
        Client client = TestHosts.debugClient();
        IVectorServiceManager vectors = client.getVectorServiceManager();
        Fixtures.table("push_points");
        client.getDataSourcesManager().register(Fixtures.dataSource(client, "push_pg", TestHosts.pgPassword()));
        // The listener is set after the data source is registered and just before the beans whose
        // messages are read.
        AbstractZkDao.setListener(listener, null);
        // data sources and data services have no manager in their DAO, so they send nothing
        client.getDataServiceManager().register(Fixtures.dataService(client, "push_ds", "points", "push_pg", "push_points", "name", 4326));
        vectors.register(new VectorServiceBuilder(client).fromDataService("push_map", List.of("push_ds"), null, null, 0));

        // As the data service sends nothing, the first message must be the vector service's
        // CHILD_ADDED, carrying the full bean.
        JSONObject added = JSON.parseObject(messages.poll(10, TimeUnit.SECONDS));
        assertEquals("/gartalix_service_root/vector_service", added.getString("beanType"));
        assertEquals("CHILD_ADDED", added.getString("eventType"));
        assertEquals("push_map", added.getString("id"));
        // The layer is keyed and identified by the data service's name, points.
        assertEquals("points", added.getJSONObject("bean").getJSONObject("layerMap").getJSONObject("points").getString("id"));

        vectors.unRegister("push_map");
        JSONObject removed = JSON.parseObject(messages.poll(10, TimeUnit.SECONDS));
        assertEquals("CHILD_REMOVED", removed.getString("eventType"));
        assertEquals("push_map", removed.getString("id"));
        // A removal message names the id but carries no bean.
        assertNull(removed.get("bean"));
    }
}

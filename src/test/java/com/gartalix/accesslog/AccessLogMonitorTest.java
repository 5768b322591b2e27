/*
 * Registers a Mapserver node that points at the test mapserver. It then starts a monitor, with
 * deleting and archiving off, on a folder holding the sample access.log, and polls the node's
 * statistics for up to 20 seconds until service logs appear.
 */
package com.gartalix.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalix.TestHosts;
import com.gartalix.node.statistics.ServiceLog;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.client.Client;
import com.gartalix.service.httpstatistic.AccessLogMonitor;
import com.gartalix.service.manager.node.INodeManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A monitor pass over a folder of access logs writes its statistics to the local node. */
class AccessLogMonitorTest {

  @Test
  void passWritesStatisticsToLocalNode(@TempDir Path dir) throws Exception {
    Client client = TestHosts.client();
    INodeManager nodes = client.getNodeManager();
    nodes.register("Mapserver", "accesslog-node", TestHosts.mapserverUrl(), true);
    AccessLogLines.write(dir);
    AccessLogMonitor.setLogMonitorOn(dir.toString(), "{\"interval\": 1, \"deleteLogs\": false, \"archiveLogs\": false}");

    StatisticsLog stats = null;
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      // The bean is read again each round, since the statistics reach the node only after a
      // monitor pass commits them.
      stats = nodes.get("Mapserver", "accesslog-node").getBean().getStatistics();
      if (stats != null && !stats.getServiceLogs().isEmpty()) {
        break;
      }
      Thread.sleep(200);
    }
    assertNotNull(stats);
    Map<String, ServiceLog> svc = stats.getServiceLogs().stream().collect(Collectors.toMap(ServiceLog::getServiceName, Function.identity()));
    // A1 and A2 name svcA and B1 names svcB, so 2 and 1 successes; the blank and broken lines add
    // nothing. Two client IPs give two traffic logs, and two service names give two domain logs.
    assertEquals(2L, svc.get("svcA").getSuccess());
    assertEquals(1L, svc.get("svcB").getSuccess());
    assertEquals(2, stats.getTrafficLogs().size());
    assertEquals(2, stats.getDomainLogs().size());
    assertTrue(Files.exists(dir.resolve("access.log")), "deleteLogs false keeps the file");
  }
}

/*
 * Drives the static aggregator directly: lines parsed with AccessLogPO.parseTokens go in through
 * consumeAsync, flushBuffer pushes a partly filled buffer on, and commitIndices returns the counts
 * gathered so far and starts over. That state is static and shared by every test, so each test
 * ends with a commit and the next one starts from empty counts. The last test races commits
 * against a feeding thread to show no count is lost between buffer swaps and commits.
 */
package com.gartalix.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalix.TestHosts;
import com.gartalix.node.statistics.ClientLog;
import com.gartalix.node.statistics.DomainLog;
import com.gartalix.node.statistics.ServiceLog;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.node.statistics.TrafficLog;
import com.gartalix.service.client.Client;
import com.gartalix.service.httpstatistic.AccessLogPO;
import com.gartalix.service.httpstatistic.HttpStatisticIndices;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Parsing of log lines and the counts HttpStatisticIndices commits from them. */
class HttpStatisticIndicesTest {

  /**
   * The separator is escaped because a bare | in a regular expression means alternation; each
   * token then lands at its fixed position.
   */
  private static AccessLogPO parse(String line) {
    return AccessLogPO.parseTokens(line.split(" \\| "));
  }

  @Test
  void parseTokensReadsFieldsByPosition() {
    AccessLogPO po = parse(AccessLogLines.A1);
    assertEquals("2024-01-01 10:00:00", po.timestamp);
    // The pid comes from the bracketed [1975] and the cost from the number before ms.
    assertEquals(1975, po.pid);
    assertEquals("10.0.0.1", po.clientIp);
    assertEquals("GET", po.method);
    assertEquals("/vt/svcA/1/2/3", po.requestPath);
    assertEquals(200, po.statusCode);
    assertEquals(1000L, po.contentLength);
    assertEquals(100, po.costTimeMs);
    assertEquals("http://x.com/", po.refer);
    assertEquals("svcA", po.vtileServiceName);
    assertEquals(AccessLogLines.CHROME, po.clientApplication);

    // the service name (index 9) is read before the client ip: a short line keeps the defaults from there on
    AccessLogPO shortLine = AccessLogPO.parseTokens(new String[] {"t", "[7]", "10.0.0.9"});
    assertEquals(7, shortLine.pid);
    assertEquals("-", shortLine.clientIp);
    // A status token that is not a number leaves statusCode at 0 rather than failing the parse.
    assertEquals(0, parse("t | [1] | ip | GET | / | x | y | z ms | r | s | ua").statusCode);
  }

  @Test
  void commitCountsPerClientServiceAndDomainThenResets() {
    for (String line : new String[] {AccessLogLines.A1, AccessLogLines.A2, AccessLogLines.B1}) {
      HttpStatisticIndices.consumeAsync(parse(line));
    }
    HttpStatisticIndices.flushBuffer();
    StatisticsLog s = HttpStatisticIndices.commitIndices();

    Map<String, TrafficLog> traffic = s.getTrafficLogs().stream().collect(Collectors.toMap(TrafficLog::getRemoteIp, Function.identity()));
    assertEquals(3000L, traffic.get("10.0.0.1").getRequestTraffic());
    assertEquals(500L, traffic.get("10.0.0.2").getRequestTraffic());

    Map<String, ServiceLog> svc = s.getServiceLogs().stream().collect(Collectors.toMap(ServiceLog::getServiceName, Function.identity()));
    assertEquals(2L, svc.get("svcA").getSuccess());
    assertEquals(1500L, svc.get("svcA").getResponseBytes());
    assertEquals(150L, svc.get("svcA").getResponseTime());
    assertEquals(1L, svc.get("svcB").getSuccess());

    Map<String, DomainLog> dom = s.getDomainLogs().stream().collect(Collectors.toMap(DomainLog::getServerName, Function.identity()));
    // Each domain log is keyed by service name and keeps the referer of that service's lines.
    assertEquals("http://x.com/", dom.get("svcA").getUrl());
    assertEquals(2L, dom.get("svcA").getCount());
    assertEquals("http://y.com/", dom.get("svcB").getUrl());

    // one client log per ip, its user agent parsed from the first line of that ip
    Map<Long, ClientLog> cli = s.getClientLogs().stream().collect(Collectors.toMap(ClientLog::getCount, Function.identity()));
    // Keying by count works only because the two IPs sent a different number of lines, two for the
    // Chrome one and one for curl.
    assertEquals(2, cli.size());
    ClientLog chrome = cli.get(2L);
    assertEquals("Chrome", chrome.getBrowser());
    assertEquals("74.0.3729.169", chrome.getBrowserVersion());
    assertEquals("Windows", chrome.getOs());
    assertEquals("NT 10.0", chrome.getOsVersion());
    assertEquals("x64", chrome.getPlatform());
    ClientLog curl = cli.get(1L);
    assertEquals("curl", curl.getBrowser());
    assertEquals("7.68.0", curl.getBrowserVersion());
    assertEquals("UNKNOWN", curl.getOs());

    // A second commit with nothing consumed in between comes back empty, showing the commit resets
    // the counts.
    StatisticsLog next = HttpStatisticIndices.commitIndices();
    assertTrue(next.getServiceLogs().isEmpty() && next.getClientLogs().isEmpty());
  }

  @Test
  void bufferSwapsLoseNoLine() {
    int n = 2500; // over two full buffers of 1000
    for (int i = 0; i < n; i++) {
      HttpStatisticIndices.consumeAsync(parse(AccessLogLines.B1));
    }
    // 2500 lines fill two buffers and leave 500 in a third, which only flushBuffer hands on.
    HttpStatisticIndices.flushBuffer();
    StatisticsLog s = HttpStatisticIndices.commitIndices();
    assertEquals(1, s.getServiceLogs().size());
    assertEquals((long) n, s.getServiceLogs().get(0).getSuccess());
    // 500 bytes each over 2500 lines gives 1,250,000.
    assertEquals(500L * n, s.getTrafficLogs().get(0).getRequestTraffic());
  }

  @Test
  void commitsDuringReductionsLoseNoCount() throws Exception {
    // the monitors that earlier tests left running commit each second through Client.getInstance(): without it they skip
    Client client = TestHosts.swapInstance(null);
    try {
      Thread.sleep(200);
      int n = 50_500;   // not a whole number of batches, so flushBuffer waits for the last reduction
      AccessLogPO line = parse(AccessLogLines.B1);
      Thread feeder = new Thread(() -> {
        for (int i = 0; i < n; i++) {
          HttpStatisticIndices.consumeAsync(line);
        }
      });
      feeder.start();
      long counted = 0;
      // Each commit returns only what arrived since the previous one. Summing every commit, plus
      // the final one after the flush, must therefore give exactly n.
      while (feeder.isAlive()) {   // a timer's commit, while the pool reduces the batches
        counted += successes(HttpStatisticIndices.commitIndices());
        Thread.sleep(1);
      }
      HttpStatisticIndices.flushBuffer();
      counted += successes(HttpStatisticIndices.commitIndices());
      assertEquals(n, counted);
    } finally {
      TestHosts.swapInstance(client);
    }
  }

  private static long successes(StatisticsLog s) {
    return s.getServiceLogs().stream().mapToLong(ServiceLog::getSuccess).sum();
  }
}

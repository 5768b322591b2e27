/*
 * Aggregates HTTP access logs into per-client and per-service totals, using two lists that swap
 * roles and a 4-thread pool. consumeAsync appends to the front list. Once that list holds 1000
 * entries, swapCache moves it to the back slot, and performStatistics reduces the back list into
 * the shared maps off the caller's thread, then clears it. commitIndices holds the class lock that
 * reductions also take, turns the maps into a StatisticsLog and empties them, so each commit
 * reports only what was reduced since the previous one. Calling flushBuffer first forces a swap
 * and waits, so a partly filled front list reaches that commit.
 */
package com.gartalix.service.httpstatistic;

import com.gartalix.node.statistics.ClientLog;
import com.gartalix.node.statistics.DomainLog;
import com.gartalix.node.statistics.ServiceLog;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.node.statistics.TrafficLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpStatisticIndices {
    private static Logger Log = LoggerFactory.getLogger(HttpStatisticIndices.class);

    /**
     * Threshold at which consumeAsync hands the front list off, and also the size above which
     * swapCache drops a batch.
     */
    private static final int BUFFER_SIZE = 1000;
    // 日志缓存 (1000)
    private static ArrayList<AccessLogPO> _logCache = new ArrayList<>(BUFFER_SIZE);
    // 日志缓存后备 (1000)
    private static ArrayList<AccessLogPO> _logCacheBackend = new ArrayList<>(BUFFER_SIZE);

    // 线程池
    private static final ForkJoinPool myThreadPool = new ForkJoinPool(4);

    // Client分组Map
    private static Map<String, Long> mapClientReqCount = new ConcurrentHashMap<>();
    /**
     * Keyed by client IP together with mapClientReqCount. reduceClient adds an IP to both maps and
     * to mapClientExamples in one pass, so commitIndices finds a byte total for every IP in the
     * count map.
     */
    private static Map<String, Long> mapClientTotalBytes = new ConcurrentHashMap<>();

    // client 对应的示例
    private static Map<String, AccessLogPO> mapClientExamples = new ConcurrentHashMap<>();

    // ServiceName 分组Map
    private static Map<String, Long> mapSvcReqCount = new ConcurrentHashMap<>();
    /**
     * Summed response time per service name; commitIndices divides it by the request count to get
     * the average.
     */
    private static Map<String, Long> mapSvcTotalTime = new ConcurrentHashMap<>();
    private static Map<String, Long> mapSvcTotalBytes = new ConcurrentHashMap<>();

    // service 对应的示例
    private static Map<String, AccessLogPO> mapSvcExamples = new ConcurrentHashMap<>();

    /**
     * Called once per log. It does not wait for the reduction, but the swap may sleep for up to
     * about one second while a previous batch is still being cleared. Exceptions, including an
     * interrupted sleep, are logged and not rethrown.
     */
    public static void consumeAsync(AccessLogPO acclog) {
        try {
            _logCache.add(acclog);
            if (_logCache.size() >= BUFFER_SIZE) {
                swapCache();
                performStatistics();    // 异步执行统计
            }
        }catch (Exception ex) {
            Log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Builds one ClientLog and one TrafficLog per client IP, and one ServiceLog and one DomainLog
     * per service name, from the maps filled so far. Logs still sitting in either list are not
     * counted until they are reduced. Reductions wait for the class lock that a commit holds.
     */
    public static synchronized StatisticsLog commitIndices() {
        int clientCount = mapClientReqCount.size();
        int svcCount = mapSvcReqCount.size();
        // The key views are live. Reductions cannot add keys while the loops run because they need
        // the same class lock.
        Set<String> cliIps = mapClientReqCount.keySet();
        Set<String> svcNames = mapSvcReqCount.keySet();

        List<ClientLog> clientLogs = new ArrayList<>(clientCount);
        List<TrafficLog> trafficLogs = new ArrayList<>(clientCount);
        List<ServiceLog> serviceLogs = new ArrayList<>(svcCount);
        List<DomainLog> domainLogs = new ArrayList<>(svcCount);

        // === 遍历发送 Client统计 ===
        for(String cliIp: cliIps) {
            // Unboxing never meets a missing key, since every IP in the count map was put in the
            // bytes map during the same reduction.
            long reqTotalCount = mapClientReqCount.get(cliIp);
            long reqTotalBytes = mapClientTotalBytes.get(cliIp);

            // ****** #1 发送Client统计 ******
            ClientLog clientLog = new ClientLog();
            clientLog.setCount(reqTotalCount);
            // 使用 client 抽取的案例日志，解析其 userAgent等
            if (mapClientExamples.containsKey(cliIp)) {
                AccessLogPO acclog = mapClientExamples.get(cliIp);
                // The example is the first log reduced for this IP since the last commit. parseUA
                // returns null for an empty user agent, and then the OS and browser fields stay
                // unset.
                UAParser.UserAgentPO ua = UAParser.parseUA(acclog.clientApplication);
                if (null != ua) {
                    clientLog.setOs(ua.os);
                    clientLog.setOsVersion(ua.osVersion);
                    clientLog.setPlatform(ua.cpuArch);
                    clientLog.setBrowser(ua.browser);
                    clientLog.setBrowserVersion(ua.browserVersion);
                }
            }

            // ****** #2 发送Traffic统计 ******
            TrafficLog trafficLog = new TrafficLog();
            trafficLog.setRemoteIp(cliIp);
            trafficLog.setRequestTraffic(reqTotalBytes);

            // ****** 发送 ********
            clientLogs.add(clientLog);
            trafficLogs.add(trafficLog);
        }

        // === 遍历发送 Service统计 ===
        for(String svc: svcNames) {
            long reqTotalCount = mapSvcReqCount.get(svc);
            long reqTotalTimeMs = mapSvcTotalTime.get(svc);
            long reqTotalBytes = mapSvcTotalBytes.get(svc);
            AccessLogPO exampleLog = mapSvcExamples.get(svc);

            // ****** #1 发送Service统计 ******
            ServiceLog serviceLog = new ServiceLog();
            serviceLog.setServiceName(svc);
            // The count is at least 1 for every key, so the division is defined. Integer division
            // truncates: times of 10, 20 and 31 ms over 3 requests give 61 / 3 = 20 ms, and bytes
            // of 300, 600 and 900 give 600.
            long avgBytes = reqTotalBytes / reqTotalCount;
            long avgTimeMs = reqTotalTimeMs / reqTotalCount;
            serviceLog.setResponseBytes(avgBytes);
            serviceLog.setResponseTime(avgTimeMs);
            // 不成功的 . TODO
            serviceLog.setSuccess(reqTotalCount);

            // ****** #2 发送Domain统计 ******
            DomainLog domainLog = new DomainLog();
            domainLog.setServerName(svc);
            // reduceService stores an example whenever it first counts a service, so exampleLog is
            // present here; its refer field supplies the URL.
            domainLog.setUrl(exampleLog.refer);
            domainLog.setCount(reqTotalCount);

            // ****** 发送 ********
            serviceLogs.add(serviceLog);
            domainLogs.add(domainLog);
        }

        // Clearing while still holding the lock starts the next period from zero. Anything reduced
        // afterwards goes to the next commit.
        mapClientExamples.clear();
        mapClientReqCount.clear();
        mapClientTotalBytes.clear();

        mapSvcExamples.clear();
        mapSvcReqCount.clear();
        mapSvcTotalTime.clear();
        mapSvcTotalBytes.clear();

        StatisticsLog statisBean = new StatisticsLog();

        statisBean.setClientLogs(clientLogs);
        statisBean.setTrafficLogs(trafficLogs);
        statisBean.setServiceLogs(serviceLogs);
        statisBean.setDomainLogs(domainLogs);
        Log.info("提交统计日志。 1号前台队列：{}， 2号后备队列：{}", _logCache.size(), _logCacheBackend.size());
        return statisBean;
    }

    // ====== 辅助方法 ==========

    public static void flushBuffer() {
        try {
            // An empty front list needs no swap, and the back list is left as it is.
            if (0 == _logCache.size()) return;
            swapCache();
            performStatistics().join();    // 等待统计完成，随后的 commitIndices 才能取到本次数据
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
            // Thread.sleep in swapCache can throw InterruptedException. The interrupt flag is set
            // again so callers can still see it.
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }

    /**
     * 检查后备日志列表是否已经被使用。如果未被使用，与前台列表交换
     * @throws Exception 同步中断
     */
    private static void swapCache() throws Exception {
        // Captured before waiting, so this same list object becomes the new front list after the
        // swap.
        ArrayList<AccessLogPO> back = _logCacheBackend;

        // 尝试等待后备队列数据被清空。如果等待超过一定时间，通过锁强制交换
        int times = 0;
        int maxTimes = 10;
        boolean timedOut = false;

        // A non-empty back list means the previous reduction has not cleared it yet. Polling every
        // 100 ms for at most 10 tries bounds the wait at about one second.
        while (back.size() > 0) {
            Thread.sleep(100);
            times++;
            if (times >= maxTimes) {
                timedOut = true;
                Log.warn("SwapCache TIMEOUT, Maximum times exceeded, alreay tried " + times + " times");
                break;
            }
        }

        // After a timeout the swap takes the back list's monitor, which a running reduction holds
        // until it has cleared the list. Entries still left in that list then become part of the
        // new front list.
        if (timedOut) {
            Log.info("Timed out, locking");
            // 锁后重新交换 （后备队列不管能不能消费完毕，都只能拿出来消费掉）
            synchronized (_logCacheBackend) {
                Log.info("Lock acquired. front:{}, back:{}", _logCache.size(), _logCacheBackend.size());
                _logCacheBackend = _logCache;
                _logCache = back;
            }
        } else {
            _logCacheBackend = _logCache;
            _logCache = back;
        }

        // Both lists holding more than 1000 entries means the front kept growing while a batch
        // waited. The batch just moved to the back is cleared and never reduced.
        if (_logCacheBackend.size() > BUFFER_SIZE && _logCache.size() > BUFFER_SIZE) {
            Log.error("access logs double_buffer overflowed, the batch of logs will be abandoned");
            _logCacheBackend.clear();
        }
    }

    /**
     * 执行统计
     */
    private static CompletableFuture<Void> performStatistics() {
        // The reduction runs on the 4-thread pool; only flushBuffer waits for it.
        return CompletableFuture.runAsync(() -> {
            try {
                // The back list is read when the task runs, not when it is submitted. Its monitor
                // lets a timed-out swapCache wait for this reduction, and the class lock keeps
                // commitIndices from reading or clearing the maps in the middle of a batch.
                synchronized(_logCacheBackend) {
                    synchronized (HttpStatisticIndices.class) {
                        reduceClient();
                        reduceService();
                    }
                    // Clearing marks the back list as free, which ends the polling in swapCache.
                    _logCacheBackend.clear();
                }

                // 打印排队日志
                ForkJoinPool pool = myThreadPool;
                int waitingTasks = pool.getQueuedSubmissionCount();
                int runningTasks = pool.getActiveThreadCount();
                // A warning is logged only when more than 10 submissions are queued behind the 4
                // workers.
                if (waitingTasks > 10) {
                    Log.warn("LogProcessing Pool tasks, running:{}, queuing:{}", runningTasks, waitingTasks);
                }
            }
            catch (Exception ex) {
                Log.error(ex.getMessage(), ex);
            }
        }, myThreadPool);
    }

    /**
     * Counts requests and sums contentLength per client IP. The containsKey-then-put steps are not
     * atomic on their own and depend on the class lock held by performStatistics.
     */
    private static void reduceClient() {
        ArrayList<AccessLogPO> logs = _logCacheBackend;
        if (0 == logs.size()) {
            return;
        }
        // Client统计
        logs.stream().forEach(acclog -> {
            String ip = acclog.clientIp;
            Long bytes = acclog.contentLength;

            if (!mapClientReqCount.containsKey(ip)) {
                mapClientReqCount.put(ip, 1L);
            } else {
                mapClientReqCount.put(ip, mapClientReqCount.get(ip) + 1L);
            }

            if (!mapClientTotalBytes.containsKey(ip)) {
                mapClientTotalBytes.put(ip, bytes);
            } else {
                mapClientTotalBytes.put(ip, mapClientTotalBytes.get(ip) + bytes);
            }

            // 保存 client 首个案例
            if (!mapClientExamples.containsKey(ip)) {
                // Only the first log per IP is kept, until commitIndices clears the map.
                mapClientExamples.put(ip, acclog);
            }
        });
    }

    /**
     * Same pattern as reduceClient, keyed by vtileServiceName, with a response-time sum kept
     * alongside the count and bytes.
     */
    private static void reduceService() {
        ArrayList<AccessLogPO> logs = _logCacheBackend;
        if (0 == logs.size()) {
            return;
        }
        // Service统计
        logs.stream().forEach(acclog -> {
            String svcName = acclog.vtileServiceName;
            Long timeMs = (long)acclog.costTimeMs;
            Long bytes = acclog.contentLength;

            // service ：请求总次数，请求平均耗时、请求平均流量
            if (!mapSvcReqCount.containsKey(svcName)) {
                mapSvcReqCount.put(svcName, 1L);
            } else {
                mapSvcReqCount.put(svcName, mapSvcReqCount.get(svcName) + 1L);
            }

            if (!mapSvcTotalTime.containsKey(svcName)) {
                mapSvcTotalTime.put(svcName, timeMs);
            } else {
                mapSvcTotalTime.put(svcName, mapSvcTotalTime.get(svcName) + timeMs);
            }

            if (!mapSvcTotalBytes.containsKey(svcName)) {
                mapSvcTotalBytes.put(svcName, bytes);
            } else {
                mapSvcTotalBytes.put(svcName, mapSvcTotalBytes.get(svcName) + bytes);
            }

            // 保存 svc 首个案例
            if (!mapSvcExamples.containsKey(svcName)) {
                mapSvcExamples.put(svcName, acclog);
            }
        });
    }
}

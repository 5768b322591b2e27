/*
 * Live per-service counters for tile requests, plus the largest time cost seen.
 */
package com.gartalix.service.httpstatistic;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RealtimeTileReqeustStatis {
    public String serviceName = "";
    public AtomicInteger exceptionCount = new AtomicInteger(0);
    public AtomicInteger timeoutCount = new AtomicInteger(0);
    public AtomicInteger requestCount = new AtomicInteger(0);
    public AtomicLong msMax = new AtomicLong(0);

    public void updateMaxTimecost(long cost) {
        msMax.updateAndGet(val -> Math.max(cost, val));
    }

    public void resetExceptionCount() {
        // Swaps in a new object rather than zeroing the counter, so a reference taken earlier
        // keeps the old count.
        exceptionCount = new AtomicInteger(0);
    }
}

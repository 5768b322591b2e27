/*
 * Record of traffic attributed to one client IP, with the amount held as a boxed Long that stays
 * null until set.
 */
package com.gartalix.node.statistics;

/**
 * 用户流量记录
 */
public class TrafficLog {

    String remoteIp; //用户ip

    Long requestTraffic; //流量

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public Long getRequestTraffic() {
        return requestTraffic;
    }

    public void setRequestTraffic(Long requestTraffic) {
        this.requestTraffic = requestTraffic;
    }
}

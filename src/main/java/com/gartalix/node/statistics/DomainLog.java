/*
 * Plain bean counting requests from one source URL to one service; it is an entry in
 * StatisticsLog's domain list.
 */
package com.gartalix.node.statistics;

/**
 * 来源域名访问记录
 */
public class DomainLog {

    String serverName; //服务名称
    String url; //来源地址
    Long count; //请求数

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}

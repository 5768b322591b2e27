/*
 * Groups a node's access statistics into four lists (client, traffic, service and source-domain
 * entries). It is carried inside NodeBean, so it is serialized with the node's JSON. Lists are
 * stored and returned exactly as given, and a list that was never set is null, not empty.
 */
package com.gartalix.node.statistics;

import java.util.List;

/**
 * 节点访问统计，由访问日志统计得出
 */
public class StatisticsLog {

    List<ClientLog> clientLogs; //客户端统计
    List<TrafficLog> trafficLogs; //用户流量统计
    List<ServiceLog> serviceLogs; //服务访问统计
    List<DomainLog> domainLogs; //来源域名统计

    public List<ClientLog> getClientLogs() {
        return clientLogs;
    }

    public void setClientLogs(List<ClientLog> clientLogs) {
        this.clientLogs = clientLogs;
    }

    public List<TrafficLog> getTrafficLogs() {
        return trafficLogs;
    }

    public void setTrafficLogs(List<TrafficLog> trafficLogs) {
        this.trafficLogs = trafficLogs;
    }

    public List<ServiceLog> getServiceLogs() {
        return serviceLogs;
    }

    public void setServiceLogs(List<ServiceLog> serviceLogs) {
        this.serviceLogs = serviceLogs;
    }

    public List<DomainLog> getDomainLogs() {
        return domainLogs;
    }

    public void setDomainLogs(List<DomainLog> domainLogs) {
        this.domainLogs = domainLogs;
    }
}

/*
 * Describes one cluster node (type, URL, name, version, active flag and access statistics) and
 * serializes itself with fastjson through its getters. A node's id is its type name and its node
 * name joined by an underscore.
 */
package com.gartalix.node.config;

import com.alibaba.fastjson.JSON;
import com.gartalix.node.statistics.StatisticsLog;

/**
 * 节点信息，以 JSON 存放在 zookeeper 的 data 节点中；id 为 类型_名称
 */
public class NodeBean {
    NodeType type;
    String url;
    String name;
    String version;
    Boolean active;
    StatisticsLog statistics;

    /**
     * Example: a type whose name() is A and the name n1 give A_n1; a null type throws
     * NullPointerException.
     */
    public static String buildUUid(NodeType type, String name) {
        return type.name() + "_" + name;
    }

    /**
     * Because this is a getter, fastjson also writes it as a uuid property in toJson, so type must
     * be set before serializing.
     */
    public String getUuid() {
        return buildUUid(type, name);
    }

    public NodeType getType() { return type; }

    public void setType(NodeType type) { this.type = type; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public Boolean getActive() { return active; }

    public void setActive(Boolean active) { this.active = active; }

    public StatisticsLog getStatistics() { return statistics; }

    public void setStatistics(StatisticsLog statistics) { this.statistics = statistics; }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}

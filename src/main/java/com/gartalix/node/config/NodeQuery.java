/*
 * Criteria for looking up nodes by active flag, URL, name and type; the fields are boxed so that
 * an unset criterion stays null.
 */
package com.gartalix.node.config;

/**
 * 节点查询条件，为空的条件不参与过滤
 */
public class NodeQuery {
    private Boolean active;
    private String url;
    private String name;
    private NodeType type;

    public Boolean getActive() { return active; }

    public void setActive(Boolean active) { this.active = active; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public NodeType getType() { return type; }

    public void setType(NodeType type) { this.type = type; }
}

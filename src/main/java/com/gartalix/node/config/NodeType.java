/*
 * Node kinds, each carrying a name and a human-readable description.
 */
package com.gartalix.node.config;

public enum NodeType {
    Mapserver("Mapserver","渲染引擎节点"),
    Manager("Manager","管理系统节点"),
    Cut("Cut","矢量切片节点");
    String name;
    String desc;
    private NodeType(String name,String desc){
        this.name = name;
        this.desc = desc;
    }
}

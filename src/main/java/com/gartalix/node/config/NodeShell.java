/*
 * Pairs a NodeBean, which holds the data and its JSON form, with an AbstractNode chosen by the
 * bean's type that probes the bean's URL. Identity, name, version, statistics and serialization go
 * to the bean; only isActive goes to the node.
 */
package com.gartalix.node.config;

import com.gartalix.node.service.ManagerNodeService;
import com.gartalix.node.service.MapserverNodeService;
import com.gartalix.node.service.abstractclass.AbstractNode;
import com.gartalix.node.statistics.StatisticsLog;

public class NodeShell implements INodeService{

    NodeBean bean = null;

    AbstractNode node = null;

    /**
     * The bean's type must be set: Mapserver and Manager get their node service, while Cut or any
     * other type throws RuntimeException, so no shell exists for them.
     */
    public NodeShell(NodeBean bean){
        this.bean = bean;
        if(bean.getType().equals(NodeType.Mapserver)){
            node = new MapserverNodeService(bean.getUrl());
        }else if(bean.getType().equals(NodeType.Manager)){
            node = new ManagerNodeService(bean.getUrl());
        }else {
            throw new RuntimeException("暂不支持类型");
        }
    }

    @Override
    public String getId() {
        return bean.getUuid();
    }

    @Override
    public Boolean isActive() {
        return node.isActive();
    }

    @Override
    public void setStatistics(StatisticsLog log) {
        bean.setStatistics(log);
    }

    @Override
    public String toJson() {
        return bean.toJson();
    }

    @Override
    public NodeBean getBean() {
        return bean;
    }

    @Override
    public String getVersion() {
        return bean.getVersion();
    }

    @Override
    public void setVersion(String version) {
        bean.setVersion(version);
    }


    @Override
    public String getName() {
        return bean.name;
    }


    public AbstractNode getNode() {
        return node;
    }


}

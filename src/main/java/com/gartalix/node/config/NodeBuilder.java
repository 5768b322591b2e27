/*
 * Rebuilds node services from stored JSON or UTF-8 bytes: fastjson maps the text onto a NodeBean,
 * and the NodeShell wrapping it picks the node implementation from the bean's type.
 */
package com.gartalix.node.config;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;

/**
 * 反序列化器
 */
public class NodeBuilder implements JsonableBuilder<INodeService>,IBeanBuilder {

    /**
     * One shared instance, created eagerly; the class holds no other state.
     */
    static private NodeBuilder _NODE_BUILDER = new NodeBuilder();

    public static NodeBuilder getInstance(){
        return _NODE_BUILDER;
    }
    @Override
    public INodeService fromJson(String str) throws Exception {
        //构建 NodeBean
        NodeBean node = JSON.parseObject(str,NodeBean.class);
        //构建NodeShell
        return new NodeShell(node);
    }

    public INodeService fromBytes(byte[] bytes) throws Exception {
        return fromJson(new String(bytes,"utf-8"));
    }

    @Override
    public void setClient(Client client) {

    }
}

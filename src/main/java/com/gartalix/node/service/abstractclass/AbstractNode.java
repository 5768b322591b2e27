/*
 * Base for node services: holds the node's base URL and an HTTPClient, leaving the liveness check
 * to subclasses.
 */
package com.gartalix.node.service.abstractclass;

import com.gartalix.node.utils.HTTPClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点
 */
public abstract class AbstractNode {

    final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * httpClient
     */
    protected HTTPClient client;
    /**
     * 节点地址
     */
    protected String url = null;

    protected AbstractNode(String url) {
        this.url = url;
        // init runs inside the constructor, so a subclass override of it runs before that
        // subclass's own field initializers are assigned.
        init();
    }

    /**
     * 初始化
     */
    protected void init(){
        client = new HTTPClient();
    }


    public abstract Boolean isActive();

    //获取Url
    public String getUrl() {
        return this.url;
    }

    //设置Url
    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Plain carrier of one metadata change: bean type, event type, id, and the bean itself as a JSON
 * string, all serialized together by fastjson in toString.
 */
package com.gartalix.service.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 元数据变化消息，由 DAO 交给监听者（引擎）；toString 为其 JSON
 */
public class EventMessage {
    private String beanType;
    private String eventType;
    private String id;
    private String bean;

    public String getBeanType() { return beanType; }

    public void setBeanType(String beanType) { this.beanType = beanType; }

    public String getEventType() { return eventType; }

    public void setEventType(String eventType) { this.eventType = eventType; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    /** 变化后的 bean 的 JSON，原样嵌入消息 */
    @JSONField(jsonDirect = true)
    public String getBean() { return bean; }

    /**
     * The value must already be valid JSON text, because getBean writes it unquoted into the
     * message; malformed text makes toString emit malformed JSON.
     */
    public void setBean(String bean) { this.bean = bean; }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

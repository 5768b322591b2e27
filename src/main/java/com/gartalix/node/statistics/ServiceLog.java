/*
 * Mutable record of access statistics for one service and style, read and written only through
 * getters and setters.
 */
package com.gartalix.node.statistics;

/**
 * 服务访问统计记录
 */
public class ServiceLog {
    String serviceName; //服务名称
    String styleId; //样式

    /**
     * The numeric fields are boxed Longs that start as null, not zero, so a caller adding success
     * and fail must treat null as zero or unboxing throws NullPointerException.
     */
    Long success; //成功数
    Long fail; //失败数
    Long responseTime; //服务响应时间
    Long responseBytes; //响应流量大小

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public Long getSuccess() {
        return success;
    }

    public void setSuccess(Long success) {
        this.success = success;
    }

    public Long getFail() {
        return fail;
    }

    public void setFail(Long fail) {
        this.fail = fail;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public Long getResponseBytes() {
        return responseBytes;
    }

    public void setResponseBytes(Long responseBytes) {
        this.responseBytes = responseBytes;
    }
}

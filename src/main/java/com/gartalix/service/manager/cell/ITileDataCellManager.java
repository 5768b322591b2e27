/*
 * Declares the client-manager operations for tile data, data set queries and counts, area queries,
 * request cancellation, profiling, frozen-service recovery and datasource pool metrics. Most
 * methods return void and take a Netty ChannelHandlerContext plus the raw request bytes, so their
 * results have to go out through that channel context. getDataSetInfo and getArea instead hand
 * their result back to the caller as a byte array.
 */
package com.gartalix.service.manager.cell;

import com.gartalix.service.manager.IClientManager;

import io.netty.channel.ChannelHandlerContext;

public interface ITileDataCellManager extends IClientManager {
    void getData(String serviceId, String tableName, String emptyZoom, String queryNullzoom, Integer maxzoom, Integer minzoom, Integer cacheSize, String mvt, Boolean aBoolean, Integer scalez, Integer scalef, ChannelHandlerContext ctx,byte[] req) throws Exception;
    void getDataSetData(String tableName, String dataServiceId, String filter, String fields, String geometry, String orderBy, Integer start, Integer limit, Integer level, Boolean flag1, Boolean flag2, Boolean flag3, ChannelHandlerContext ctx,byte[] req) throws Exception;
    void getDataSetDataCount(String tableName, String dataServiceId, String name, String tableName1, String condition, Integer level, ChannelHandlerContext ctx,byte[] req) throws Exception;
    byte[] getDataSetInfo(String tableName, String dataServiceId, Integer level) throws Exception;
    void getAreaAsync(String serviceId, String layerName, String geometry, String filter, String fields, ChannelHandlerContext ctx,byte[] req);
    /**
     * Unlike getAreaAsync, this takes an extra options string and returns bytes instead of writing
     * to a channel.
     */
    byte[] getArea(String serviceId, String layerName, String geometry, String filter, String fields, String options) throws Exception;
    void cancelRequest(ChannelHandlerContext ctx, byte[] req) throws Exception;
    void getRealtimeProfilingData(String dsId, ChannelHandlerContext ctx, byte[] req);
    void recoverFrozenService(String serviceId, ChannelHandlerContext ctx, byte[] req);
    void getDatasourcePoolMetrics(ChannelHandlerContext ctx, byte[] req);
}

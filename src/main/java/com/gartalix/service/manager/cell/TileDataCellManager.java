/*
 * Serves data-service rows and vector-tile feature lists over a Netty channel. Most request
 * methods hand a job to async, which runs it on a daemon pool, records it in a per-channel map
 * under the request id so cancelRequest can cancel it, and replies through WebSocketServer.
 * getDataSetInfo and getArea run synchronously and return JSON bytes. Every job runs inside count,
 * which keeps per-service request, exception and longest-time counters in statis. Queries go
 * through rows, which ANDs the data service's own filter with the caller's condition and renames
 * columns to their aliases.
 */
package com.gartalix.service.manager.cell;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.FieldsConfig;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.dataset.IDataSet;
import com.gartalix.service.config.vector_service.layer.ILayer;
import com.gartalix.service.config.vector_service.layer.ILayerLevel;
import com.gartalix.service.httpstatistic.RealtimeTileReqeustStatis;
import com.gartalix.service.netty.websocket.WebSocketServer;
import com.gartalix.spatial.grid.IGridSystem;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 按数据服务自身的表取数据；行以别名为键，空间字段为 WKT。
 * 每个服务的请求计数在 RealtimeTileReqeustStatis 中；离开 I/O 线程的请求可按连接内的请求 id 取消。
 */
public class TileDataCellManager implements ITileDataCellManager {
    /**
     * Channel attribute holding the futures still running on that channel, keyed by request id as
     * a string.
     */
    private static final AttributeKey<Map<String, CompletableFuture<Object>>> RUNNING = AttributeKey.valueOf("tileCellRunning");
    /**
     * Tile edge in pixels; multiplied by the zoom's resolution, it gives the tile edge in map
     * units.
     */
    private static final int TILE_SIZE = 512;

    private Client client;
    /**
     * Counters per service id. count creates them on first use, and this class never removes them.
     */
    private final Map<String, RealtimeTileReqeustStatis> statis = new ConcurrentHashMap<>();
    /**
     * Daemon threads, so pending tile work does not keep the JVM from exiting. The cached pool
     * creates a new thread whenever none is idle.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tile-cell");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public void init() {
    }

    /**
     * Answers a z/x/y tile with {"tile": mvt, "features": rows}. A zoom outside minzoom..maxzoom,
     * a zoom listed in emptyZoom, or a zoom with no layer level gives an empty feature list rather
     * than an error.
     */
    @Override
    public void getData(String serviceId, String tableName, String emptyZoom, String queryNullzoom, Integer maxzoom, Integer minzoom, Integer cacheSize, String mvt, Boolean aBoolean, Integer scalez, Integer scalef, ChannelHandlerContext ctx, byte[] req) {
        async(ctx, req, serviceId, () -> {
            IVectorService service = vectorService(serviceId);
            ILayer layer = layer(service, tableName);
            // mvt must be "z/x/y" with integer parts; for example "5/10/12" gives z=5, x=10 and
            // y=12. Fewer parts or non-numbers make the job fail.
            String[] zxy = mvt.split("/");
            int z = Integer.parseInt(zxy[0]), x = Integer.parseInt(zxy[1]), y = Integer.parseInt(zxy[2]);
            // emptyZoom is split on commas and spaces, so "3, 5" yields ["3","5"] and z=5 counts
            // as empty. A null emptyZoom splits to null, which ArrayUtils.contains treats as not
            // containing z.
            boolean empty = (minzoom != null && z < minzoom) || (maxzoom != null && z > maxzoom)
                    || ArrayUtils.contains(StringUtils.split(emptyZoom, ", "), String.valueOf(z));
            ILayerLevel level = empty ? null : layer.getLevelMap().get(z);
            List<Map<String, Object>> features = new ArrayList<>();
            if (level != null) {
                IGridSystem grid = service.getGridTree();
                // Example: with a resolution of 2 at z and a grid with minX=0 and maxY=4096, size
                // is 1024, and tile x=1, y=2 spans x 1024..2048 and y 1024..2048. Columns count
                // right from minX and rows count down from maxY.
                double size = TILE_SIZE * grid.getResolutions()[z];
                double minx = grid.getMinX() + x * size, maxy = grid.getMaxY() - y * size, maxx = minx + size, miny = maxy - size;
                // The ring starts and ends at the lower-left corner, giving a closed WKT polygon
                // in the grid's own coordinates.
                String box = String.format("POLYGON((%s %s,%s %s,%s %s,%s %s,%s %s))", minx, miny, maxx, miny, maxx, maxy, minx, maxy, minx, miny);
                IDataSet set = level.getDataSet();
                // cacheSize is passed as the row limit. fields is null, so every configured field
                // is kept.
                features = rows(set.getDataService(), set.getFilter(), null, box, null, null, cacheSize);
            }
            Map<String, Object> tile = new LinkedHashMap<>();
            tile.put("tile", mvt);
            tile.put("features", features);
            return tile;
        });
    }

    @Override
    public void getDataSetData(String tableName, String dataServiceId, String filter, String fields, String geometry, String orderBy, Integer start, Integer limit, Integer level, Boolean flag1, Boolean flag2, Boolean flag3, ChannelHandlerContext ctx, byte[] req) {
        // Checks the data service and table name first, then passes start and limit through to the
        // table query.
        async(ctx, req, dataServiceId,
                () -> rows(dataService(tableName, dataServiceId), filter, fields, geometry, orderBy, start, limit));
    }

    @Override
    public void getDataSetDataCount(String tableName, String dataServiceId, String name, String tableName1, String condition, Integer level, ChannelHandlerContext ctx, byte[] req) {
        async(ctx, req, dataServiceId, () -> {
            IDataService ds = dataService(tableName, dataServiceId);
            // Counts rows using the service's own filter ANDed with condition. When both are
            // blank, and returns null.
            return ds.getTable().count(and(ds.getBean().getFilter(), condition), null);
        });
    }

    @Override
    public byte[] getDataSetInfo(String tableName, String dataServiceId, Integer level) throws Exception {
        // Counted like an async job but run on the caller's thread. Errors reach the caller after
        // the exception count is raised.
        return count(dataServiceId, () -> {
            IDataService ds = dataService(tableName, dataServiceId);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", ds.getId());
            info.put("name", ds.getName());
            info.put("tableName", ds.getTableName());
            info.put("geoType", ds.getGeoType().name());
            info.put("srid", ds.getSpatialField().getSrid());
            info.put("idField", ds.getIdFieldName());
            info.put("fields", ds.getFields());
            return JSON.toJSONBytes(info);
        });
    }

    @Override
    public void getAreaAsync(String serviceId, String layerName, String geometry, String filter, String fields, ChannelHandlerContext ctx, byte[] req) {
        async(ctx, req, serviceId, () -> area(serviceId, layerName, geometry, filter, fields));
    }

    @Override
    public byte[] getArea(String serviceId, String layerName, String geometry, String filter, String fields, String options) throws Exception {
        // Same query as getAreaAsync, but run synchronously and serialized to JSON bytes.
        return count(serviceId, () -> JSON.toJSONBytes(area(serviceId, layerName, geometry, filter, fields)));
    }

    @Override
    public void cancelRequest(ChannelHandlerContext ctx, byte[] req) {
        // The request body must be UTF-8 JSON whose "params" array holds the target request id
        // first. String.valueOf turns it into the same string form that async uses as its key.
        Object target = JSON.parseObject(new String(req, StandardCharsets.UTF_8)).getJSONArray("params").get(0);
        CompletableFuture<Object> f = running(ctx).remove(String.valueOf(target));
        // Replies true only when the id was still running and cancel took effect; an unknown or
        // finished id replies false. The entry is removed before cancel, so the job's own
        // whenComplete handler does not reply as well. Cancelling completes the future only: the
        // pool thread keeps running, and its later complete call is ignored.
        WebSocketServer.reply(ctx, req, f != null && f.cancel(true));
    }

    @Override
    public void getRealtimeProfilingData(String dsId, ChannelHandlerContext ctx, byte[] req) {
        // getOrDefault stores nothing, so an id that was never counted reports zeros without
        // creating an entry.
        WebSocketServer.reply(ctx, req, counters(statis.getOrDefault(dsId, newStatis(dsId))));
    }

    @Override
    public void recoverFrozenService(String serviceId, ChannelHandlerContext ctx, byte[] req) {
        // The exception count is reset on the stored counters when the id is known.
        RealtimeTileReqeustStatis s = statis.getOrDefault(serviceId, newStatis(serviceId));
        s.resetExceptionCount();
        WebSocketServer.reply(ctx, req, counters(s));
    }

    @Override
    public void getDatasourcePoolMetrics(ChannelHandlerContext ctx, byte[] req) {
        // Replies with the client's pool metrics directly; this call does not go through count.
        WebSocketServer.reply(ctx, req, client.getPoolMetrics());
    }

    /** 矢量服务图层第一级数据集中与 geometry 相交的行 */
    private List<Map<String, Object>> area(String serviceId, String layerName, String geometry, String filter, String fields) throws Exception {
        ILayer layer = layer(vectorService(serviceId), layerName);
        // Takes the layer's first level in the level map's iteration order. A layer with no levels
        // throws NoSuchElementException.
        IDataSet set = layer.getLevelMap().values().iterator().next().getDataSet();
        // The data set's filter and the caller's filter are ANDed here, and rows then adds the
        // data service's own filter, so up to three conditions apply.
        return rows(set.getDataService(), and(set.getFilter(), filter), fields, geometry, null, null, null);
    }

    /** 数据服务表中的行，条件与服务自身的过滤条件以 AND 连接；fields 为逗号分隔的别名，空为全部 */
    private List<Map<String, Object>> rows(IDataService ds, String filter, String fields, String wkt, String orderBy, Integer start, Integer limit) throws Exception {
        // With fields "name, code" the kept set is {name, code} plus the spatial field name; blank
        // fields keep every configured field name. Matching is against aliases, not raw column
        // names.
        Set<String> keep = StringUtils.isBlank(fields) ? ds.getFields().stream().map(FieldsConfig::getName).collect(Collectors.toSet())
                : new HashSet<>(Arrays.asList(StringUtils.split(fields, ", ")));
        keep.add(ds.getSpatialFieldName());
        Map<String, String> aliasMap = ds.getAliasMap();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : ds.getTable().query(and(ds.getBean().getFilter(), filter), wkt, orderBy, start, limit)) {
            Map<String, Object> r = new LinkedHashMap<>();
            row.forEach((column, value) -> {
                // A column missing from the alias map keeps its own name. Columns whose alias is
                // not kept are dropped, so an output row may hold fewer keys than the table row.
                String alias = aliasMap.getOrDefault(column, column);
                if (keep.contains(alias)) r.put(alias, value);
            });
            rows.add(r);
        }
        return rows;
    }

    private static String and(String... conditions) {
        // Blank conditions are skipped and each remaining one is wrapped in parentheses before
        // joining. For example, and("a=1", null, "b>2 OR c") gives "(a=1) AND (b>2 OR c)"; the
        // parentheses stop OR from binding across conditions.
        String c = Arrays.stream(conditions).filter(StringUtils::isNotBlank).map(s -> "(" + s + ")").collect(Collectors.joining(" AND "));
        // Returns null rather than an empty string when nothing is left, so callers pass no filter
        // at all.
        return c.isEmpty() ? null : c;
    }

    private IDataService dataService(String tableName, String id) {
        IDataService ds = client.getDataServiceManager().get(id);
        if (ds == null) throw new RuntimeException(String.format("数据服务%s不存在", id));
        // A blank tableName skips this check; otherwise it must equal the service's table name.
        if (StringUtils.isNotBlank(tableName) && !tableName.equals(ds.getTableName()))
            throw new RuntimeException(String.format("数据服务%s的表不是%s", id, tableName));
        return ds;
    }

    private IVectorService vectorService(String id) {
        IVectorService service = client.getVectorServiceManager().get(id);
        if (service == null) throw new RuntimeException(String.format("矢量服务%s不存在", id));
        return service;
    }

    private static ILayer layer(IVectorService service, String name) {
        ILayer layer = service.getLayerMap().get(name);
        if (layer == null) throw new RuntimeException(String.format("矢量服务%s没有图层%s", service.getId(), name));
        return layer;
    }

    /** 离开 I/O 线程执行，结果经 ctx 应答；执行中可由 cancelRequest 按请求 id 取消 */
    private void async(ChannelHandlerContext ctx, byte[] req, String serviceId, Callable<Object> job) {
        // Keys are strings so that cancelRequest can match them with String.valueOf of its parsed
        // target.
        String id = String.valueOf(WebSocketServer.requestId(req));
        Map<String, CompletableFuture<Object>> running = running(ctx);
        CompletableFuture<Object> f = new CompletableFuture<>();
        // Registered before the job is submitted, so even a job that finishes at once finds its
        // entry and replies.
        running.put(id, f);
        f.whenComplete((result, e) -> {
            // remove(id, f) succeeds only for this exact future. If cancelRequest already removed
            // it, or a later request reused the id, no second reply is sent.
            if (running.remove(id, f)) {
                if (e == null) WebSocketServer.reply(ctx, req, result);
                else WebSocketServer.replyError(ctx, req, e);
            }
        });
        pool.execute(() -> {
            try {
                // count runs on the pool thread, so its timing covers the job itself, not the
                // hand-off from the I/O thread.
                f.complete(count(serviceId, job));
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
        });
    }

    private static Map<String, CompletableFuture<Object>> running(ChannelHandlerContext ctx) {
        Attribute<Map<String, CompletableFuture<Object>>> attr = ctx.channel().attr(RUNNING);
        // setIfAbsent lets concurrent callers on one channel settle on a single map; get then
        // returns whichever map was set first.
        attr.setIfAbsent(new ConcurrentHashMap<>());
        return attr.get();
    }

    /** 计入服务的请求数、最长耗时和异常数 */
    private <R> R count(String serviceId, Callable<R> job) throws Exception {
        // String.valueOf turns a null service id into the key "null", because ConcurrentHashMap
        // rejects null keys.
        RealtimeTileReqeustStatis s = statis.computeIfAbsent(String.valueOf(serviceId), TileDataCellManager::newStatis);
        s.requestCount.incrementAndGet();
        long begin = System.currentTimeMillis();
        try {
            return job.call();
        } catch (Exception e) {
            // Failures raise the exception count and are rethrown unchanged.
            s.exceptionCount.incrementAndGet();
            throw e;
        } finally {
            // Placed in finally so that failed calls also update the longest time.
            s.updateMaxTimecost(System.currentTimeMillis() - begin);
        }
    }

    private static RealtimeTileReqeustStatis newStatis(String serviceId) {
        RealtimeTileReqeustStatis s = new RealtimeTileReqeustStatis();
        // serviceName holds the service id, not a display name.
        s.serviceName = serviceId;
        return s;
    }

    private static Map<String, Object> counters(RealtimeTileReqeustStatis s) {
        // Each atomic counter is read separately, so the values can come from slightly different
        // moments.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("serviceName", s.serviceName);
        m.put("requestCount", s.requestCount.get());
        m.put("exceptionCount", s.exceptionCount.get());
        m.put("timeoutCount", s.timeoutCount.get());
        m.put("msMax", s.msMax.get());
        return m;
    }
}

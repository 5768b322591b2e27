/*
 * Runs a Netty WebSocket endpoint that dispatches JSON calls by reflection to the client's tile
 * data cell manager and broadcasts metadata change events. bind registers change listeners on the
 * ZooKeeper DAO layer, and on the Ignite one when present, then starts the server and blocks. Each
 * connection joins the shared channel group once its handshake completes. The listeners write
 * every event to that group, while Handler answers each request frame on its own channel through
 * reply and replyError.
 */
package com.gartalix.service.netty.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gartalix.service.client.Client;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.service.manager.cell.ITileDataCellManager;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket 服务：任意路径的 HTTP 升级为 WebSocket。请求为一个文本帧 {"id", "method", "params"}，
 * method 为 ITileDataCellManager 的方法，params 为其 ctx、req 之前的参数；应答 {"id", "result"} 或 {"id", "error"}。
 * 元数据变化以 {"event": 消息} 推送给所有连接。
 */
public class WebSocketServer {
    private static final Logger LOG = LoggerFactory.getLogger(WebSocketServer.class);
    /**
     * 16 MiB, which caps both a single frame's payload and an aggregated fragmented message.
     */
    private static final int MAX_FRAME = 16 * 1024 * 1024;
    private static final Map<String, Method> METHODS = new HashMap<>();

    static {
        for (Method m : ITileDataCellManager.class.getMethods()) {
            // Only methods declared by ITileDataCellManager itself are kept, not ones inherited
            // from other interfaces; entries are keyed by name alone.
            if (m.getDeclaringClass() == ITileDataCellManager.class) METHODS.put(m.getName(), m);
        }
    }

    private final Client client;
    /**
     * Holds upgraded connections only; DefaultChannelGroup drops a channel from the group when it
     * closes.
     */
    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public WebSocketServer(Client client) {
        this.client = client;
    }

    /** 绑定端口并阻塞，直到服务通道关闭 */
    public void bind(int port) throws Exception {
        // Listeners are set before binding, so events are pushed from the moment connections
        // arrive.
        listen(AbstractZkDao::setListener);
        if (client.getIgnite() != null) listen(AbstractIgniteDao::setListener);
        // One Handler instance is shared by every pipeline, which is why it is marked Sharable.
        ChannelHandler handler = new Handler();
        // One boss thread accepts connections, and the worker group handles I/O on the accepted
        // channels.
        EventLoopGroup boss = new NioEventLoopGroup(1), workers = new NioEventLoopGroup();
        try {
            ServerBootstrap b = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // Decodes HTTP, aggregates the upgrade request up to 65536 bytes, and
                            // does the handshake on any path starting with "/". It then joins
                            // fragmented frames so that Handler always sees a whole text message.
                            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                    new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
                                            .websocketPath("/").checkStartsWith(true).maxFramePayloadLength(MAX_FRAME).build()),
                                    new WebSocketFrameAggregator(MAX_FRAME), handler);
                        }
                    });
            // Blocks until the server channel closes; the finally block then releases both thread
            // groups.
            b.bind(port).sync().channel().closeFuture().sync();
        } finally {
            boss.shutdownGracefully();
            workers.shutdownGracefully();
        }
    }

    /** 设置元数据变化的监听：每条消息推送给所有连接，并重新设置监听 */
    private void listen(BiConsumer<Consumer<Object>, Function<Throwable, Object>> setListener) {
        setListener.accept(msg -> {
            // The listener is set again before this message is handled, so an error while parsing
            // or writing this event does not leave it unset.
            listen(setListener);
            JSONObject event = new JSONObject();
            // The message text is parsed as JSON; for example, the text {"a":1} is pushed as
            // {"event":{"a":1}}.
            event.put("event", JSON.parse(String.valueOf(msg)));
            channels.writeAndFlush(new TextWebSocketFrame(event.toJSONString()));
        }, e -> {
            LOG.error("元数据变化推送失败", e);
            listen(setListener);
            return null;
        });
    }

    /** 请求中的 id，无法解析时为 null */
    public static Object requestId(byte[] req) {
        try {
            // Parses the raw request again on every call; a non-JSON body or a missing id gives
            // null.
            return JSON.parseObject(new String(req, StandardCharsets.UTF_8)).get("id");
        } catch (Exception e) {
            return null;
        }
    }

    public static void reply(ChannelHandlerContext ctx, byte[] req, Object result) {
        send(ctx, req, "result", result);
    }

    public static void replyError(ChannelHandlerContext ctx, byte[] req, Throwable e) {
        // Some exceptions have no message, so their toString is sent instead and the error field
        // is never null.
        send(ctx, req, "error", e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private static void send(ChannelHandlerContext ctx, byte[] req, String key, Object value) {
        // LinkedHashMap keeps "id" first, and WriteMapNullValue keeps "id": null when the request
        // id cannot be read.
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", requestId(req));
        msg.put(key, value);
        ctx.writeAndFlush(new TextWebSocketFrame(JSON.toJSONString(msg, SerializerFeature.WriteMapNullValue)));
    }

    @ChannelHandler.Sharable
    private class Handler extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Channels join the broadcast group only after the WebSocket handshake, so plain HTTP
            // connections never receive events.
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) channels.add(ctx.channel());
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
            // The raw UTF-8 bytes are kept for methods that take byte[] and for echoing the
            // request id in replies.
            byte[] req = frame.text().getBytes(StandardCharsets.UTF_8);
            try {
                JSONObject request = JSON.parseObject(frame.text());
                Method m = METHODS.get(request.getString("method"));
                if (m == null) throw new IllegalArgumentException("unknown method: " + request.getString("method"));
                JSONArray params = request.containsKey("params") ? request.getJSONArray("params") : new JSONArray();
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                int n = 0;
                // Arguments are filled by declared type. A ChannelHandlerContext parameter gets
                // ctx, a byte[] parameter gets the raw request, and every other parameter takes
                // the next params entry converted to its type, or null once params run out.
                // Example: for m(String a, Integer b, ChannelHandlerContext c, byte[] r) with
                // params ["x"], the args are ["x", null, ctx, req].
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == ChannelHandlerContext.class) args[i] = ctx;
                    else if (types[i] == byte[].class) args[i] = req;
                    else args[i] = n < params.size() ? params.getObject(n++, types[i]) : null;
                }
                Object result = m.invoke(client.getTileDataCellManager(), args);
                // A non-null result is read as UTF-8 JSON bytes and embedded as the result value.
                // A null result sends nothing here, leaving any reply to the invoked method, which
                // receives ctx and req.
                if (result != null) reply(ctx, req, JSON.parse(new String((byte[]) result, StandardCharsets.UTF_8)));
            } catch (InvocationTargetException e) {
                // Unwraps the exception the invoked method threw, so its own message goes into the
                // error reply.
                replyError(ctx, req, e.getCause());
            } catch (Exception e) {
                // Covers bad JSON, unknown methods, argument conversion and invocation failures.
                replyError(ctx, req, e);
            }
        }
    }
}

/*
 * Startup check that parses a map-service URL and probes its host and port through NetUtils.
 * Unlike the other checks, it reports failure by throwing a RuntimeException rather than calling
 * shutdown(), so the caller decides what happens next.
 */
package com.gartalix.devtool.AbnormalCheck;

import com.gartalix.devtool.AbnormalCheck.abstractclass.AbstractCheck;
import com.gartalix.devtool.utils.NetUtils;
import java.net.URL;

/**
 * 检测地图服务URL是否可用；不可用时抛出异常，不关闭程序
 */
public class MapserverCheck extends AbstractCheck implements IAbnormalCheck {
    private final String url;

    private MapserverCheck(String url) {
        this.url = url;
    }

    public static MapserverCheck getInst(String url) {
        return new MapserverCheck(url);
    }

    @Override
    public void check() {
        try {
            URL u = new URL(url);
            int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
            if (!NetUtils.testIpAndPort(u.getHost(), port, 3000)) {
                throw new RuntimeException(url + " 无法访问");
            }
        } catch (java.net.MalformedURLException e) {
            throw new RuntimeException("地图服务地址无效：" + url, e);
        }
    }
}

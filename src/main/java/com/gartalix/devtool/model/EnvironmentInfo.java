/*
 * Gathers the local IP list, OS details and JVM details once in the constructor; the getters
 * return those stored objects. Construction can fail with the UnknownHostException declared for
 * the local address lookup.
 */
package com.gartalix.devtool.model;

import com.gartalix.devtool.utils.LocalIpAddressUtil;

import java.net.UnknownHostException;
import java.util.List;

/**
 * 服务器JVM的环境信息
 */
public class EnvironmentInfo {
    List<String> ips = null;
    OsInfo os = null;
    JvmInfo jvm = null;

    public EnvironmentInfo() throws UnknownHostException {
        super();
        this.ips = LocalIpAddressUtil.getLocalIP();
        this.os = new OsInfo();
        this.jvm = new JvmInfo();
    }

    public List<String> getIps() {
        return ips;
    }

    public OsInfo getOs() {
        return os;
    }

    public JvmInfo getJvm() {
        return jvm;
    }
}

/*
 * Tests TCP ports by attempting a connection: a port counts as used or reachable only when a
 * connect succeeds. isLocalPortUsing wraps isPortUsing for the loopback address; testIpAndPort
 * adds a timeout and logs the result.
 */
package com.gartalix.devtool.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络工具
 */
public class NetUtils {
    private static Logger logger = LoggerFactory.getLogger(NetUtils.class);

    /**
     * 判断本地端口号是否被占用
     * @param port
     * @return
     */
    public static boolean isLocalPortUsing(int port) {
        // Starts true, so if the address lookup throws, the port is reported as in use.
        boolean flag = true;
        try {
            flag = isPortUsing("127.0.0.1", port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 判断任意 主机 IP 端口是否被占用
     *
     * @param host
     * @param port
     * @return
     */
    public static boolean isPortUsing(String host, int port)
            throws UnknownHostException {
        boolean flag = false;
        InetAddress theAddress = InetAddress.getByName(host);
        // A completed connect means something is listening. Try-with-resources closes the socket
        // at once, and a refused connection leaves the result false.
        try (Socket socket = new Socket(theAddress, port)) {
            flag = true;
        } catch (IOException e) {

        }
        return flag;
    }


    /**
     * 判断IP及端口是否可用
     * @param host
     * @param port
     * @param timeout
     * @return
     */
    public static boolean testIpAndPort(String host, int port, int timeout) {
        Socket s = new Socket();
        boolean status = false;
        try {
            // The timeout is in milliseconds and bounds only the connect itself.
            s.connect(new InetSocketAddress(host, port), timeout);
            logger.debug("ip及端口访问正常 {} : {}", host, port);
            status = true;
        } catch (IOException e) {
            logger.error(host + ":" + port + " 无法访问！");
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                logger.error("关闭socket异常" + e);
            }
        }
        return status;
    }



}

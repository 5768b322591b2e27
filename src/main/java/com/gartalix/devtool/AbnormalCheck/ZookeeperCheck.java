/*
 * Startup check that strips the credentials, using ZookeeperInfo, and the chroot path from a
 * ZooKeeper connect string. It then probes each comma-separated host through NetUtils and, for
 * each unreachable one, logs an error and calls the inherited shutdown().
 */
package com.gartalix.devtool.AbnormalCheck;

import com.gartalix.devtool.AbnormalCheck.abstractclass.AbstractCheck;
import com.gartalix.devtool.model.ZookeeperInfo;
import com.gartalix.devtool.utils.NetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测 zookeeper 地址是否可以访问，不可访问时关闭程序
 */
public class ZookeeperCheck extends AbstractCheck implements IAbnormalCheck {
    private static Logger logger = LoggerFactory.getLogger(ZookeeperCheck.class);
    private final String zkAddress;

    private ZookeeperCheck(String zkAddress) {
        this.zkAddress = zkAddress;
    }

    public static ZookeeperCheck getInst(String zkAddress) {
        return new ZookeeperCheck(zkAddress);
    }

    @Override
    public void check() {
        // ZookeeperInfo keeps only the part after the last '@', so user:pw@h1:2181,h2/app becomes
        // h1:2181,h2/app, and cutting at the first '/' then leaves h1:2181,h2.
        String address = new ZookeeperInfo(zkAddress).getAddress();
        // 去掉 chroot 部分
        if (address.indexOf('/') >= 0) {
            address = address.substring(0, address.indexOf('/'));
        }
        for (String host : address.split(",")) {
            // Entries are trimmed, so spaces after commas are allowed; a missing port defaults to
            // 2181, so h2 is probed on 2181.
            String[] hostPort = host.trim().split(":");
            int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 2181;
            if (!NetUtils.testIpAndPort(hostPort[0], port, 3000)) {
                logger.error("zookeeper 无法访问：" + host);
                shutdown();
            }
        }
    }
}

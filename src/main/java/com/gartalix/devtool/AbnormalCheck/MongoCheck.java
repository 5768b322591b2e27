/*
 * Startup check that parses a MongoDB connection string with the driver's ConnectionString and
 * probes every listed host through NetUtils, passing 3000. For each host that fails, it logs an
 * error and calls the inherited shutdown().
 */
package com.gartalix.devtool.AbnormalCheck;

import com.gartalix.devtool.AbnormalCheck.abstractclass.AbstractCheck;
import com.gartalix.devtool.utils.NetUtils;
import com.mongodb.ConnectionString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测 mongodb 地址是否可以访问，不可访问时关闭程序
 */
public class MongoCheck extends AbstractCheck implements IAbnormalCheck {
    private static Logger logger = LoggerFactory.getLogger(MongoCheck.class);
    private final String mongoUri;

    private MongoCheck(String mongoUri) {
        this.mongoUri = mongoUri;
    }

    public static MongoCheck getInst(String mongoUri) {
        return new MongoCheck(mongoUri);
    }

    @Override
    public void check() {
        for (String host : new ConnectionString(mongoUri).getHosts()) {
            // The first ':'-separated part is the host and the second is the port, which must
            // parse as an integer or a NumberFormatException is thrown.
            String[] hostPort = host.split(":");
            int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 27017;
            if (!NetUtils.testIpAndPort(hostPort[0], port, 3000)) {
                logger.error("mongodb 无法访问：" + host);
                shutdown();
            }
        }
    }
}

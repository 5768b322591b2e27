package com.gartalix.devtool.AbnormalCheck.abstractclass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for checks that stop the program when an abnormal condition is found.
 */
public abstract class AbstractCheck {

    private static Logger logger = LoggerFactory.getLogger(AbstractCheck.class);
    /**
     * check 方法会去检测程序是否有异常情况
     */
    public void check() {
    }

    /**
     * 发现异常情况，打印异常并且关闭程序
     */
    public void shutdown(){
        // Exits with status 1, since an abnormal condition caused the shutdown.
        logger.error("程序已关闭。。。");
        System.exit(1);
    }

    public static AbstractCheck instance;

}

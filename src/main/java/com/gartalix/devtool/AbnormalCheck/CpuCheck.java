/*
 * Startup check that reads the JVM's available processor count and, when it is below
 * MIN_PROCESSORS, logs an error and calls the inherited shutdown().
 */
package com.gartalix.devtool.AbnormalCheck;

import com.gartalix.devtool.AbnormalCheck.abstractclass.AbstractCheck;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测主机可用的CPU核数
 */
public class CpuCheck extends AbstractCheck implements IAbnormalCheck {
    private static Logger logger = LoggerFactory.getLogger(CpuCheck.class);
    private static final int MIN_PROCESSORS = 1;

    /**
     * Returns a new instance on each call; the check holds no state.
     */
    public static CpuCheck getInst() {
        return new CpuCheck();
    }

    @Override
    public void check() {
        int processors = Runtime.getRuntime().availableProcessors();
        if (processors < MIN_PROCESSORS) {
            logger.error("可用CPU核数不足：" + processors);
            shutdown();
        }
    }
}

/*
 * Implementations run check to inspect the program for abnormal conditions; nothing is returned.
 */
package com.gartalix.devtool.AbnormalCheck;

/**
 * 异常检测接口
 */
public interface IAbnormalCheck {

    void check();

}

/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.gartalix.service.exception;

/**
 * xml持久化文件加载异常
 * */
public class LoadXmlException extends Exception {
    public LoadXmlException(String msg){
        super(msg);
    }
}

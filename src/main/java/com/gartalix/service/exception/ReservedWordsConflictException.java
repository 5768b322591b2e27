/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.gartalix.service.exception;

/**
 * 服务名称等使用了系统保留字
 * */
public class  ReservedWordsConflictException extends RuntimeException{
    public ReservedWordsConflictException(String message)
    {
        super(message);
    }
}

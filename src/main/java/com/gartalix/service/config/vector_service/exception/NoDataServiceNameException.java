/*
 * Unchecked error with a fixed message saying a data service name must not be empty.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 数据服务名称不可为空
 *
 */
public class NoDataServiceNameException extends RuntimeException {

    private static final long serialVersionUID = 6815171319859900103L;

    public NoDataServiceNameException() {
        super("数据服务名称不可为空");
    }

}

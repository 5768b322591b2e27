/*
 * Unchecked error with a fixed message saying coordinate reference system information is missing.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 缺少坐标参考系信息
 *
 */
public class NoSpatialReferenceException extends RuntimeException {

    private static final long serialVersionUID = -1484455120311829440L;

    public NoSpatialReferenceException() {
        super("缺少坐标参考系信息");
    }

}

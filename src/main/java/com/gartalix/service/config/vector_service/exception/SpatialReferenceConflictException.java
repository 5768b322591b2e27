/*
 * Unchecked error listing conflicting SRIDs joined by commas in the set's iteration order, so a
 * set holding 1 and 2 ends the message with 1,2.
 */
package com.gartalix.service.config.vector_service.exception;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 存在多个不兼容的空间参考
 *
 */
public class SpatialReferenceConflictException extends RuntimeException {

    private static final long serialVersionUID = -4170607739541589334L;

    public SpatialReferenceConflictException(Set<Integer> srids) {
        super("存在多个不兼容的空间参考：" + StringUtils.join(srids, ","));
    }

}

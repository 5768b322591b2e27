/*
 * Unchecked exception whose message ends with the rejected name, shown as null when none is given.
 */
package com.gartalix.service.config.vector_service.exception;

public class VectorServiceNameInvalidException extends RuntimeException {
    private static final long serialVersionUID = -4170607739541589334L;

    public VectorServiceNameInvalidException(String name) {
        super("服务名称为空或不合法 " + name);
    }
}

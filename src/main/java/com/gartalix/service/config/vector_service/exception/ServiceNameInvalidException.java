/*
 * Unchecked error whose message appends the empty or invalid service name; a null name appears as
 * the text null.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 服务名称为空或不合法
 */
public class ServiceNameInvalidException extends RuntimeException {

	private static final long serialVersionUID = -4170607739541589334L;

	public ServiceNameInvalidException(String name) {
		super("服务名称为空或不合法 " + name);
	}

}

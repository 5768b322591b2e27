/*
 * Unchecked error whose message reports a data service name that appears more than once in one
 * service.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 服务中包含名称重复的数据服务
 */
public class DataServiceNameDuplicateException extends RuntimeException {

	private static final long serialVersionUID = -4170607739541589334L;

	public DataServiceNameDuplicateException(String name) {
		super("服务中包含名称重复的数据服务：" + name);
	}

}

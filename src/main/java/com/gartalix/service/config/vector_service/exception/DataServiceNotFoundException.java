/*
 * Unchecked error stating that no data service exists for the id placed in its message.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 没有找到数据服务
 */
public class DataServiceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -4170607739541589334L;

	public DataServiceNotFoundException(String id) {
		super("没有找到id为 【" + id + "】的数据服务");
	}

}

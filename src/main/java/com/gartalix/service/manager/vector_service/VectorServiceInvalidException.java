/*
 * Checked exception that can be created with or without a detail message.
 */
package com.gartalix.service.manager.vector_service;

public class VectorServiceInvalidException extends Exception {

	
	/**
	 * Explicit serialization version, so Java does not compute one from the class structure.
	 */
	private static final long serialVersionUID = 1L;

	public VectorServiceInvalidException(String msg) {
		super(msg);
	}
	
	public VectorServiceInvalidException() {
		super();
	}

}

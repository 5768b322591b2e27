/*
 * Checked exception whose only constructor requires a detail message, passed unchanged to
 * Exception.
 */
package com.gartalix.service.manager.texture;

public class TextureInValidException extends Exception {
	public TextureInValidException(String msg) {
		super(msg);
	}
}

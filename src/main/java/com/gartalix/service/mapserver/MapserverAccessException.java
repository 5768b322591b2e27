/*
 * Checked exception with a message text, named for failures reaching a map server.
 */
package com.gartalix.service.mapserver;

public class MapserverAccessException extends Exception{

	public MapserverAccessException(String message) {
		super(message);
	}

}

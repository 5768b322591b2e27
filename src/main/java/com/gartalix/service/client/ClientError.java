/*
 * Wraps one exception in a public field, with no other state.
 */
package com.gartalix.service.client;

public class ClientError {
    public Exception e ;
}

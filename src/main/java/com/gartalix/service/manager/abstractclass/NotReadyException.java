/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.gartalix.service.manager.abstractclass;

public class NotReadyException extends Exception {

    public NotReadyException() {
        super();
    }
}

/*
 * Checked exception for an interrupted task that wraps either a causing exception or a message
 * text.
 */
package com.gartalix.service.manager.task.exception;

public class TaskInterruptException extends Exception{

    public TaskInterruptException(Exception cause) {
        super(cause);
    }
    
    public TaskInterruptException(String string) {
        super(string);
    }

}

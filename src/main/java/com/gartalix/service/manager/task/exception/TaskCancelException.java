/*
 * Checked exception with a message text, named for a cancelled task.
 */
package com.gartalix.service.manager.task.exception;

public class TaskCancelException extends Exception {

    public TaskCancelException(String string) {
        super(string);
    }

}

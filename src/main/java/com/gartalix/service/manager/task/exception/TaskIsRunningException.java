/*
 * Checked exception with a message text, which ITaskManager.setOrder declares for a running task.
 */
package com.gartalix.service.manager.task.exception;

public class TaskIsRunningException extends Exception{

    public TaskIsRunningException(String string) {
        super(string);
    }

}

/*
 * Checked exception with a message text, which ITaskManager declares for an unknown task id.
 */
package com.gartalix.service.manager.task.exception;

public class TaskNotFoundException extends Exception{

    public TaskNotFoundException(String string) {
        super(string);
    }

}

/*
 * Sink for task log lines, one string per call, handed to tasks through setLogger.
 */
package com.gartalix.service.manager.task.log;

public interface ITaskLogger {
    public void log(String log);
}

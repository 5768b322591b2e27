/*
 * Callback with no arguments or result that dispatch tasks accept for their lifecycle events.
 */
package com.gartalix.service.manager.task;

/**
 * 任务的回调函数
 * 
 */
public interface ITaskCallback {
    public void callback();
}

/*
 * Declares the lifecycle of a tile dispatch task, with init, start, pause, cancel, error and
 * success steps, callbacks for start, pause, cancel, error and success, and queries for the error,
 * success and finished states. The task is handed its worker ExecutorService, an ITaskLogger and a
 * scheduled pool for logging from outside. release frees what the task holds.
 */
package com.gartalix.service.manager.task;

import com.gartalix.service.manager.task.log.ITaskLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public interface ITileDispatchTask {
    public void init();

    public void start() throws Exception;

    public void cancel();

    public void pause();

    public void error();

    public void success() throws Exception;

    public void setExecutor(ExecutorService executor);

    public void setLogger(ITaskLogger logger);

    public void setLogPool(ScheduledExecutorService logPool);

    public void onSuccess(ITaskCallback callback);

    public void onError(ITaskCallback callback);

    public void onStart(ITaskCallback callback);

    public boolean isError();

    public void onCancel(ITaskCallback callback);

    public void onPause(ITaskCallback callback);

    public boolean isSuccess();

    public boolean isFinished();

    /**
     * 释放资源
     */
    public void release();
}

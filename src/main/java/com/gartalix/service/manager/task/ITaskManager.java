/*
 * Declares the client-manager contract for tile dispatch tasks kept by string id: adding,
 * cancelling, removing and reordering them, and asking whether the manager is busy or has enough
 * CPUs.
 */
package com.gartalix.service.manager.task;

import com.gartalix.service.manager.IClientManager;
import com.gartalix.service.manager.task.exception.TaskIsRunningException;
import com.gartalix.service.manager.task.exception.TaskNotFoundException;

public interface ITaskManager extends IClientManager{

    public void addTask(String id,ITileDispatchTask task);
    public void cancel(String id) throws TaskNotFoundException;
    public void remove(String id);
    public void setOrder(String id,int targetOrder) throws TaskIsRunningException, TaskNotFoundException;
    public boolean isBusy();
    public boolean isEnough(int cpus);
    
}

/*
 * Service-manager contract for vector services that adds version checks by id, cascading
 * unregistration by id and a string of cached keys.
 */
package com.gartalix.service.manager.vector_service;

import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.manager.abstractclass.IServiceManager;

public interface IVectorServiceManager extends IServiceManager<IVectorService> {

    /**
     * 检查服务的版本
     * @param id 服务的id
     * @param version 版本
     */
    public boolean checkVersion(String id, String version);

    public void unRegisterCascade(String id) throws Exception;

    public String getCachedKeys();
}

/*
 * Extends the generic service manager contract for data services with a rename that takes the
 * service object and a registration that skips validation.
 */
package com.gartalix.service.manager.data_service;

import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.manager.abstractclass.IServiceManager;

public interface IDataServiceManager extends IServiceManager<IDataService>{
    void rename(IDataService dataService, String newName) throws Exception ;

    /**
     * 不检查注册
     * @param dataService 数据服务
     */
    void registerNoCheck(IDataService dataService) throws Exception;
}

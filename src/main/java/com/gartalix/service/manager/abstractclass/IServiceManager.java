/*
 * Write-side contract on top of the read contract: register, unregister and update beans, start or
 * stop one by name, and rename.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.service.manager.IMetaDataManager;

public interface IServiceManager<T> extends IMetaDataManager<T> {
  /**
   * 注册服务
   */
  void register(T bean) throws Exception;

  /**
   * 通过id注销服务
   */
  void unRegister(String id) throws Exception;

  /**
   * 更新服务
   */
  void update(T bean) throws Exception;

  /**
   * 开启某个服务
   */
  void start(String serviceName) throws Exception;

  /**
   * 停止某个服务
   */
  void stop(String serviceName) throws Exception;

  void rename(String oldServiceName, String newServiceName) throws Exception;
}

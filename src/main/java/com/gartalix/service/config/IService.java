package com.gartalix.service.config;

/**
 * 服务抽象
 * <p>
 */
public interface IService {
  /**
   * <p>获取服务的id
   * 
   * @return id
   */
  String getId();

  /**
   * <p>
   * 获取服务的版本号,利用版本号,可以判断服务是否发生配置改动,若配置发生
   * 改动,则应当获取最新的版本号
   * 
   * @return version
   */
  String getVersion();

  /**
   * <p>获取当前服务的类型
   * 
   * @return serviceType
   */
  Constants.SERVICE_TYPE getServiceType();

}

/*
 * A single setter through which a bean is handed its Client.
 */
package com.gartalix.service.config;

import com.gartalix.service.client.Client;

public interface IBeanBuilder {

  /**
   * 将客户端作为参数注入Bean,使bean初步获得持久化的服务操作能力
   * 
   * @param client 客户端
   */
  void setClient(Client client);

}

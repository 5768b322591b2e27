/*
 * Turns stored configuration into live data services. JSON is parsed into a DataServiceBean and
 * passed with the client to IDataService.create. Documents first lose their _id and are converted
 * to JSON, so both paths share one parser. The client comes from the constructor or from setClient
 * and is passed on as is.
 */
package com.gartalix.service.config.data_service;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import org.bson.Document;

/**
 * 数据服务反序列化器
 */
public class DataServiceBuilder implements JsonableBuilder<IDataService>, DocumentableBuilder<IDataService>, IBeanBuilder {

  private Client client;

  public DataServiceBuilder() {
  }

  public DataServiceBuilder(Client client) {
    this.client = client;
  }

  @Override
  public IDataService fromJson(String json) throws Exception {
    return IDataService.create(client, JSON.parseObject(json, DataServiceBean.class));
  }

  @Override
  public IDataService fromDocument(Document document) throws Exception {
    // The store's _id is not a bean property. Removing it changes the caller's document itself.
    document.remove("_id");
    return this.fromJson(document.toJson());
  }

  @Override
  public void setClient(Client client) {
    this.client = client;
  }
}

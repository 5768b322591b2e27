/*
 * Rebuilds style services from stored configuration: JSON becomes a StyleBean wrapped in a
 * StyleShell. Documents lose their _id before conversion, and setClient keeps nothing.
 */
package com.gartalix.service.config.style;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import org.bson.Document;

public class StyleBuilder implements JsonableBuilder<IStyleService>, DocumentableBuilder<IStyleService>, IBeanBuilder {

  @Override
  public IStyleService fromJson(String json) throws Exception {
    return new StyleShell(JSON.parseObject(json, StyleBean.class));
  }

  @Override
  public IStyleService fromDocument(Document document) throws Exception {
    // Strips _id from the caller's document itself.
    document.remove("_id");
    return fromJson(document.toJson());
  }

  @Override
  public void setClient(Client client) {
  }
}

/*
 * Rebuilds texture services from json text or from stored BSON documents, always wrapping the
 * parsed TextureBean in a TextureShell.
 */
package com.gartalix.service.config.texture;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import org.bson.Document;

public class TextureBuilder implements JsonableBuilder<ITextureService>, DocumentableBuilder<ITextureService>, IBeanBuilder {

  @Override
  public ITextureService fromJson(String json) throws Exception {
    return new TextureShell(JSON.parseObject(json, TextureBean.class));
  }

  @Override
  public ITextureService fromDocument(Document document) throws Exception {
    // Removes the storage key "_id" before binding, since TextureBean has no such field; this
    // changes the caller's document in place.
    document.remove("_id");
    return fromJson(document.toJson());
  }

  /**
   * Textures need no client, so the call is ignored.
   */
  @Override
  public void setClient(Client client) {
  }
}

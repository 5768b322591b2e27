/*
 * Thin adapter that gives a TextureBean the service, id and version interfaces; version changes
 * write straight through to the bean.
 */
package com.gartalix.service.config.texture;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.config.IVersionAble;

import org.bson.Document;

public class TextureShell implements ITextureService, IVersionAble {
  private final TextureBean bean;

  public TextureShell(TextureBean bean) {
    this.bean = bean;
  }

  @Override public String getId() { return bean.getId(); }
  @Override public String getVersion() { return bean.getVersion(); }
  @Override public void setVersion(String version) { bean.setVersion(version); }
  @Override public TextureBean getBean() { return bean; }
  @Override public String toJson() { return JSON.toJSONString(bean); }
  @Override public Document toDocument() { return Document.parse(toJson()); }
}

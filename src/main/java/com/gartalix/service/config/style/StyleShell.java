/*
 * Adapts a StyleBean to IStyleService by forwarding each call to the wrapped bean, so the two
 * setters change that same bean instance. The style json is held as text and is parsed into a
 * StyleJson only when asked for.
 */
package com.gartalix.service.config.style;

import com.alibaba.fastjson.JSON;

import org.bson.Document;

/**
 * IStyleService over a StyleBean; the id is the bean's uuid.
 */
public class StyleShell implements IStyleService {
  private final StyleBean bean;

  public StyleShell(StyleBean bean) {
    this.bean = bean;
  }

  @Override public String getId() { return bean.getUuid(); }
  @Override public String getUuid() { return bean.getUuid(); }
  @Override public String getName() { return bean.getName(); }
  @Override public String getOwnServer() { return bean.getOwnServer(); }
  @Override public String getStyleJson() { return bean.getStyleJson(); }
  @Override public void setStyleJson(String styleJson) { bean.setStyleJson(styleJson); }
  /**
   * Parses the stored text again on every call, so edits to the returned object are not kept
   * unless the text is written back through setStyleJson.
   */
  @Override public StyleJson getStyleJsonBean() { return JSON.parseObject(bean.getStyleJson(), StyleJson.class); }
  @Override public String getVersion() { return bean.getVersion(); }
  @Override public void setVersion(String version) { bean.setVersion(version); }
  @Override public Double getXmin() { return bean.getXmin(); }
  @Override public Double getYmin() { return bean.getYmin(); }
  @Override public Double getXmax() { return bean.getXmax(); }
  @Override public Double getYmax() { return bean.getYmax(); }
  @Override public StyleBean getBean() { return bean; }
  @Override public String toJson() { return bean.toJson(); }
  /**
   * Builds the BSON Document from the bean's own json text, so it holds whatever toJson produces.
   */
  @Override public Document toDocument() { return Document.parse(toJson()); }
}

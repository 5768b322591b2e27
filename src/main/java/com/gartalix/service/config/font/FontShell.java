/*
 * Exposes a FontBean through the font-service interface. Each property is read straight from the
 * bean, and only the version is written back. The JSON and document forms are built from the
 * bean's JSON, so content, which is excluded from it, never appears in them. getId may fill in the
 * bean's id as a side effect.
 */
package com.gartalix.service.config.font;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.IVersionAble;

import org.bson.Document;

public class FontShell implements IFontService, IVersionAble {
  private final FontBean bean;

  public FontShell(FontBean bean) {
    this.bean = bean;
  }

  @Override public byte[] getContent() { return bean.getContent(); }
  @Override public String getVersion() { return bean.getVersion(); }
  @Override public void setVersion(String version) { bean.setVersion(version); }
  @Override public String getFilename() { return bean.getFilename(); }
  @Override public String getFamily() { return bean.getFamily(); }
  @Override public String getFamilyAlias() { return bean.getFamilyAlias(); }
  @Override public Constants.FONT_WEIGHT getWeight() { return bean.getWeight(); }
  @Override public Constants.FONT_STYLE getStyle() { return bean.getStyle(); }
  @Override public Constants.FONT_FILE_TYPE getFileType() { return bean.getFileType(); }
  /**
   * Returns the boxed flag, which may be null.
   */
  @Override public Boolean isDefaultFont() { return bean.getDefaultFont(); }
  @Override public Boolean isForeendUnCommon() { return bean.getForeendUnCommon(); }
  @Override public Boolean isBackendUnCommon() { return bean.getBackendUnCommon(); }
  @Override public String getId() { return bean.getId(); }
  @Override public FontBean getBean() { return bean; }
  @Override public String toJson() { return JSON.toJSONString(bean); }
  /**
   * Converts through JSON, so the document holds exactly the bean's serialized properties.
   */
  @Override public Document toDocument() { return Document.parse(toJson()); }
}

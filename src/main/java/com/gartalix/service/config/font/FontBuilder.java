/*
 * Rebuilds font services from stored metadata: JSON is parsed into a FontBean and wrapped in a
 * FontShell. Documents lose their _id before they are turned into JSON. No client is needed, so
 * setClient keeps nothing.
 */
package com.gartalix.service.config.font;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import org.bson.Document;

public class FontBuilder implements JsonableBuilder<IFontService>, DocumentableBuilder<IFontService>, IBeanBuilder {

  @Override
  public IFontService fromJson(String json) throws Exception {
    // A shell built here has null content until something sets it on the bean.
    return new FontShell(JSON.parseObject(json, FontBean.class));
  }

  // GridFS 的 metadata 不含字体内容，内容由 AbstractMongoGridFSDao.getContent 读取
  @Override
  public IFontService fromDocument(Document document) throws Exception {
    // Removes _id from the passed document itself before conversion.
    document.remove("_id");
    return fromJson(document.toJson());
  }

  @Override
  public void setClient(Client client) {
  }
}

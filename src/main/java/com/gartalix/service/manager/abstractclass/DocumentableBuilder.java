/*
 * Contract for building a bean from a BSON Document.
 */
package com.gartalix.service.manager.abstractclass;

import org.bson.Document;

public interface DocumentableBuilder<T> {
  /**
   * 从文档获取服务
   */
  T fromDocument(Document document) throws Exception;
}

/*
 * Message for a JSON parse failure; only the cause's message text is passed on.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.exception.Message;

public class Json2BeanFailedException extends Message {
  private static final long serialVersionUID = -4388467529040491887L;

  public Json2BeanFailedException(Exception e) {
    super("json解析失败 错误 : " + e.getMessage());
  }
}

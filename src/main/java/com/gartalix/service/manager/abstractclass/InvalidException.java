/*
 * Message for a bean that failed to parse, carrying the bean name and the error text.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.exception.Message;

public class InvalidException extends Message {
  private static final long serialVersionUID = -5150598145136732167L;

  public InvalidException(String serviceBeanName, String msg) {
    super("bean " + serviceBeanName + "解析错误,错误:" + msg);
  }
}

/*
 * Message raised by doAdd when the id is already cached or stored.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.exception.Message;

public class ExistsIdException extends Message {
  private static final long serialVersionUID = -2096100095107862216L;

  public ExistsIdException(String pk) {
    super("已经存在ID为" + pk + "的记录");
  }
}

/*
 * Message for an id that neither the cache nor the store holds.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.exception.Message;

public class NotFoundException extends Message {
  private static final long serialVersionUID = -1005886804574104996L;

  public NotFoundException(String id) {
    super("id:" + id + " 没有找到");
  }
}

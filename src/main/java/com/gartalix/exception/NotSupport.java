/*
 * Unchecked UException for unsupported operations, with a fixed message.
 */
package com.gartalix.exception;

public class NotSupport extends UException {
  private static final long serialVersionUID = 1L;

  public NotSupport() {
    super("不支持该操作");
  }
}

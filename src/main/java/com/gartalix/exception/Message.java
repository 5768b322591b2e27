/*
 * Unchecked UException that carries a message text for display.
 */
package com.gartalix.exception;

/**
 * 携带提示信息的异常
 */
public class Message extends UException {
  private static final long serialVersionUID = 1L;

  public Message(String msg) {
    super(msg);
  }
}

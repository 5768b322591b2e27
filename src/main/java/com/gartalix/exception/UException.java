/*
 * Base unchecked exception, plus a helper that logs any throwable.
 */
package com.gartalix.exception;

import org.slf4j.LoggerFactory;

public class UException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public UException() {
  }

  public UException(String msg) {
    super(msg);
  }

  /**
   * Logs at error level through slf4j, with the throwable's message and its full stack trace.
   */
  public static void printStackTrace(Throwable e) {
    LoggerFactory.getLogger(UException.class).error(e.getMessage(), e);
  }
}

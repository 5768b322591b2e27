/*
 * Checked exception that isReady may throw and that start and stop catch to roll back.
 */
package com.gartalix.service.manager.abstractclass;

public class ZKException extends Exception {
  private static final long serialVersionUID = -5639179322794889065L;

  public ZKException(Exception e) {
    super(e);
  }

  public ZKException(String msg) {
    super(msg);
  }
}

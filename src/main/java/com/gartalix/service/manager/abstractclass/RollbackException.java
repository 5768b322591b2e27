/*
 * Checked exception that wraps another exception as its cause.
 */
package com.gartalix.service.manager.abstractclass;

public class RollbackException extends Exception {
  private static final long serialVersionUID = 606304295219201175L;

  public RollbackException(Exception e) {
    super(e);
  }
}

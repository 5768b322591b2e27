/*
 * Checked exception that carries only a message and stores no cause or extra fields.
 */
package com.gartalix.service.manager.exception;

public class ManagerNotFoundException extends Exception {

  private static final long serialVersionUID = -1422264008580616239L;

  public ManagerNotFoundException(String message) {
    super(message);
  }
}

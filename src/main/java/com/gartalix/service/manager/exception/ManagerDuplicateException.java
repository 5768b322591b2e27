/*
 * Checked exception that carries only a message and stores no cause or extra fields.
 */
package com.gartalix.service.manager.exception;

public class ManagerDuplicateException extends Exception {

  private static final long serialVersionUID = 2662238622005260985L;

  public ManagerDuplicateException(String message) {
    super(message);
  }
}

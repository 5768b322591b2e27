/*
 * Checked exception for an id that is already present; its message embeds the id.
 */
package com.gartalix.resources.exception;

/** 内存表中已经存在该 id */
public class IdExistsException extends Exception {
  public IdExistsException(Object id) {
    super("id为 " + id + " 的数据已经存在");
  }
}

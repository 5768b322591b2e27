/*
 * Checked exception whose message names the empty id field and prints the bean.
 */
package com.gartalix.resources.exception;

/** bean 的 id 字段为空 */
public class IdFieldValueEmptyException extends Exception {
  public IdFieldValueEmptyException(String idFieldName, Object bean) {
    super(String.format("id字段 %s 的值为空: %s", idFieldName, bean));
  }
}

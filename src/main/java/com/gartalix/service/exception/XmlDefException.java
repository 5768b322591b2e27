/*
 * Unchecked exception carrying only a message, raised without a cause.
 */
package com.gartalix.service.exception;

/**
 * xml定义异常，用户输出XML格式校验中的异常错误
 * */
public class XmlDefException extends RuntimeException {
   public XmlDefException(String message) {
      super(message);
   }
}

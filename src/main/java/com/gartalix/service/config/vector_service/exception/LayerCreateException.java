/*
 * Unchecked layer-creation failure, built either from the layer id in a fixed message or from a
 * wrapped cause.
 */
package com.gartalix.service.config.vector_service.exception;

/**
 * 图层创建异常
 */
public class LayerCreateException extends RuntimeException {

  private static final long serialVersionUID = -4170607739541589334L;

  public LayerCreateException(String id) {
    super("图层" + id + "创建失败");
  }

  public LayerCreateException(Throwable cause) {
    super(cause);
  }

}

/*
 * Checked exception signalling an invalid data service.
 */
package com.gartalix.service.config.data_service;

/**
 * 
 * <p>当数据服务无效时抛出的异常<br>
 * 
 * <br>
 */

public class DataServiceInvalidException extends Exception {

  private static final long serialVersionUID = 1L;

  public DataServiceInvalidException(String str) {
    super(str);
  }


  /**
   * Keeps the given exception as the cause.
   */
  public DataServiceInvalidException(Exception e) {
    super(e);
  }


}

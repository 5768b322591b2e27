/*
 * Read and write access to an object's version string.
 */
package com.gartalix.service.config;

/**
 * <p>具有版本号的服务抽象<br>
 */
public interface IVersionAble {

  String getVersion();

  void setVersion(String version);
}

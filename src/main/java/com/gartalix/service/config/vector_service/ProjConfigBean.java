/*
 * Public fields bound directly by json, with no accessors.
 */
package com.gartalix.service.config.vector_service;

/**
 * 投影配置：isProject 为真时按目标 srid（tSrid）发布
 */
public class ProjConfigBean {
  public boolean isProject;
  public int tSrid;
}

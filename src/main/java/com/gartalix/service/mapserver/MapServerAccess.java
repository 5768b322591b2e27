/*
 * Holds the map server URL prefix in a static volatile field, so a value set once through
 * setUrlPrifix is read by every instance and every thread.
 */
package com.gartalix.service.mapserver;

/**
 * 地图服务访问入口。地址前缀对所有实例共享（Client 每次调用 getMapServerAccess 都新建实例）；
 * 连接数与超时参数留给发往地图服务的请求，目前没有这样的请求。
 */
public class MapServerAccess {
  private static volatile String urlPrifix;

  public MapServerAccess(Integer maxTotal, int timeoutMs) {
  }

  public static void setUrlPrifix(String urlPrifix) {
    MapServerAccess.urlPrifix = urlPrifix;
  }

  public String getUrlPrifix() {
    return urlPrifix;
  }
}

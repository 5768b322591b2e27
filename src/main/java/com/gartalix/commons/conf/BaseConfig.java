package com.gartalix.commons.conf;

/**
 * 矢量瓦片内核版本，启动时与 zookeeper 中 /gartalix_service_root/vtile_cluster 的值比较
 */
public class BaseConfig {
  public static final String VERSION = "3.0.0";
}

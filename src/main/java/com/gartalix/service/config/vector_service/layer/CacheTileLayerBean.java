/*
 * Mutable holder pairing a cache tile layer's id with its data service id; both fields are
 * package-private, default to null and are unchecked.
 */
package com.gartalix.service.config.vector_service.layer;

public class CacheTileLayerBean {
  String id;
  String dataServiceId;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDataServiceId() {
    return dataServiceId;
  }

  public void setDataServiceId(String dataServiceId) {
    this.dataServiceId = dataServiceId;
  }

}

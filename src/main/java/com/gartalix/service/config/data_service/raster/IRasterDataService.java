/*
 * Defines the contract for a raster data service bound to a client. It combines service identity,
 * JSON and document export, start/stop state and versioning with access to the service's bean,
 * layer name, storage info and SRID. The static create factory always returns a
 * RasterDataServiceShell that wraps the given client and bean.
 */
package com.gartalix.service.config.data_service.raster;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.Markable;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IService;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;

public interface IRasterDataService extends
    IService, Jsonable, Markable, Idable<String>, IDocumentAble, CanStartStop, IVersionAble {

  public Boolean getReadOnly();

  public RasterDataServiceBean getBean();

  public String getLayerName();

  public String getName();

  public Client getClient();

  public static IRasterDataService create(Client client, RasterDataServiceBean dataService) {
    return new RasterDataServiceShell(client, dataService);
  }

  public void refresh();

  void addStorageInfo(IStorageInfo storageInfo);

  IStorageInfo getStorageInfo();

  String getStorageName();

  Integer getSrid();
}

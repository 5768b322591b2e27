package com.gartalix.service.config.data_service.raster;

import com.gartalix.resources.Image;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;

import java.util.List;

import org.bson.Document;

public class RasterDataServiceShell implements IRasterDataService {


  private Client client;

  private RasterDataServiceBean dataService;

  private IStorageInfo storageInfo;

  public RasterDataServiceShell(Client client, RasterDataServiceBean dataService) {
    this.client = client;
    this.dataService = dataService;

    // Null when the bean has no storage info, and getStorageInfo then returns null until
    // addStorageInfo is called.
    this.storageInfo = createStorageInfo(dataService.getStorageInfo());
  }


  @Override
  public String getId() {
    return this.dataService.getId();
  }

  @Override
  public String getVersion() {
    return this.dataService.getVersion();
  }

  @Override
  public Constants.SERVICE_TYPE getServiceType() {
    return this.dataService.getServiceType();
  }

  @Override
  public String toJson() {
    return this.dataService.toJson();
  }

  @Override
  public String mark() {
    return this.getId();
  }

  @Override
  public Document toDocument() {
    return Document.parse(this.toJson());
  }

  @Override
  public void start() {
    this.dataService.setState(CanStartStop.STATE_TYPE.run);
  }

  @Override
  public void stop() {
    this.dataService.setState(CanStartStop.STATE_TYPE.stop);
  }

  @Override
  public String state() {
    return this.getState().name();
  }

  @Override
  public CanStartStop.STATE_TYPE getState() {
    return this.dataService.getState();
  }

  @Override
  public void rollback(CanStartStop.STATE_TYPE old_state) {
    this.dataService.setState(old_state);
  }

  @Override
  public void setVersion(String version) {
    this.dataService.setVersion(version);
  }

  @Override
  public Boolean getReadOnly() {
    // Reports read-only no matter what the bean holds.
    return true;
  }


  @Override
  public RasterDataServiceBean getBean() {
    return this.dataService;
  }

  @Override
  public String getLayerName() {
    return this.dataService.getName();
  }

  @Override
  public String getName() {
    return this.dataService.getName();
  }

  @Override
  public Client getClient() {
    return this.client;
  }

  @Override
  public void refresh() {
    // 重新获取最新的数据服务
    IRasterDataService dataService = client.getRasterDataServiceManager().get(this.getId());
    // An id unknown to the manager leaves the current bean and its data sources untouched.
    if (dataService == null) {
      return;
    }
    // Replaces the wrapped bean but not storageInfo, which still reflects the bean given at
    // construction or the value passed to addStorageInfo.
    this.dataService = dataService.getBean();
    // 刷新数据服务依赖的数据源
    List<Image> images = this.dataService.getImages();
    for (Image image : images) {
      String dataSourceId = image.getDataSourceId();
      IDataSourceInService dataSourceInService = getDataSource(dataSourceId);
      // A missing data source makes getDataSource throw, after the sources of earlier images have
      // already been refreshed.
      dataSourceInService.refresh();
    }
  }

  private IDataSourceInService getDataSource(String dataSourceId) {
    IDataSourceInService dataSource = client.getDataSourcesManager().get(dataSourceId);
    if (dataSource == null) {
      throw new RuntimeException(String.format("没有dataSourceId为 %s 的数据源", dataSourceId));
    }
    return dataSource;
  }

  @Override
  public void addStorageInfo(IStorageInfo storageInfo) {
    this.storageInfo = storageInfo;
    this.getBean().setStorageInfo(storageInfo.getBean());
  }

  @Override
  public IStorageInfo getStorageInfo() {
    return this.storageInfo;
  }

  @Override
  public String getStorageName() {
    // Name "dem" and id "42" give "dem_42".
    return dataService.getName() + "_" + dataService.getId();
  }

  private IStorageInfo createStorageInfo(StorageInfoBean storageInfo) {
    if (storageInfo != null) {
      return new StorageInfoShell(client, storageInfo);
    }
    return null;
  }

  @Override
  public Integer getSrid() {
    return dataService.getSrid();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    RasterDataServiceShell that = (RasterDataServiceShell) obj;
    // Equality follows the wrapped bean's equals, so two shells over matching beans are equal even
    // when their clients differ.
    return dataService.equals(that.getBean());
  }

  @Override
  public int hashCode() {
    return dataService.hashCode();
  }
}

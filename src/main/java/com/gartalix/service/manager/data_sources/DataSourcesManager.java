/*
 * Manages data-source configurations on top of the shared AbstractManager store, building a
 * ZooKeeper-backed or Ignite-backed metadata DAO on first use. Register, unregister and update go
 * to the base class, and the listeners then tear down or reset the data source's connection. After
 * an update, the manager collects the vector services that depend on the data source and updates
 * each one through the vector service manager. Start, stop and rename are not supported and throw
 * NotSupport.
 */
package com.gartalix.service.manager.data_sources;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.DataSourceBuilder;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.layer.ILayer;
import com.gartalix.service.config.vector_service.layer.ILayerLevel;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.data_sources.DataSourceIgniteDao;
import com.gartalix.service.dao.data_sources.DataSourcesZkDao;
import com.gartalix.service.manager.abstractclass.AbstractManager;
import com.gartalix.service.manager.abstractclass.EventMessage;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.service.manager.data_service.IDataServiceManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourcesManager extends AbstractManager<IDataSourceInService, DataSourceBuilder> implements IDataSourcesManager {

  protected static final String MANAGER_ROOT = "data_sources";

  protected Logger logger = LoggerFactory.getLogger(DataSourcesManager.class);

  public DataSourcesManager() {
    super(DataSourceBuilder.getInstance(), MANAGER_ROOT);
  }

  @Override
  protected void addListener() {
    // On an unRegister event the removed instance is destroyed. On an update event its connection
    // is reset, so the new settings are used for later connections.
    super.on(EventMessage.EVENT_TYPE.unRegister, (id, t) -> {
      logger.info("数据源" + id + "已被删除");
      t.destory();
    });
    super.on(EventMessage.EVENT_TYPE.update, (id, t) -> {
      logger.info("数据源" + id + "已更新");
      t.resetConnection();
    });
  }

  @Override
  public void register(IDataSourceInService t) throws Exception {
    super.doAdd(t);
  }

  @Override
  public void unRegister(String id) throws Exception {
    super.doRemove(id);
  }


  @Override
  public void update(IDataSourceInService t) throws Exception {
    super.doUpdate(t);
    // Re-publish every vector service that depends on this data source, directly or through a data service
    IVectorServiceManager vectorServiceManager = super.client.getVectorServiceManager();
    IDataServiceManager dataServiceManager = super.client.getDataServiceManager();
    List<IVectorService> vectorServices = new ArrayList<>();
    List<IDataService> dataServices = new ArrayList<>();
    // For a mongodb source, vector services and data services are matched by the data source id in
    // their storage info. The null check runs before getBean, so services without storage info are
    // skipped. Other source types instead query data services with an equality filter on
    // dataSourceId.
    if (t.getDataSourceType() == Constants.DATA_SOURCE_TYPE.mongodb) {
      QueryFilter filter = new QueryFilter();
      List<IVectorService> cacheServices = vectorServiceManager.list(filter).stream().filter(vectorService ->
          vectorService.getStorageInfo()!=null).filter(vectorService ->
          vectorService.getStorageInfo().getBean().getDataSourceId().equals(t.getId())).collect(Collectors.toList());
      vectorServices.addAll(cacheServices);

     filter = new QueryFilter();
      List<IDataService> cacheList = dataServiceManager.list(filter).stream().filter(dataService ->
          dataService.getStorageInfo()!=null).filter(dataService ->
          dataService.getStorageInfo().getBean().getDataSourceId().equals(t.getId())).collect(Collectors.toList());
      dataServices.addAll(cacheList);
    } else {
      QueryFilter filter = new QueryFilter();
      filter.addFilter("dataSourceId", com.gartalix.resources.command.Constants.OPERATION.EQ, new Object[]{t.getId()});
      // This replaces the data service list instead of adding to it, so in this branch
      // vectorServices stays empty until the layer scan below.
      dataServices = dataServiceManager.list(filter);
    }
    // All vector services are loaded once. Each data service is then checked against every level
    // of every layer, so the result can hold the same vector service once for each matching data
    // service.
    List<IVectorService> services = vectorServiceManager.list(new QueryFilter());
    List<IVectorService> dataVectorServices = dataServices.stream().flatMap(dataService ->
        services.stream().filter(vectorService -> {
          Iterator<ILayer> it =  vectorService.getLayerMap().values().iterator();
          while (it.hasNext()){
            ILayer layer = it.next();
            Iterator<ILayerLevel> levelIterator = layer.getLevelMap().values().iterator();
            while(levelIterator.hasNext()){
              ILayerLevel level = levelIterator.next();
              if (dataService.getId().equals(level.getDataSet().getDataService().getId())) {
                return true;
              }
            }
          }
          return false;
        })).collect(Collectors.toList());
    if (!dataVectorServices.isEmpty()){
      vectorServices.addAll(dataVectorServices);
    }
    // Each collected vector service is updated in list order. A failing update throws out of this
    // method, and the services after it are not updated.
    for (int i=0;i<vectorServices.size();i++){
      vectorServiceManager.update(vectorServices.get(i));
    }
  }


  @Override
  public IScroll<IDataSourceInService> scroll(QueryFilter queryFilter) {
    return super.scroll(queryFilter);
  }

  @Override
  protected IMetaDataDao<IDataSourceInService> getMetaDataDao() throws Exception {
    // The DAO is built lazily and cached. ZooKeeper is checked first, so it wins when both
    // backends are configured. When neither is configured, null is returned.
    if (this.metaDataDao == null) {
      if (super.client.getZoo() != null) {
        DataSourcesZkDao metaDataDao = new DataSourcesZkDao(idFieldName, super.beanBuilder, table, super.client, managerRoot, readOnly);
        metaDataDao.init();
        this.metaDataDao = metaDataDao;
      } else if (super.client.getIgnite() != null) {
        DataSourceIgniteDao igniteDao = new DataSourceIgniteDao(idFieldName, table, client, managerRoot, readOnly, super.client.getIgnite());
        igniteDao.init();
        this.metaDataDao = igniteDao;
      }
    }
    return this.metaDataDao;
  }

  @Override
  public IDataSourceInService findOne(QueryFilter queryFilter) {
    // The caller's filter is changed in place to start 0 and limit 1. A null or empty result gives
    // null.
    queryFilter.setStart(0);
    queryFilter.setLimit(1);
    List<IDataSourceInService> iList = super.list(queryFilter);
    if (iList != null && !iList.isEmpty()) {
      return iList.get(0);
    } else {
      return null;
    }
  }

  @Override
  public boolean checkVersion(String id, String version) {
    // Always returns false, whatever id and version are passed.
    return false;
  }

  @Override
  public void start(String id) throws ZKException {
    throw new NotSupport();
  }

  @Override
  public void stop(String id) throws ZKException {
    throw new NotSupport();
  }

  @Override
  public void rename(String id, String newName) throws ZKException {
    throw new NotSupport();
  }
}

/*
 * ZooKeeper-coordinated DAO for data services, whose bean documents are read and written through a
 * DataServiceMongoDao.
 */
package com.gartalix.service.dao.data_service;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.dao.AbtractServiceZkDao;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

/**
 * 数据服务的 zookeeper DAO，数据存于 Mongo 业务库
 */
public class DataServiceZkDao extends AbtractServiceZkDao<IDataService, DataServiceBuilder> {
    public DataServiceZkDao(String idFieldName, DataServiceBuilder beanBuilder, QueryHashTableHeap<String, IDataService> table,
                            Client client, String managerRoot, Boolean readOnly) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
        // Assigned after super returns, so mongoDao is still unset while the base constructors
        // run.
        this.mongoDao = new DataServiceMongoDao(client.initMongoClient(), beanBuilder);
    }
}

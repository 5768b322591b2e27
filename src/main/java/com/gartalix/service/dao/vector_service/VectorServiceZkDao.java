/*
 * ZooKeeper DAO for vector services built on AbtractServiceZkDao. After the base is set up, the
 * constructor opens a Mongo DAO on the client's Mongo connection with the same builder and then
 * stores the manager. No id field name reaches that Mongo DAO, unlike in FontZkDao.
 */
package com.gartalix.service.dao.vector_service;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.dao.AbtractServiceZkDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

public class VectorServiceZkDao  extends AbtractServiceZkDao<IVectorService, VectorServiceBuilder> {
   public VectorServiceZkDao(String idFieldName, VectorServiceBuilder beanBuilder, QueryHashTableHeap<String, IVectorService> table, Client client, String managerRoot, Boolean readOnly, IMetaDataManager<IVectorService> manager) {
      super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
      this.mongoDao = new VectorServiceMongoDao(client.initMongoClient(), beanBuilder);
      this.manager = manager;
   }
}

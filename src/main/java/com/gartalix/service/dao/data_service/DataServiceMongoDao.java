/*
 * Binds data-service records to the Mongo collection TAB_MAPENGINE_DATASERVICE_INFO. The
 * constructor passes the database, that fixed collection name and the builder to the shared Mongo
 * DAO constructor.
 */
package com.gartalix.service.dao.data_service;

import com.mongodb.client.MongoDatabase;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.dao.AbstractMongoDao;

public class DataServiceMongoDao extends AbstractMongoDao<IDataService, DataServiceBuilder> {
   protected static final String MONGO_COLLECTION_NAME = "TAB_MAPENGINE_DATASERVICE_INFO";

   public DataServiceMongoDao(MongoDatabase mongoDatabase, DataServiceBuilder builder) {
      super(mongoDatabase, MONGO_COLLECTION_NAME, builder);
   }
}

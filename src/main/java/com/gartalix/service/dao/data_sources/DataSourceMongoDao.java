/*
 * Points the shared Mongo DAO at the TAB_MAPENGINE_DATASOURCE_INFO collection for data-source
 * records. The constructor only forwards the database, that fixed collection name and the builder
 * to the superclass.
 */
package com.gartalix.service.dao.data_sources;

import com.mongodb.client.MongoDatabase;
import com.gartalix.service.config.data_source.DataSourceBuilder;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.dao.AbstractMongoDao;

public class DataSourceMongoDao extends AbstractMongoDao<IDataSourceInService, DataSourceBuilder> {
   protected static final String MONGO_COLLECTION_NAME = "TAB_MAPENGINE_DATASOURCE_INFO";
   public DataSourceMongoDao(MongoDatabase mongoDatabase,  DataSourceBuilder builder) {
      super(mongoDatabase, MONGO_COLLECTION_NAME, builder);
   }
}

/*
 * Stores vector-service records in the TAB_MAPENGINE_SERVER_INFO collection, whose name does not
 * follow the package's vector_service naming. The constructor only forwards the database, that
 * name and the builder.
 */
package com.gartalix.service.dao.vector_service;

import com.mongodb.client.MongoDatabase;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.dao.AbstractMongoDao;

public class VectorServiceMongoDao extends AbstractMongoDao<IVectorService, VectorServiceBuilder> {
   protected static final String MONGO_COLLECTION_NAME = "TAB_MAPENGINE_SERVER_INFO";


   public VectorServiceMongoDao(MongoDatabase mongoDatabase, VectorServiceBuilder builder) {
      super(mongoDatabase, MONGO_COLLECTION_NAME, builder);

   }
}

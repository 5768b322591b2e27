/*
 * Ties texture records to the TAB_MAPENGINE_TEXTURE_INFO Mongo collection. The constructor only
 * passes the database, that fixed name and the texture builder to the shared DAO base.
 */
package com.gartalix.service.dao.texture;

import com.mongodb.client.MongoDatabase;
import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.config.texture.TextureBuilder;
import com.gartalix.service.dao.AbstractMongoDao;

public class TextureMongoDao extends AbstractMongoDao<ITextureService, TextureBuilder> {
   protected static final String MONGO_COLLECTION_NAME = "TAB_MAPENGINE_TEXTURE_INFO";

   public TextureMongoDao(MongoDatabase mongoDatabase, TextureBuilder builder) {
      super(mongoDatabase, MONGO_COLLECTION_NAME, builder);
   }
}

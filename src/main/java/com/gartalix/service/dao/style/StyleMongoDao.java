/*
 * Maps style records onto the TAB_MAPENGINE_STYLE_INFO collection. Unlike the data-service and
 * texture DAOs, it also passes a caller-chosen id field name to the four-argument superclass
 * constructor.
 */
package com.gartalix.service.dao.style;

import com.mongodb.client.MongoDatabase;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleBuilder;
import com.gartalix.service.dao.AbstractMongoDao;

public class StyleMongoDao extends AbstractMongoDao<IStyleService, StyleBuilder> {
    protected static final String MONGO_COLLECTION_NAME = "TAB_MAPENGINE_STYLE_INFO";
    public StyleMongoDao(MongoDatabase mongoDatabase,String idFieldName,  StyleBuilder builder) {
        super(mongoDatabase, MONGO_COLLECTION_NAME, idFieldName, builder);
    }
}

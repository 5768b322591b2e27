/*
 * Stores fonts through the GridFS-based DAO base under the bucket named font, with the caller
 * choosing which field identifies a font. The constructor only forwards these values and the
 * builder to the superclass.
 */
package com.gartalix.service.dao.font;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.gartalix.service.config.font.FontBuilder;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.dao.AbstractMongoGridFSDao;

public class FontMongoDao extends AbstractMongoGridFSDao<IFontService, FontBuilder> {
    protected GridFSBucket bucket;
    protected static final String BUCKET_NAME = "font";

    public FontMongoDao(MongoDatabase mongoDatabase, String idFieldName, FontBuilder builder) {
        super(mongoDatabase, BUCKET_NAME, idFieldName, builder);
    }
}

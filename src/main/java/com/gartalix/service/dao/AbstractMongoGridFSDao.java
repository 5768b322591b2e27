/*
 * Stores beans as GridFS files in a named bucket: the bean's binary content becomes the file body,
 * its Document form becomes the file metadata, and its id becomes the filename. Lookups query the
 * bucket's files collection and rebuild beans from that metadata through the shared builder, so
 * file bodies are read only by getContent. Filters match fields of the files collection, so a
 * field kept in the metadata must be addressed with a metadata. prefix. An update deletes the
 * first file matching the id and uploads a fresh one, and a deletion finds the file first and
 * removes it by its ObjectId.
 */
package com.gartalix.service.dao;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.config.IBinaryContent;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

public class AbstractMongoGridFSDao<T extends IBinaryContent & Idable<String> & IDocumentAble & Jsonable, Builder extends JsonableBuilder<T> & DocumentableBuilder<T>> implements IMongoDao<T>{

    protected MongoDatabase database;
    protected String idFieldName;

    protected GridFSBucket bucket;

    public String bucketName;

	protected Builder beanBuilder;

    public AbstractMongoGridFSDao(MongoDatabase mongoDatabase, String bucketName, String idFieldName, Builder builder) {
        super();
        this.database = mongoDatabase;
        this.idFieldName = idFieldName;
        this.bucketName = bucketName;
        // create only builds a handle; the bucket's files and chunks collections appear on the
        // first upload.
        this.bucket = GridFSBuckets.create(mongoDatabase, bucketName);

        beanBuilder = builder;
    }

    @Override
	public List<T> find(Bson filter) {
		// Only each file's metadata is read here; the chunks stay untouched.
		GridFSFindIterable it = bucket.find(filter);
		MongoCursor<GridFSFile> cursor = it.iterator();
		List<T> list = new ArrayList<T>();
		while(cursor.hasNext()) {
			GridFSFile f = cursor.next();
			Document doc = f.getMetadata();
			T bean = null;
			try {
				bean = beanBuilder.fromDocument(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(bean);
		}
		return list;
	}

    @Override
    public Long count(Bson filter) {
        return null;
    }

    @Override
    public Boolean exists(String id) {
        return findone(id) != null;
    }

	@Override
	public T findone(String id) {
		// idFieldName must name a field of the files collection, for example filename, which holds
		// the bean id given at upload.
		GridFSFindIterable it = bucket.find(new Document(idFieldName, id));
		GridFSFile f = it.first();
		if(f != null) {
			Document doc = f.getMetadata();
			T bean = null;
			try {
				bean = beanBuilder.fromDocument(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}else {
			return null;
		}
	}

	@Override
	public T findone(Bson filter) {
		GridFSFindIterable it = bucket.find(filter);
		GridFSFile f = it.first();
		if(f != null) {
			Document doc = f.getMetadata();
			T bean = null;
			try {
				bean = beanBuilder.fromDocument(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}else {
			return null;
		}
	}

	protected GridFSFile findoneGF(Bson filter) {
		GridFSFindIterable it = bucket.find(filter);
		return it.first();
	}

   @Override
    public void deleteone(String id) {
		// Only the first match is removed; deleting by ObjectId drops both the file entry and all
		// of its chunks.
		GridFSFile file = findoneGF(new Document(idFieldName, id) );
		if(file != null) {
			bucket.delete(file.getObjectId());
		}
        
    }

    @Override
    public void updateOne(String id, T bean) {
		// The file to replace is found through bean.getId(), and the new upload uses the same id
		// as its filename.
		deleteone(bean.getId());
		insertOne(bean);
    }

	@Override
	public void insertOne(T bean) {
		
		ByteArrayInputStream bin = new ByteArrayInputStream(bean.getContent());
		// 350 * 1024 = 358400 bytes per chunk, so a 1,000,000-byte body is stored as two full
		// chunks plus one of 283200 bytes.
		GridFSUploadOptions options = new GridFSUploadOptions().chunkSizeBytes(350 * 1024).metadata(bean.toDocument());
		// The bean's id becomes the GridFS filename, and GridFS gives the stored file its own
		// ObjectId.
		bucket.uploadFromStream(bean.getId(), bin, options);
	}
	
	/**
	 * The whole first matching file is buffered in memory before it is returned; no matching file
	 * gives empty content.
	 */
	public byte[] getContent(Bson filter) {
		GridFSFindIterable it = bucket.find(filter);
		GridFSFile file = it.first();
		byte[] content = new byte[]{};
		if (file == null)
			return content;
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// Streams the chunks of that one file, in order, into the in-memory buffer.
			bucket.downloadToStream(file.getObjectId(), out);

			content = out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
		
	}

    
}

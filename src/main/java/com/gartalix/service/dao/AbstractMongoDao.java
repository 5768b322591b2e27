package com.gartalix.service.dao;

import com.mongodb.WriteConcern;
import com.mongodb.client.FindIterable;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T must turn itself into a Document and expose a String id; Builder must turn a Document back
 * into T.
 */
public class AbstractMongoDao<T extends Idable<String> & IDocumentAble & Jsonable, Builder extends JsonableBuilder<T> & DocumentableBuilder<T>> implements IMongoDao<T> {

	Logger logger = LoggerFactory.getLogger(AbstractMongoDao.class);

	protected MongoCollection<Document> collection;
	protected MongoDatabase database;

	/**
	 * Field name used by every id-based filter; it stays id unless the four-argument constructor
	 * supplies another name.
	 */
	protected String idFieldName = "id";

	protected Builder beanBuilder;
	
	public AbstractMongoDao(MongoDatabase mongoDatabase, String collectionName, Builder builder) {
		super();
		database = mongoDatabase;
		if( StringUtils.isNotEmpty(collectionName)) {
			collection = mongoDatabase.getCollection(collectionName);
		}
		
		// ensure a unique index exists on the id field
		ListIndexesIterable<Document> indexs = collection.listIndexes();
		MongoCursor<Document> iterator = indexs.iterator();
		boolean hasIdIndex = false;
		while( iterator.hasNext() ) {
			Document index = iterator.next();
			if(index.get("key", Document.class).containsKey(idFieldName)) {
				hasIdIndex = true;
			}
		}
		// A unique index makes a second insert with the same id fail with a duplicate key error
		// instead of storing two documents under one id.
		if(!hasIdIndex) {
			IndexOptions indexOptions = new IndexOptions();
			indexOptions.unique(true);
			collection.createIndex(Indexes.ascending(idFieldName), indexOptions);
		}
		
		beanBuilder = builder;
	}

	public AbstractMongoDao(MongoDatabase mongoDatabase, String collectionName, String idFieldName, Builder builder) {
		super();
		database = mongoDatabase;
		if( StringUtils.isNotEmpty(collectionName)) {
			collection = mongoDatabase.getCollection(collectionName);
		}
		// Kept on the field for later lookups; the index check below reads the parameter of the
		// same name.
		this.idFieldName = idFieldName;

		// ensure a unique index exists on the id field
		ListIndexesIterable<Document> indexs = collection.listIndexes();
		MongoCursor<Document> iterator = indexs.iterator();
		boolean hasIdIndex = false;
		while( iterator.hasNext() ) {
			Document index = iterator.next();
			if(index.get("key", Document.class).containsKey(idFieldName)) {
				hasIdIndex = true;
			}
		}
		if(!hasIdIndex) {
			IndexOptions indexOptions = new IndexOptions();
			indexOptions.unique(true);
			collection.createIndex(Indexes.ascending(idFieldName), indexOptions);
		}

		beanBuilder = builder;
	}

	@Override
	public void updateOne(String id, T bean) {
		Document doc = bean.toDocument();

		updateOne(id, doc);
	}

	@Override
	public void insertOne(T bean) {
		Document doc = bean.toDocument();
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).insertOne(doc);
	}

	@Override
	public void deleteone(String id) {
		collection.deleteOne(new Document(idFieldName, id));
	}

	@Override
	public T findone(String id) {
		FindIterable<Document> it = findCollection(new Document(idFieldName, id));
		Document doc = it.first();
		if(doc == null) {
			return null;
		}
		T bean = null;
		try {
			bean = beanBuilder.fromDocument(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	public T findone(Bson filter) {
		FindIterable<Document> it = findCollection(filter);
		Document doc = it.first();
		T bean = null;
		if(doc == null) {
			return null;
		}
		try {
			bean = beanBuilder.fromDocument(doc);
		}
		catch (Exception e) {
            e.printStackTrace();
        }
		return bean;
	}

	@Override
	public List<T> find(Bson filter) {
		FindIterable<Document> it = findCollection(filter);
		MongoCursor<Document> cursor = it.iterator();
		List<T> list = new ArrayList<T>();
		while(cursor.hasNext()) {
			Document doc = cursor.next();
			T bean = null;
			// A document that cannot be rebuilt is left out of the list; if its id starts with
			// temp_ it is also deleted while the cursor is still open.
			try {
				bean = beanBuilder.fromDocument(doc);
			}catch(Exception e) {
				String id = doc.getString(idFieldName);
				if(id != null && id.startsWith("temp_")) {
					deleteone(id);
				}
				logger.info(this.getClass().getName()+" : "+ id+ " 反序列化失败:"+e.getMessage());
				continue;
			}
			
			if(bean != null) {
				list.add(bean);
			}
		}
		return list;
	}

	@Override
	public Long count(Bson filter) {
		return collection.countDocuments(filter);
	}

	@Override
	public Boolean exists(String id) {
		return findone(new Document(idFieldName, id)) != null;
	}

	/**
	 * Builds one non-unique compound index, ascending on the fields in array order: {a, b} gives
	 * {a: 1, b: 1}.
	 */
	public void createIndex(String[] indexArray) {
		collection.createIndex(Indexes.ascending(indexArray));
	}

	/**
	 * The caller owns the returned cursor and should close it.
	 */
	public MongoCursor<Document> find(Bson filter, Bson projection) {
		FindIterable<Document> it = findCollection(filter).projection(projection);

		return it.iterator();
	}

	public Document findone(Bson filter, Bson projection) {
		FindIterable<Document> it = findCollection(filter).projection(projection);
		return it.first();
	}

	public void insert(Document doc) {
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).insertOne(doc);
	}

	public void insert(List<Document> list) {
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).insertMany(list);
	}

	/**
	 * The driver's updateOne expects update operators such as $set in doc and changes only the
	 * first match, unlike updateOne below, which replaces the whole document.
	 */
	public void update(Bson filter, Document doc) {
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).updateOne(filter, doc);
	}

	/**
	 * replaceOne swaps the first matching document for doc; nothing is inserted when no document
	 * matches.
	 */
	public void updateOne(Bson filter, Document doc) {
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).replaceOne(filter, doc);

	}

	public void updateOne(String id, Document doc) {
		collection.withWriteConcern(WriteConcern.ACKNOWLEDGED).replaceOne(new Document(idFieldName, id), doc);

	}

	/**
	 * JOURNALED waits until the server has written the insert to its on-disk journal, a stronger
	 * guarantee than the ACKNOWLEDGED used by the other writes.
	 */
	public void insertSaft(Document doc) {
		collection.withWriteConcern(WriteConcern.JOURNALED).insertOne(doc);
	}


	/**
	 * Every find in this class goes through this method, so it is the one place where the driver
	 * query is issued.
	 */
	public FindIterable<Document> findCollection(Bson filter) {
		return collection.find(filter);
	}


	public FindIterable<Document> findCollection(Bson filter, Bson projection) {
		return findCollection(filter).projection(projection);
	}

	public void deleteone(Bson filter){
		collection.deleteOne(filter);
	}
}

/*
 * Mongo-backed persistence contract for metadata beans with string ids: single-document reads,
 * writes and deletes by id, finds, counts and single lookups through BSON filters, and an
 * existence check by id.
 */
package com.gartalix.service.dao;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.service.config.IDocumentAble;

import java.util.List;

import org.bson.conversions.Bson;

/**
 *
 * 来自服务组件的接口，统一定义Mongo的BeanDao
 *
 * @param <T> 元数据类型、比如图层、矢量瓦片
 */
public interface   IMongoDao<T extends Jsonable & Idable<String> & IDocumentAble> {

     T  findone(String id);

     T   findone(Bson filter);

     void  deleteone(String id);

     void  updateOne(String id, T t);

     void  insertOne(T t);


     List<T>   find(Bson filter);


     Long  count(Bson filter);

     Boolean  exists(String id);

}

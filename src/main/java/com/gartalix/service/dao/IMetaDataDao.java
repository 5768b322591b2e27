/*
 * Data-access contract for metadata beans: init prepares the store, then insert, update, delete,
 * exists and lookups work by string id.
 */
package com.gartalix.service.dao;

import java.util.List;

public  interface  IMetaDataDao<T> {


     void insert(T t) throws Exception;
     void update(T t) throws  Exception;
     void delete(String id) throws  Exception;
     boolean exists(String id) throws  Exception;
     List<T> findAll() throws Exception;
     T findOne(String id) throws Exception;
     void init() throws  Exception;

}

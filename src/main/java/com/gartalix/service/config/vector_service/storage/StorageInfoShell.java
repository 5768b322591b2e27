/*
 * Links a storage record to its MongoDB collections. The getters read the bean. drop, rename and
 * renameLabel first resolve the bean's data source through the client, require it to be a mongodb
 * source and open its database. rename and renameLabel move the collection only when it exists,
 * then always write the new name into the bean, so a storage that was never written still ends up
 * with the new name.
 */
package com.gartalix.service.config.vector_service.storage;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;

/**
 * Wraps a StorageInfoBean. The storage is a collection (and a label collection) of the mongodb data
 * source the bean names; drop and rename act on those collections and keep the bean in step.
 */
public class StorageInfoShell implements IStorageInfo {
  private final Client client;
  private final StorageInfoBean bean;

  public StorageInfoShell(Client client, StorageInfoBean bean) {
    this.client = client;
    this.bean = bean;
  }

  @Override
  public IDataSourceInService getDataSource() {
    return client.getDataSourcesManager().get(bean.getDataSourceId());
  }

  @Override
  public StorageInfoBean getBean() {
    return bean;
  }

  @Override
  public Integer getStartLevel() {
    return bean.getStartLevel();
  }

  @Override
  public Integer getEndLevel() {
    return bean.getEndLevel();
  }

  @Override
  public String getStorageName() {
    return bean.getStorageName();
  }

  @Override
  public String getLabelStorageName() {
    return bean.getLabelStorageName();
  }

  @Override
  public Boolean isCompleted() {
    return bean.isCompleted();
  }

  @Override
  public void setCompleted(boolean completed) {
    bean.setCompleted(completed);
  }

  @Override
  public void drop() {
    MongoDatabase db = database();
    // The main collection is always dropped, while the label collection is dropped only when a
    // label storage name is set.
    db.getCollection(bean.getStorageName()).drop();
    if (bean.getLabelStorageName() != null) {
      db.getCollection(bean.getLabelStorageName()).drop();
    }
  }

  @Override
  public void rename(String newName) {
    // The collection is renamed before the bean. If renameCollection throws, the bean keeps its
    // old name and stays in step with the database.
    rename(bean.getStorageName(), newName);
    bean.setStorageName(newName);
  }

  @Override
  public void renameLabel(String newLabelName) {
    rename(bean.getLabelStorageName(), newLabelName);
    bean.setLabelStorageName(newLabelName);
  }

  /**
   * A storage that was never written has no collection yet; only its name changes then.
   */
  private void rename(String oldName, String newName) {
    MongoDatabase db = database();
    // Nothing is touched when there is no old name, when the name is unchanged, or when the
    // collection is absent. For example, renaming "a" to "a", or renaming a never-written "a",
    // leaves the database as it was.
    if (oldName != null && !oldName.equals(newName)
        && db.listCollectionNames().into(new ArrayList<>()).contains(oldName)) {
      db.getCollection(oldName).renameCollection(new MongoNamespace(db.getName(), newName));
    }
  }

  private MongoDatabase database() {
    IDataSourceInService dataSource = getDataSource();
    if (dataSource == null) {
      // A missing data source raises a RuntimeException naming the id, and a non-mongodb source
      // raises NotSupport. Failures to connect are wrapped in a RuntimeException.
      throw new RuntimeException(String.format("没有dataSourceId为 %s 的数据源", bean.getDataSourceId()));
    }
    if (dataSource.getDataSourceType() != Constants.DATA_SOURCE_TYPE.mongodb) {
      throw new NotSupport();
    }
    try {
      return dataSource.connection();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

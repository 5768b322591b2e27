/*
 * Ignite DAO for data sources that keeps two replicated caches. The base cache holds IDataSource
 * values, and a second cache, named managerRoot plus "_name", maps each shell id to its display
 * name. insert, update and delete keep the two caches in step, and getShell rebuilds a shell by
 * joining the stored value with its name.
 */
package com.gartalix.service.dao.data_sources;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.configuration.CacheConfiguration;

/**
 * 数据源的 Ignite DAO。IDataSource 是接口，没有可作索引的 id 字段，所以缓存不建查询实体。
 * 缓存只存 IDataSource，壳的名称另存于 managerRoot_name 缓存（以壳 id 为键）
 */
public class DataSourceIgniteDao extends AbstractIgniteDao<IDataSource, IDataSourceInService> {
    private final IgniteCache<String, String> names;

    public DataSourceIgniteDao(String idFieldName, QueryHashTableHeap<String, IDataSourceInService> table, Client client,
                               String managerRoot, Boolean readOnly, Ignite ignite) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
        // Opened with getOrCreateCache, so a name cache that another node already created is
        // reused.
        names = ignite.getOrCreateCache(config(managerRoot + "_name"));
    }

    private static <V> CacheConfiguration<String, V> config(String name) {
        // REPLICATED keeps a full copy on every node, and FULL_SYNC makes a write wait for all
        // copies, so any node can read a name just written.
        return new CacheConfiguration<String, V>(name).setCacheMode(CacheMode.REPLICATED)
                .setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC);
    }

    @Override
    protected IgniteCache<String, IDataSource> createCache() {
        // Ignite's createCache fails if a cache of that name already exists, unlike the
        // getOrCreateCache call used for the name cache.
        return ignite.createCache(config(managerRoot));
    }

    @Override
    public void insert(IDataSourceInService t) throws Exception {
        // The name is written before the data source, so a shell read right after the insert
        // already finds its name.
        names.put(t.getId(), t.getName());
        super.insert(t);
    }

    @Override
    public void update(IDataSourceInService t) throws ZKException {
        names.put(t.getId(), t.getName());
        super.update(t);
    }

    @Override
    public void delete(String id) throws Exception {
        // The name is removed only after the base delete succeeds; if the delete throws, the name
        // stays with the data source that is still stored.
        super.delete(id);
        names.remove(id);
    }

    @Override
    protected IDataSourceInService getShell(String id, IDataSource bean) {
        // With no name entry, names.get returns null and the shell is created with a null name.
        return bean == null ? null : IDataSourceInService.create(client, id, names.get(id), bean);
    }

    @Override
    protected IDataSourceInService getShell(IDataSource bean) {
        // Builds the shell from the data source's own id, with no name lookup.
        return bean == null ? null : IDataSourceInService.create(client, (String) bean.getId(), bean);
    }
}

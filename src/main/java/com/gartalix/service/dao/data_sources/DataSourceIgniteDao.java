package com.gartalix.service.dao.data_sources;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.configuration.CacheConfiguration;

/**
 * 数据源的 Ignite DAO。IDataSource 是接口，没有可作索引的 id 字段，所以缓存不建查询实体
 */
public class DataSourceIgniteDao extends AbstractIgniteDao<IDataSource, IDataSourceInService> {
    public DataSourceIgniteDao(String idFieldName, QueryHashTableHeap<String, IDataSourceInService> table, Client client,
                               String managerRoot, Boolean readOnly, Ignite ignite) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
    }

    @Override
    protected IgniteCache<String, IDataSource> createCache() {
        CacheConfiguration<String, IDataSource> cacheCfg = new CacheConfiguration<>(managerRoot);
        cacheCfg.setCacheMode(CacheMode.REPLICATED);
        cacheCfg.setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC);
        return ignite.createCache(cacheCfg);
    }

    @Override
    protected IDataSourceInService getShell(IDataSource bean) {
        return bean == null ? null : IDataSourceInService.create(client, (String) bean.getId(), bean);
    }
}

/*
 * ZooKeeper-coordinated DAO for data sources. Its bean documents are kept through a
 * DataSourceMongoDao built from the client's Mongo client.
 */
package com.gartalix.service.dao.data_sources;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.DataSourceBuilder;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;

import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;

/**
 * 数据源的 zookeeper DAO，数据存于 Mongo 业务库
 */
public class DataSourcesZkDao extends AbstractZkDao<IDataSourceInService, DataSourceBuilder> {
    public DataSourcesZkDao(String idFieldName, DataSourceBuilder beanBuilder, QueryHashTableHeap<String, IDataSourceInService> table,
                            Client client, String managerRoot, Boolean readOnly) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
        // Set after the base constructor, so mongoDao is not available while that constructor
        // runs.
        this.mongoDao = new DataSourceMongoDao(client.initMongoClient(), beanBuilder);
    }

    /**
     * Adds no extra operations to the ZooKeeper transaction, so a data source node carries only
     * what AbstractZkDao writes.
     */
    @Override
    protected void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, IDataSourceInService t) throws Exception {
        // nothing process.
    }
}

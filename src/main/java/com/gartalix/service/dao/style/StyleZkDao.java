/*
 * ZooKeeper-coordinated DAO for styles, whose documents go through a StyleMongoDao. It also keeps
 * a reference to the owning manager for later use.
 */
package com.gartalix.service.dao.style;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleBuilder;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;

import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;

/**
 * 样式的 zookeeper DAO，数据存于 Mongo 业务库
 */
public class StyleZkDao extends AbstractZkDao<IStyleService, StyleBuilder> {
    public StyleZkDao(String idFieldName, StyleBuilder beanBuilder, QueryHashTableHeap<String, IStyleService> table, Client client, String managerRoot, Boolean readOnly, IMetaDataManager<IStyleService> manager) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
        // Unlike the texture and data service Mongo DAOs, StyleMongoDao also receives idFieldName.
        // Both fields are set after super, so neither exists during base construction.
        this.mongoDao = new StyleMongoDao(client.initMongoClient(), idFieldName, beanBuilder);
        this.manager = manager;
    }

    /**
     * Empty body: no extra ZooKeeper operations are added for a style node.
     */
    @Override
    protected void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, IStyleService style) throws Exception {
    }
}

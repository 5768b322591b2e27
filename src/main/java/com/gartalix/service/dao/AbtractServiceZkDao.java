/*
 * Base ZooKeeper DAO for service metadata types. It passes its arguments to AbstractZkDao
 * unchanged and adds nothing beyond the base bean node.
 */
package com.gartalix.service.dao;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;

import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;

/**
 * 服务类元数据（数据服务、矢量服务）的 zookeeper DAO，节点只存 id 与 version
 */
public abstract class AbtractServiceZkDao<T extends Jsonable & Idable<String> & IDocumentAble, Builder extends JsonableBuilder<T>>
        extends AbstractZkDao<T, Builder> {

    public AbtractServiceZkDao(String idFieldName, Builder beanBuilder, QueryHashTableHeap<String, T> table,
                               Client client, String managerRoot, Boolean readOnly) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
    }

    /**
     * Left empty: no extra operations join the ZooKeeper transaction for a service bean, so
     * subclasses get a node holding only what AbstractZkDao writes.
     */
    @Override
    protected void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, T t) throws Exception {
        // nothing process.
    }
}

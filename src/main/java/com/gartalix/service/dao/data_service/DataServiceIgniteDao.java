/*
 * Ignite-backed DAO for data services. It stores DataServiceBean values and wraps each loaded bean
 * in an IDataService shell built with the client.
 */
package com.gartalix.service.dao.data_service;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBean;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;

/**
 * 数据服务的 Ignite DAO
 */
public class DataServiceIgniteDao extends AbstractIgniteDao<DataServiceBean, IDataService> {
    public DataServiceIgniteDao(String idFieldName, QueryHashTableHeap<String, IDataService> table, Client client,
                                String managerRoot, Boolean readOnly, Ignite ignite) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
    }

    /**
     * A null bean, such as a missing entry, yields null instead of a shell.
     */
    @Override
    protected IDataService getShell(DataServiceBean bean) {
        return bean == null ? null : IDataService.create(client, bean);
    }
}

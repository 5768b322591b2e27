/*
 * Ignite DAO for styles. It stores StyleBean values, wraps each one in a StyleShell and keeps a
 * reference to the owning style manager.
 */
package com.gartalix.service.dao.style;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleBean;
import com.gartalix.service.config.style.StyleShell;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;

/**
 * 样式的 Ignite DAO
 */
public class StyleIgniteDao extends AbstractIgniteDao<StyleBean, IStyleService> {
    public StyleIgniteDao(String idFieldName, QueryHashTableHeap<String, IStyleService> table, Client client, String managerRoot, Boolean readOnly, Ignite ignite, IMetaDataManager<IStyleService> manager) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
        // The manager is set after the base constructor, so it is not available while that
        // constructor runs.
        this.manager = manager;
    }

    @Override
    protected IStyleService getShell(StyleBean bean) {
        // A null bean gives null rather than an empty shell.
        return bean == null ? null : new StyleShell(bean);
    }
}

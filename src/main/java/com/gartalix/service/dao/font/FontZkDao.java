/*
 * ZooKeeper DAO for fonts that also owns a Mongo DAO for the font data. The constructor builds
 * that Mongo DAO on the client's Mongo connection, keyed on the field filename whatever
 * idFieldName is passed, and stores the manager. getMongoDao hands out that same instance.
 */
package com.gartalix.service.dao.font;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.font.FontBuilder;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.service.dao.IMongoDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;

import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;

public class FontZkDao extends AbstractZkDao<IFontService, FontBuilder> {
    public FontZkDao(String idFieldName, FontBuilder beanBuilder, QueryHashTableHeap<String, IFontService> table, Client client, String managerRoot, Boolean readOnly, IMetaDataManager<IFontService> manager) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
        this.mongoDao = new FontMongoDao(client.initMongoClient(), "filename", beanBuilder);
        this.manager = manager;
    }

    /**
     * Fonts add no extra operations to the node transaction, so the path, the operation list and
     * the transaction pass through untouched.
     */
    @Override
    protected void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, IFontService font) throws Exception {
        // nothing process.
    }

    public IMongoDao<IFontService> getMongoDao() {
        return this.mongoDao;
    }
}

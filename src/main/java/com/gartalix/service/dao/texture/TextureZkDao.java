/*
 * ZooKeeper-coordinated DAO for textures, whose documents go through a TextureMongoDao. It also
 * holds a reference to the owning texture manager.
 */
package com.gartalix.service.dao.texture;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.config.texture.TextureBuilder;
import com.gartalix.service.dao.AbstractZkDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;

import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;

/**
 * 纹理的 zookeeper DAO，数据存于 Mongo 业务库
 */
public class TextureZkDao extends AbstractZkDao<ITextureService, TextureBuilder> {
    public TextureZkDao(String idFieldName, TextureBuilder beanBuilder, QueryHashTableHeap<String, ITextureService> table, Client client, String managerRoot, Boolean readOnly, IMetaDataManager<ITextureService> manager) {
        super(idFieldName, beanBuilder, table, client, managerRoot, readOnly);
        // Both mongoDao and manager are assigned after super returns, so the base constructor
        // cannot use either of them.
        this.mongoDao = new TextureMongoDao(client.initMongoClient(), beanBuilder);
        this.manager = manager;
    }

    /**
     * Empty body: no extra ZooKeeper operations are added for a texture node beyond the base node.
     */
    @Override
    protected void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, ITextureService texture) throws Exception {
    }
}

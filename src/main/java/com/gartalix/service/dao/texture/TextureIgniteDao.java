/*
 * Ignite DAO for textures. It stores TextureBean values, wraps each one in a TextureShell and
 * keeps a reference to the owning texture manager.
 */
package com.gartalix.service.dao.texture;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.config.texture.TextureBean;
import com.gartalix.service.config.texture.TextureShell;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;

/**
 * 纹理的 Ignite DAO
 */
public class TextureIgniteDao extends AbstractIgniteDao<TextureBean, ITextureService> {
    public TextureIgniteDao(String idFieldName, QueryHashTableHeap<String, ITextureService> table, Client client, String managerRoot, Boolean readOnly, Ignite ignite, IMetaDataManager<ITextureService> manager) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
        // Set after the base constructor, so the manager is unavailable while that constructor
        // runs.
        this.manager = manager;
    }

    @Override
    protected ITextureService getShell(TextureBean bean) {
        // A null bean gives null rather than an empty shell.
        return bean == null ? null : new TextureShell(bean);
    }
}

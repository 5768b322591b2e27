/*
 * Stores texture metadata in a lazily chosen ZooKeeper or Ignite store and tracks a dirty flag on
 * each texture bean. add marks every incoming texture dirty and saves it, and clearDirty resets
 * the flag and writes the texture back through doUpdate. listTextures looks ids up one at a time,
 * and listByIds wraps that result as a JSON array string.
 */
package com.gartalix.service.manager.texture;

import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.config.texture.TextureBuilder;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.texture.TextureIgniteDao;
import com.gartalix.service.dao.texture.TextureZkDao;
import com.gartalix.service.manager.abstractclass.AbstractManager;
import com.gartalix.service.manager.abstractclass.NotFoundException;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 纹理管理器
 */
public class TextureManager extends AbstractManager<ITextureService, TextureBuilder> implements ITextureManager {
    protected static final String MANAGER_ROOT = "texture";

    public TextureManager() {
        super(new TextureBuilder(), MANAGER_ROOT);
    }

    @Override
    protected IMetaDataDao<ITextureService> getMetaDataDao() throws Exception {
        // Same lazy choice as the other managers: ZooKeeper before Ignite, null when the client
        // has neither, and the field is set only after init succeeds.
        if (metaDataDao == null) {
            if (client.getZoo() != null) {
                TextureZkDao zkDao = new TextureZkDao(idFieldName, beanBuilder, table, client, managerRoot, readOnly, this);
                zkDao.init();
                this.metaDataDao = zkDao;
            } else if (client.getIgnite() != null) {
                TextureIgniteDao igniteDao = new TextureIgniteDao(idFieldName, table, client, managerRoot, readOnly, client.getIgnite(), this);
                igniteDao.init();
                this.metaDataDao = igniteDao;
            }
        }
        return metaDataDao;
    }

    /**
     * 新增或替换纹理，并标记为 dirty
     */
    @Override
    public void add(List<ITextureService> textures) throws Exception {
        for (ITextureService texture : textures) {
            // The flag is set before saving, so both the update path and the add path store the
            // texture as dirty.
            texture.getBean().setDirty(true);
            if (this.exists(texture.getId())) {
                this.doUpdate(texture);
            } else {
                this.doAdd(texture);
            }
        }
    }

    @Override
    public void remove(String[] ids) throws Exception {
        for (String id : ids) {
            this.doRemove(id);
        }
    }

    /**
     * 逗号分隔的 id 对应的纹理，json 数组，不存在的 id 略过
     */
    @Override
    public String listByIds(String ids) {
        // Example: "a, b,zz" with zz unknown yields "[" + a.toJson() + "," + b.toJson() + "]";
        // when nothing matches the result is "[]".
        return listTextures(ids.split(",")).stream().map(ITextureService::toJson).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public List<ITextureService> listTextures(String[] ids) {
        // Trimming lets "a, b" find the id "b". Ids with no texture are dropped, so the list can
        // be shorter than ids.
        return Stream.of(ids).map(String::trim).map(this::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public void clearDirty(String id) throws Exception {
        ITextureService texture = this.get(id);
        if (texture == null) {
            // An unknown id throws instead of creating a record.
            throw new NotFoundException(id);
        }
        texture.getBean().setDirty(false);
        this.doUpdate(texture);
    }
}

/*
 * Keeps style metadata in a ZooKeeper- or Ignite-backed store that getMetaDataDao picks on first
 * use, with the uuid field as the key. save, update and remove all go through the inherited doAdd,
 * doUpdate and doRemove. The username parameters are accepted for the interface but play no part
 * in lookup or version checks.
 */
package com.gartalix.service.manager.style;

import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleBuilder;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.style.StyleIgniteDao;
import com.gartalix.service.dao.style.StyleZkDao;
import com.gartalix.service.manager.abstractclass.AbstractManager;

import java.util.Objects;

/**
 * 样式管理器，样式以 uuid 为主键（StyleBean 没有用户字段，username 不参与查找）
 */
public class StyleManager extends AbstractManager<IStyleService, StyleBuilder> implements IStyleManager {
    protected static final String MANAGER_ROOT = "style";

    public StyleManager() {
        super(new StyleBuilder(), MANAGER_ROOT);
        // Set after super() so that the uuid key is in place before getMetaDataDao passes
        // idFieldName to a DAO.
        this.idFieldName = "uuid";
    }

    @Override
    protected IMetaDataDao<IStyleService> getMetaDataDao() throws Exception {
        // Built once. ZooKeeper wins when both backends exist, and with neither the method returns
        // null and the next call tries again. The field is set only after init returns, so a
        // failing init leaves it null for a retry.
        if (metaDataDao == null) {
            if (client.getZoo() != null) {
                StyleZkDao zkDao = new StyleZkDao(idFieldName, beanBuilder, table, client, managerRoot, readOnly, this);
                zkDao.init();
                this.metaDataDao = zkDao;
            } else if (client.getIgnite() != null) {
                StyleIgniteDao igniteDao = new StyleIgniteDao(idFieldName, table, client, managerRoot, readOnly, client.getIgnite(), this);
                igniteDao.init();
                this.metaDataDao = igniteDao;
            }
        }
        return metaDataDao;
    }

    /**
     * 保存样式：已存在则替换，否则新增
     */
    @Override
    public void save(IStyleService style) throws Exception {
        if (this.exists(style.getId())) {
            this.doUpdate(style);
        } else {
            this.doAdd(style);
        }
    }

    @Override
    public void remove(String[] ids) throws Exception {
        for (String id : ids) {
            // Ids are removed one at a time, so an exception stops the loop with the earlier ids
            // already gone.
            this.doRemove(id);
        }
    }

    @Override
    public IStyleService get(String id, String username) {
        return this.get(id);
    }

    @Override
    public boolean checkVersion(String id, String username, String version) {
        IStyleService style = this.get(id);
        // Returns false when no style has the id; Objects.equals makes a null version match a
        // stored null version.
        return style != null && Objects.equals(version, style.getVersion());
    }

    @Override
    public void update(IStyleService style) throws Exception {
        this.doUpdate(style);
    }
}

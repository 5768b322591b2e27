/*
 * Registers, updates, renames and removes vector service metadata held in a ZooKeeper or Ignite
 * store that getMetaDataDao picks on first use. unRegisterCascade ties this manager to the style
 * manager from the same client: after removing a service, it looks up the styles whose ownServer
 * equals the service id and removes them as well. checkVersion and getCachedKeys read through the
 * inherited get and findAll.
 */
package com.gartalix.service.manager.vector_service;

import com.gartalix.resources.command.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.vector_service.VectorServiceIgniteDao;
import com.gartalix.service.dao.vector_service.VectorServiceZkDao;
import com.gartalix.service.manager.abstractclass.ServiceManager;
import com.gartalix.service.manager.style.IStyleManager;

import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 矢量服务管理器
 */
public class VectorServiceManager extends ServiceManager<IVectorService, VectorServiceBuilder> implements IVectorServiceManager {
    protected static final String MANAGER_ROOT = "vector_service";

    public VectorServiceManager() {
        super(new VectorServiceBuilder(), MANAGER_ROOT);
    }

    @Override
    protected IMetaDataDao<IVectorService> getMetaDataDao() throws Exception {
        // ZooKeeper is preferred when both backends exist, and with neither the method returns
        // null. The DAO is stored only after init returns, so a failed init is retried on the next
        // call.
        if (metaDataDao == null) {
            if (client.getZoo() != null) {
                VectorServiceZkDao zkDao = new VectorServiceZkDao(idFieldName, beanBuilder, table, client, managerRoot, readOnly, this);
                zkDao.init();
                this.metaDataDao = zkDao;
            } else if (client.getIgnite() != null) {
                VectorServiceIgniteDao igniteDao = new VectorServiceIgniteDao(idFieldName, table, client, managerRoot, readOnly, client.getIgnite(), this);
                igniteDao.init();
                this.metaDataDao = igniteDao;
            }
        }
        return metaDataDao;
    }

    @Override
    public void register(IVectorService service) throws Exception {
        super.doAdd(service);
    }

    @Override
    public void unRegister(String id) throws Exception {
        super.doRemove(id);
    }

    /**
     * 注销矢量服务，并删除属于它的样式（ownServer 为该服务 id）
     */
    @Override
    public void unRegisterCascade(String id) throws Exception {
        // The service is removed first, so if the style query or removal then fails, the service
        // stays removed and its styles remain.
        this.unRegister(id);
        IStyleManager styleManager = client.getStyleManager();
        QueryFilter filter = new QueryFilter();
        filter.addFilter("ownServer", Constants.OPERATION.EQ, id);
        // Collects the ids of styles whose ownServer equals the service id; for example, styles s1
        // and s2 owned by "v1" give ["s1", "s2"].
        String[] styleIds = styleManager.list(filter).stream().map(IStyleService::getId).toArray(String[]::new);
        // Skips calling remove when no style belongs to the service.
        if (styleIds.length > 0) {
            styleManager.remove(styleIds);
        }
    }

    @Override
    public void update(IVectorService service) throws Exception {
        super.doUpdate(service);
    }

    @Override
    public void rename(String id, String newName) throws Exception {
        IVectorService service = this.get(id);
        // An unknown id fails with a RuntimeException rather than creating a service.
        if (service == null) {
            throw new RuntimeException("矢量服务 " + id + " 不存在");
        }
        service.getBean().setName(newName);
        this.doUpdate(service);
    }

    @Override
    public boolean checkVersion(String id, String version) {
        IVectorService service = this.get(id);
        // Returns false for an unknown id; otherwise a null version matches only a null stored
        // version.
        return service != null && Objects.equals(version, service.getVersion());
    }

    /**
     * 服务缓存中的服务 id，逗号分隔
     */
    @Override
    public String getCachedKeys() {
        // Joins the ids of every service findAll returns, for example "v1,v2"; an empty store
        // gives "".
        return this.findAll().stream().map(IVectorService::getId).collect(Collectors.joining(","));
    }
}

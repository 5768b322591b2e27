/*
 * Manages data service definitions on top of ServiceManager, storing them through a ZooKeeper or
 * Ignite metadata DAO chosen on first use. Registration and update validate a service by opening
 * its table and rejecting duplicate alias fields, and registerNoCheck skips that check. Updating
 * or renaming a data service also rebuilds the vector services whose layer levels point at it by
 * id. Renaming further rewrites the data names inside the styles owned by those vector services.
 * Rename saves the data service, then the vector services, then the styles, then the storage
 * names, and puts the old name back on the first two when the style step fails.
 */
package com.gartalix.service.manager.data_service;

import com.gartalix.exception.UException;
import com.gartalix.resources.command.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.service.config.data_service.DataServiceBean;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleJson;
import com.gartalix.service.config.style.layer.AbstractLayer;
import com.gartalix.service.config.style.layer.Layer;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBuilder;
import com.gartalix.service.config.vector_service.layer.CacheTileLayerBean;
import com.gartalix.service.config.vector_service.layer.ILayer;
import com.gartalix.service.config.vector_service.layer.ILayerLevel;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.data_service.DataServiceIgniteDao;
import com.gartalix.service.dao.data_service.DataServiceZkDao;
import com.gartalix.service.manager.abstractclass.InvalidException;
import com.gartalix.service.manager.abstractclass.RollbackException;
import com.gartalix.service.manager.abstractclass.ServiceManager;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.service.manager.style.IStyleManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据服务管理器
 */
public class DataServiceManager extends ServiceManager<IDataService, DataServiceBuilder> implements IDataServiceManager {
    /**
     * Root name handed to ServiceManager and passed on to whichever metadata DAO is built, so both
     * DAO kinds use the same root.
     */
    protected static final String MANAGER_ROOT = "data_service";

    /**
     * 虚拟服务管理器
     */
    public DataServiceManager() {
        super(new DataServiceBuilder(), MANAGER_ROOT);
    }
    @Override
    protected IMetaDataDao<IDataService> getMetaDataDao() throws Exception {
        // Built lazily on first call: ZooKeeper wins when the client has both backends, and Ignite
        // is used only without ZooKeeper. With neither backend the field stays null and null is
        // returned. The field is assigned only after init returns, so an init that throws leaves
        // it null and the next call tries again.
        if ( metaDataDao == null ) {
            if(client.getZoo() != null){
                DataServiceZkDao metaDataDao = new DataServiceZkDao(this.idFieldName,this.beanBuilder,this.table,this.client,this.managerRoot,this.readOnly);
                metaDataDao.init();
                this.metaDataDao = metaDataDao;
            }else if (client.getIgnite() != null) {
                DataServiceIgniteDao igniteDao = new DataServiceIgniteDao(this.idFieldName, this.table, this.client, this.managerRoot, this.readOnly, client.getIgnite());
                igniteDao.init();
                this.metaDataDao = igniteDao;
            }
        }
        return metaDataDao;
    }

    /**
     * 注册数据服务
     * @param dataService 数据服务
     *
     */
    @Override
    public void register(IDataService dataService) throws Exception {
        // Validation runs before the add, so an unreachable table or an alias clash stops
        // registration with InvalidException and nothing is stored.
        checkInvalid(dataService);
        super.doAdd(dataService);
    }

    @Override
    public void registerNoCheck(IDataService dataService) throws Exception {
        super.doAdd(dataService);
    }

    /**
     * 校验虚拟服务的合法性
     * @param dataService 虚拟服务
     */
    protected void checkInvalid(IDataService dataService) throws InvalidException {
        ITable table = null;
        try {
            // Fetching the table serves as the connection test; any exception is logged and turned
            // into an InvalidException carrying the service mark and the cause message.
            table = dataService.getTable();
        } catch (Exception e) {
            UException.printStackTrace(e);
            throw new InvalidException("dataService", dataService.mark() + "获得连接失败 ," + "错误原因:" + e.getMessage());
        }

        String[] aliasFields = dataService.getAliasFiledArr();
        Set<String> fieldsSet = new HashSet<>();
        Set<String> duplicateSet = new HashSet<>();
        // Each alias is checked against those already seen, and repeats go into duplicateSet.
        // Example: aliases a, b, a, a give fieldsSet {a, b} and duplicateSet {a}, so the error
        // names a only once, however often it repeats.
        int len = aliasFields.length;
        for(int i = 0 ; i < len ; i++) {
            if(fieldsSet.contains(aliasFields[i])) {
                duplicateSet.add(aliasFields[i]);
            }else {
                fieldsSet.add(aliasFields[i]);
            }
        }
        if(!duplicateSet.isEmpty()) {
            // HashSet order is unspecified, so the clashing names may appear in the message in any
            // order.
            String duplicateStr = StringUtils.join(duplicateSet,",");
            throw new InvalidException("dataService", "字段: "+duplicateStr+" 存在别名冲突，请勿选择存在别名冲突的字段");
        }

    }
    

    @Override
    public void unRegister(String id) throws Exception {
        // Only the data service entry is removed here; vector services and styles that refer to it
        // are not touched.
        super.doRemove(id);
    }

    /**
     * 修改数据服务
     * @param dataService 数据服务
     */
    @Override
    public void update(IDataService dataService) throws Exception {
        // 校验数据服务的合法性
        this.checkInvalid(dataService);
        //更新数据服务的field字段
        DataServiceBean dataServiceBean = dataService.getBean();
        // The reset and the getFields call come before doUpdate, so the saved bean holds the field
        // list that getFields gives for the updated service.
        dataServiceBean.setFields(null);
        dataService.getFields();
        super.doUpdate(dataService);
        // Related vector services are rebuilt only after doUpdate has saved the data service; a
        // validation failure above leaves both unchanged.
        List<IVectorService> relatedServices = findRelatedVectorService(dataService);
        updateRelatedVectorService(relatedServices);
    }

    /**
     * 找到 该数据服务关联的矢量服务
     * @param dataService
     * @return
     */
    private List<IVectorService> findRelatedVectorService(IDataService dataService) {
        IVectorServiceManager vectorServiceManager = this.client.getVectorServiceManager();
        QueryFilter queryFilter = new QueryFilter();
        // The empty QueryFilter lists vector services without conditions, and the matching is then
        // done in memory.
        List<IVectorService> services = vectorServiceManager.list(queryFilter);
        //找到所有的需要改变的矢量服务
        List<IVectorService> relatedServices = services.stream().filter(service ->{
            Map<String ,ILayer> layerMap = service.getLayerMap();
            Iterator<ILayer> it = layerMap.values().iterator();
            while(it.hasNext()) {
                ILayer layer = it.next();
                Map<Integer,ILayerLevel> levelMap = layer.getLevelMap();
                Iterator<ILayerLevel> levelIterator = levelMap.values().iterator();
                while(levelIterator.hasNext()) {
                    ILayerLevel level = levelIterator.next();
                    // Matching is by data service id, not by name, so the link still holds during
                    // rename, where the bean already carries the new name.
                    if(dataService.getId().equals(level.getDataSet().getDataService().getId())) {
                        return true;
                    }
                }
            }
            return false;
        }).collect(Collectors.toList());
        return relatedServices;
    }

    /**
     * 找到数据服务关联的样式信息
     * @param services
     * @return
     */
    private List<IStyleService> findRelatedStyle(List<IVectorService> services ) {
        List<IStyleService> styles = new ArrayList<>();
        IStyleManager styleManager = this.client.getStyleManager();
        for(int i = 0 ; i < services.size() ; i++) {
            IVectorService service = services.get(i);
            QueryFilter filter = new QueryFilter();
            // This runs one query per vector service, selecting styles whose ownServer equals that
            // service's id; the results are concatenated in the order of the services.
            filter.addFilter("ownServer",Constants.OPERATION.EQ, service.getId());
            List<IStyleService> stylesList = styleManager.list(filter);
            styles.addAll(stylesList);
        }
        return styles;
    }

    /**
     * 更新矢量服务
     * @param relatedServices
     * @throws Exception
     */
    private void updateRelatedVectorService(List<IVectorService> relatedServices) throws Exception {
        IVectorServiceManager vectorServiceManager = this.client.getVectorServiceManager();
        //更改矢量服务
        for(IVectorService service : relatedServices ) {
            // Each vector service is rebuilt from its own id, data service ids, origin,
            // resolutions and SRID. Its storage (with cache tile layers), UTFGrid and cache
            // settings are copied over when present, and the new object then replaces the old one
            // through update.
            IVectorService newService = new VectorServiceBuilder(service.getClient())
                    .fromDataService(service.getId(),
                        service.getDataServiceIds(),
                        service.getOrigin(),service.getResolutions(),service.getBean().getSrid());
            if(service.getStorageInfo() != null) {
                Map<String,CacheTileLayerBean> cacheTileLayerBeanMap = service.getCacheTileLayers();
                newService.addStorageInfo(service.getStorageInfo(),cacheTileLayerBeanMap);
            }
            if(service.getUtfgridInfo() != null ){
                newService.addUtfgridInfo(service.getUtfgridInfo());
            }
            if(service.getCacheInfo() != null ){
                newService.addCacheInfo(service.getCacheInfo());
            }
            vectorServiceManager.update(newService);
        }
    }

    /**
     * 更新关联的样式，失败时回滚
     * @param relatedStyles
     * @param oldName
     * @param newName
     * @throws Exception
     */
    private void updateRelatedStyle(List<IStyleService> relatedStyles, String oldName, String newName ) throws Exception {
        IStyleManager styleManager = client.getStyleManager();
        // Styles are saved in order, and the first failed save stops the loop. Then every style in
        // the list is switched back from newName to oldName and saved again, including styles that
        // were never saved. A failure during that revert throws RollbackException. Otherwise the
        // first error's message is rethrown as a plain Exception.
        boolean allPass = true;
        Exception saveException = null;
        for(IStyleService style : relatedStyles) {
            //修改style中的数据源
            StyleJson styleJson = style.getStyleJsonBean();
            // The layers are rewritten in memory and serialized back with toJson before the save;
            // the revert loop reads this same JSON again.
            updateLayers(styleJson.getLayers(),oldName,newName);
            style.setStyleJson(styleJson.toJson());
            try{
                styleManager.save(style);
            }catch(Exception e) {
                UException.printStackTrace(e);
                allPass = false;
                saveException = e;
                break;
            }

        }
        if(!allPass ) {
            for(IStyleService style : relatedStyles) {
                //修改style中的数据源
                StyleJson styleJson = style.getStyleJsonBean();
                updateLayers(styleJson.getLayers(),newName,oldName);
                style.setStyleJson(styleJson.toJson());
                try{
                    styleManager.save(style);
                }catch(Exception e) {
                    UException.printStackTrace(e);
                    allPass = false;
                    throw new RollbackException(e);
                }
            }
            // saveException is always set here, because allPass turns false only in the catch that
            // stores it; only its message is kept, not its type or stack trace.
            throw new Exception(saveException.getMessage());
        }
    }
    private void updateLayers(List<AbstractLayer> layers, String oldName, String newName) {
        // A style without layers, or a group without children, has nothing to rewrite.
        if (layers == null)
            return;
        int size = layers.size();
        for(int i = 0 ; i < size ; i ++ ) {
            AbstractLayer layer = layers.get(i);
            // Only Layer objects carry a data name; any other layer is treated as a group and its
            // children are walked recursively.
            if(layer instanceof Layer) {
                // Two values are rewritten: the exact old name, and the old name plus
                // LayerBean.LABEL_SUFFIX, which keeps the suffix. Example: renaming roads to
                // streets turns data roads into streets, and roads plus the suffix into streets
                // plus the suffix. Any other value is left as is.
                if(((Layer) layer).getData().equals(oldName)) {
                    ((Layer) layer).setData(newName);
                }else if(((Layer) layer).getData().equals(oldName+LayerBean.LABEL_SUFFIX)) {
                    ((Layer) layer).setData(newName+LayerBean.LABEL_SUFFIX);
                }
            }else {
                updateLayers(layer.getChildren(),oldName,newName);
            }
        }
    }
    @Override
    public IScroll<IDataService> scroll(QueryFilter queryFilter) {
        return super.scroll(queryFilter);
    }

    @Override
    public void start(String id) throws Exception {
        super.start(id);
    }

    @Override
    public void stop(String id) throws Exception {
       super.stop(id);
    }

    @Override
    public IDataService get(String id) {
        return super.get(id);
    }

    @Override
    public IDataService findOne(QueryFilter queryFilter) {
        // The caller's filter is changed in place to start 0 and limit 1, so at most one service
        // is fetched. The first one is returned, or null when the list is null or empty.
        queryFilter.setStart(0);
        queryFilter.setLimit(1);
        List<IDataService> iList = super.list(queryFilter);
        if(null == iList || iList.isEmpty()){
            return null;
        }
        return iList.get(0);
    }

    @Override
    public void rename(String id, String newName) throws Exception {
        IDataService dataService = this.get(id);
        if(dataService == null) {
            throw new RuntimeException("数据服务 "+id+" 不存在");
        }
        this.rename(dataService,newName);
    }

    @Override
    public void rename(IDataService dataService, String newName) throws Exception {
        if(dataService == null) {
            throw new RuntimeException("数据服务 不存在");
        }
        // The old name is read before the bean is overwritten, because both the style rewrite and
        // the revert path need it.
        String oldName = dataService.getName();
        dataService.getBean().setName(newName);
        //此处查出所有的矢量发布
        List<IVectorService> relatedServices = findRelatedVectorService(dataService);
        List<IStyleService> relatedStyles = findRelatedStyle(relatedServices);
        //更新数据服务的field字段
        DataServiceBean dataServiceBean = dataService.getBean();
        dataServiceBean.setFields(null);
        dataService.getFields();
        this.doUpdate(dataService);

        updateRelatedVectorService(relatedServices);

        // Only a failed style revert becomes a ZKException. A style failure that was reverted
        // propagates as the plain Exception from updateRelatedStyle, after the data service and
        // its vector services have taken the old name back too.
        try {
            try {
                updateRelatedStyle(relatedStyles,oldName,newName);
            } catch (RollbackException e) {
                throw e;
            } catch (Exception e) {
                // On this path the old name goes back on the bean, the fields are refreshed and
                // saved, and the vector services are rebuilt again before the original exception
                // is rethrown.
                dataService.getBean().setName(oldName);
                dataServiceBean.setFields(null);
                dataService.getFields();
                this.doUpdate(dataService);
                updateRelatedVectorService(relatedServices);
                throw e;
            }
            //修改缓存
            IStorageInfo storageInfo = dataService.getStorageInfo();
            if( storageInfo != null ) {
                // Storage is renamed only after the styles succeed, using the service's storage
                // name. The label storage is renamed only when one exists, and the renamed info is
                // then set back on the service.
                storageInfo.rename(dataService.getStorageName());
                if(storageInfo.getLabelStorageName()!=null){
                    storageInfo.renameLabel(dataService.getLabelStorageName());
                }
                dataService.addStorageInfo(storageInfo);
            }
            // The final save goes through update, which validates the service again, refreshes its
            // fields, saves it and rebuilds the related vector services a second time.
            this.update(dataService);
        } catch (RollbackException e) {
            // A failed revert is logged and reported as ZKException with the service id and the
            // cause, since the styles may be left partly switched to the new name.
            e.printStackTrace();
            String msg = "严重错误 dataService id : "+dataService.getId()+" 更改名称回滚失败 错误 : "+e.getMessage();
            throw new ZKException(msg);
        }
    }
}

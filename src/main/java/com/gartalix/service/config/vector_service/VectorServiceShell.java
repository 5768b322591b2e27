package com.gartalix.service.config.vector_service;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.data_service.FieldsConfig;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.service.config.vector_service.dataset.IDataSet;
import com.gartalix.service.config.vector_service.layer.CacheTileLayerBean;
import com.gartalix.service.config.vector_service.layer.ILayer;
import com.gartalix.service.config.vector_service.layer.ILayerLevel;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.config.vector_service.layer.LayerShell;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;
import com.gartalix.service.config.vector_service.utfgrid.IUtfgridInfo;
import com.gartalix.service.config.vector_service.utfgrid.UtfgridInfoBean;
import com.gartalix.service.config.vector_service.utfgrid.UtfgridInfoShell;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.IGridSystem;
import com.gartalix.spatial.grid.QuadtreeGrid;
import com.gartalix.spatial.proj.GeometryProject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

/**
 * 矢量服务的外观，包装VectorServiceBean
 */
public class VectorServiceShell implements IVectorService {
    protected Client client;
    protected VectorServiceBean vectorService;
    /**
     * Layer shells keyed by each shell's own id, in the iteration order of the bean's layer map.
     */
    protected Map<String, ILayer> layerMap;
    /**
     * Null when the bean carried no cache info. The cache getters below then return false or null
     * instead of delegating.
     */
    protected ICacheable cacheInfo;
    protected IStorageInfo storageInfo;
    protected IUtfgridInfo utfgridInfo;

    public VectorServiceShell(Client client, VectorServiceBean vectorService) {
        this.client = client;
        this.vectorService = vectorService;
        // The client field must already be set at this point, because createStorage and
        // createUtfgridInfo read this.client rather than taking it as a parameter.
        this.layerMap = createLayerMap(client, this.vectorService.dataSetMap, this.vectorService.layerMap);
        this.cacheInfo = createCacheInfo(client, vectorService.getCacheInfo());
        this.storageInfo = createStorage(vectorService.getStorageInfo());
        utfgridInfo = createUtfgridInfo(vectorService.getUtfgridInfo());
    }

    private IUtfgridInfo createUtfgridInfo(UtfgridInfoBean utfgridInfo) {
        if (utfgridInfo == null) {
            return null;
        }
        return new UtfgridInfoShell(this.client, utfgridInfo);
    }

    protected ICacheable createCacheInfo(Client client, CacheInfoBean cacheInfo) {
        if (cacheInfo == null) {
            return null;
        }
        return new CacheInfoShell(client, cacheInfo);
    }

    protected Map<String, ILayer> createLayerMap(Client client, Map<String, DataSetBean> dataSetMap, Map<String, LayerBean> layerBeanMap) {
        // The map key comes from layerShell.getId(), not from the bean map's key, so two beans
        // whose shells report the same id leave only the later one. LinkedHashMap keeps the
        // original layer order.
        return layerBeanMap.entrySet().stream().map(entry -> new LayerShell(client, entry.getValue(), dataSetMap))
                .collect(LinkedHashMap::new, (map, layerShell) -> map.put(layerShell.getId(), layerShell), Map::putAll);
    }

    private IStorageInfo createStorage(StorageInfoBean storage) {
        if (null != storage) {
            return new StorageInfoShell(this.client, storage);
        }
        return null;
    }

    @Override
    public void addStorageInfo(IStorageInfo storageInfo) {
        // Passing null for the update map makes the two-argument overload build a cache entry for
        // every layer of this service.
        addStorageInfo(storageInfo, null);
    }

    @Override
    public void addStorageInfo(IStorageInfo storageInfo, Map<String, CacheTileLayerBean> updateCacheTileInfo) {
        // The wrapper is replaced even when the argument is null, and the bean's storage info is
        // then cleared to match.
        this.storageInfo = storageInfo;
        if (storageInfo == null) {
            this.getBean().setStorageInfo(null);
        } else {
            this.getBean().setStorageInfo(storageInfo.getBean());
            //初始化缓存图层信息
            if (updateCacheTileInfo == null) {
                //为空时缓存此服务下的全部图层
                Map<String, CacheTileLayerBean> cacheTileLayerBeanMap = new LinkedHashMap<>();
                this.getLayerMap().forEach((key, layer) -> {
                    CacheTileLayerBean tile = new CacheTileLayerBean();
                    tile.setId(layer.getId());
                    String datasvcId = layer.getDataServiceId();
                    // Ids starting with "autocreate_" have every literal dot replaced by "#", so
                    // "autocreate_a.b" becomes "autocreate_a#b". Other ids are kept unchanged.
                    if ((null != datasvcId) && (datasvcId.startsWith("autocreate_")))
                        datasvcId = datasvcId.replaceAll("\\.", "#");
                    tile.setDataServiceId(datasvcId);
                    // Entries are keyed by the adjusted data-service id, not the layer id. Layers
                    // sharing a data service therefore collapse into one entry, and the last layer
                    // visited wins.
                    cacheTileLayerBeanMap.put(tile.getDataServiceId(), tile);
                });
                this.getBean().setCacheTileLayerInfo(cacheTileLayerBeanMap);
            } else {
                // A caller-supplied map is stored as given, with no per-layer rebuilding or id
                // rewriting.
                this.getBean().setCacheTileLayerInfo(updateCacheTileInfo);
            }
        }
    }

    @Override
    public void addUtfgridInfo(IUtfgridInfo utfgridInfo) {
        // Like addStorageInfo, a null argument clears both the wrapper and the bean's utfgrid
        // info.
        this.utfgridInfo = utfgridInfo;
        if (utfgridInfo == null) {
            this.getBean().setUtfgridInfo(null);
        } else {
            this.getBean().setUtfgridInfo(utfgridInfo.getBean());
        }
    }

    @Override
    public void addCacheInfo(ICacheable cacheInfo) {
        this.cacheInfo = cacheInfo;
        // The argument must be non-null, since getCacheInfoBean is called on it directly.
        this.getBean().setCacheInfo(cacheInfo.getCacheInfoBean());
    }

    @Override
    public Constants.SERVICE_TYPE getServiceType() {
        return this.vectorService.serviceType;
    }

    @Override
    public String toJson() {
        return JSON.toJSON(this.vectorService).toString();
    }

    @Override
    public String mark() {
        return this.vectorService.id;
    }

    @Override
    public void start() {
        // Lifecycle changes only write the bean's state. rollback below restores any earlier state
        // value a caller saved.
        this.vectorService.state = CanStartStop.STATE_TYPE.run;
    }

    @Override
    public void stop() {
        this.vectorService.state = CanStartStop.STATE_TYPE.stop;
    }

    @Override
    public String state() {
        return this.vectorService.state.name();
    }

    @Override
    public CanStartStop.STATE_TYPE getState() {
        return this.vectorService.state;
    }

    @Override
    public void rollback(CanStartStop.STATE_TYPE state) {
        this.vectorService.state = state;
    }

    @Override
    public boolean needDataCache() {
        if (cacheInfo == null) {
            return false;
        }
        return this.cacheInfo.needDataCache();
    }

    @Override
    public boolean needImgCache() {
        if (cacheInfo == null) {
            return false;
        }
        return this.cacheInfo.needImgCache();
    }

    @Override
    public String getImgScript() {
        if (cacheInfo == null) {
            return null;
        }
        return this.cacheInfo.getImgScript();
    }

    @Override
    public String getId() {
        return this.vectorService.id;
    }

    @Override
    public String getName() {
        return this.vectorService.name;
    }

    @Override
    public String getVersion() {
        return this.vectorService.version;
    }

    @Override
    public void setVersion(String version) {
        this.vectorService.setVersion(version);
    }

    @Override
    public IGridSystem getGridTree() {
        // The grid is looked up by the bean's grid name, origin and resolutions. A missing grid
        // raises a RuntimeException carrying the grid name instead of returning null.
        QuadtreeGrid quadtreeGrid = GridManager.getQuadtreeGrid(this.vectorService.getGridTreeName(), this.vectorService.getOrigin(), this.vectorService.getResolutions());
        if (quadtreeGrid == null) {
            throw new RuntimeException("没有找到格网:" + this.vectorService.gridTreeName);
        }
        return quadtreeGrid;
    }

    @Override
    public String getBbox() {
        return this.vectorService.bbox;
    }

    @Override
    public Integer getBeginLevel() {
        return this.vectorService.beginLevel;
    }

    @Override
    public Integer getEndLevel() {
        return this.vectorService.endLevel;
    }

    @Override
    public Map<String, ILayer> getLayerMap() {
        return layerMap;
    }

    @Override
    public Boolean isSinglelayer() {
        // True only when exactly one layer shell was built.
        return layerMap.entrySet().size() == 1;
    }

    @Override
    public IDataSourceInService getDataCacheSource() {
        if (cacheInfo == null) {
            return null;
        }
        return cacheInfo.getDataCacheSource();
    }

    @Override
    public IDataSourceInService getImgCacheSource() {
        if (cacheInfo == null) {
            return null;
        }
        return cacheInfo.getImgCacheSource();
    }

    @Override
    public Boolean allowCache() {
        // True whenever cache info exists, whether or not it asks for data or image caching.
        if (cacheInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    public VectorServiceBean getBean() {
        return this.vectorService;
    }

    @Override
    public String getDataScript() {
        if (cacheInfo == null) {
            return null;
        }
        return this.cacheInfo.getDataScript();
    }

    @Override
    public void refresh() {
        // Collects the data service behind every level of every layer. The list is not
        // deduplicated, so a data service used by several levels is refreshed once per level.
        List<IDataService> dataServices = this.getLayerMap().values()
                .stream()
                .flatMap(layer -> layer.getLevelMap().values().stream())
                .map(layerLevel -> layerLevel.getDataSet().getDataService())
                .collect(Collectors.toList());
        dataServices.forEach(dataService -> {
            dataService.refresh();
        });
    }

    @Override
    public List<FieldsConfig> getLayerFields(ILayer layer) {
        // Non-vector layers yield null. This type check is repeated in the three methods below.
        if (!layer.getLayerType().equals(com.gartalix.spatial.Constants.LAYER_TYPE.VECTOR)) {
            return null;
        }
        // Reads from the first level in the level map's iteration order. An empty level map makes
        // next() throw NoSuchElementException, and the same holds in the three methods below.
        ILayerLevel layerLevel = layer.getLevelMap().values().iterator().next();
        IDataSet dataSet = layerLevel.getDataSet();
        IDataService dataService = dataSet.getDataService();
        return dataService.getFields();
    }

    @Override
    public String getLayerIdFieldName(ILayer layer) {
        if (!layer.getLayerType().equals(com.gartalix.spatial.Constants.LAYER_TYPE.VECTOR)) {
            return null;
        }
        ILayerLevel layerLevel = layer.getLevelMap().values().iterator().next();
        IDataSet dataSet = layerLevel.getDataSet();
        IDataService dataService = dataSet.getDataService();
        return dataService.getIdFieldName();
    }

    @Override
    public String getLayerIdFieldType(ILayer layer) {
        if (!layer.getLayerType().equals(com.gartalix.spatial.Constants.LAYER_TYPE.VECTOR)) {
            return null;
        }
        ILayerLevel layerLevel = layer.getLevelMap().values().iterator().next();
        IDataSet dataSet = layerLevel.getDataSet();
        IDataService dataService = dataSet.getDataService();
        // The type comes from the data service's id field, so getIdField must not return null for
        // a vector layer.
        return dataService.getIdField().getType();
    }

    @Override
    public String getLayerGeometryType(ILayer layer) {
        if (!layer.getLayerType().equals(com.gartalix.spatial.Constants.LAYER_TYPE.VECTOR)) {
            return null;
        }
        ILayerLevel layerLevel = layer.getLevelMap().values().iterator().next();
        IDataSet dataSet = layerLevel.getDataSet();
        IDataService dataService = dataSet.getDataService();
        return dataService.getGeoType().name();
    }

    @Override
    public int[] getOrigin() {
        return this.vectorService.getOrigin();
    }

    @Override
    public double[] getResolutions() {
        return this.vectorService.getResolutions();
    }

    @Override
    public List<String> getDataServiceIds() {
        // collect on a parallel stream still keeps the encounter order of the dataset map's
        // values.
        return this.getBean().getDataSetMap().values().parallelStream().map(dataSetBean -> {
            return dataSetBean.getDataServiceId();
        }).collect(Collectors.toList());
    }

    @Override
    public ICacheable getCacheInfo() {
        return this.cacheInfo;
    }

    @Override
    public CacheInfoBean getCacheInfoBean() {
        // Unlike the other cache accessors, this has no null guard and throws when the service has
        // no cache info.
        return this.cacheInfo.getCacheInfoBean();
    }

    @Override
    public Map<String, CacheTileLayerBean> getCacheTileLayers() {
        return this.vectorService.getCacheTileLayerInfo();
    }

    @Override
    public void drop(String serverName, String styleId) {

    }

    /**
     * Replaces only the wrapper. Unlike addCacheInfo, the bean is not updated, so serialization
     * does not see the change.
     */
    public void setCacheInfo(ICacheable cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    @Override
    public IStorageInfo getStorageInfo() {
        return this.storageInfo;
    }

    /**
     * Same as setCacheInfo: only the wrapper field changes, not the bean.
     */
    public void setStorageInfo(IStorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    @Override
    public IUtfgridInfo getUtfgridInfo() {
        return utfgridInfo;
    }

    public void setUtfgridInfo(IUtfgridInfo utfgridInfo) {
        this.utfgridInfo = utfgridInfo;
    }

    @Override
    public Document toDocument() {
        // Built from the serialized bean, so wrapper fields changed only through the plain setters
        // are not reflected.
        return Document.parse(toJson());
    }

    @Override
    public Client getClient() {
        return this.client;
    }

    @Override
    public void setProjConfig(String jsonConfig) {
        // Parses the JSON with fastjson into a new config object that replaces the bean's
        // projection config outright.
        ProjConfigBean conf = JSON.parseObject(jsonConfig, ProjConfigBean.class);
        this.getBean().setProjConfig(conf);
    }

    @Override
    public ProjConfigBean getProjConfig() {
        return this.getBean().getProjConfig();
    }

    @Override
    public ProjectedMapInfo getProjectedMeta() {
        // Returns null when there is no projection config or when its isProject flag is false.
        if (null == this.getProjConfig()) {
            return null;
        } else {
            if (!this.getProjConfig().isProject) {
                return null;
            } else {
                int tsrid = this.getProjConfig().tSrid;
                ProjectedMapInfo projInfo = new ProjectedMapInfo();
                projInfo.setDataOriginSrid(this.vectorService.getSrid());
                projInfo.setSrid(tsrid);
                // The bean's bbox is transformed from the data's source srid to the target srid.
                String mapExtent = GeometryProject.transformBBox(this.vectorService.getBbox(), this.vectorService.getSrid(), tsrid);
                projInfo.setBbox(mapExtent);
                //获取默认格网系统
                com.gartalix.spatial.grid.Constants.GRID_UNIT gridUnit = com.gartalix.spatial.Constants.getGridUnitBySrid(tsrid);
                // Starts from the tdt grid type. Only a meter-based target other than 3857
                // switches to gvtile, so 3857 gives "tdt_meter_base512" and any other meter srid
                // gives "gvtile_meter_base512".
                com.gartalix.spatial.grid.Constants.GRID_TYPE gridType = com.gartalix.spatial.grid.Constants.GRID_TYPE.tdt;
                if (com.gartalix.spatial.grid.Constants.GRID_UNIT.meter == gridUnit) {
                    //非WebMercator的米制投影使用gvtile格网
                    if (tsrid != 3857) {
                        gridType = com.gartalix.spatial.grid.Constants.GRID_TYPE.gvtile;
                    }
                }
                // The grid name joins type, unit and the fixed "_base512" suffix. A non-meter unit
                // keeps the tdt type, giving "tdt_<unit>_base512".
                String gridTreeName = gridType.name() + "_" + gridUnit.name() + "_base512";
                projInfo.setGridTreeName(gridTreeName);
                // Looked up by name alone. Unlike getGridTree, there is no null check before the
                // result is used below.
                IGridSystem gridSystem = GridManager.getQuadtreeGrid(gridTreeName);
                int[] origin = new int[2];
                // The origin is the grid's top-left corner, cast to int, which truncates toward
                // zero: a minX of -20037508.34 becomes -20037508.
                origin[0] = (int) gridSystem.getMinX();
                origin[1] = (int) gridSystem.getMaxY();
                double[] resolutions = gridSystem.getResolutions();
                projInfo.setResolutions(resolutions);
                projInfo.setOrigin(origin);
                return projInfo;
            }
        }
    }
}

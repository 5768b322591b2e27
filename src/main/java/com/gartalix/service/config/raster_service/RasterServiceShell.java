/*
 * Wraps a RasterServiceBean with runtime objects: layer shells and a cache info shell, both built
 * once in the constructor. Most getters read through to the bean, and start, stop and rollback
 * write the state into it. toJson serializes only the bean, so anything that changes the bean,
 * such as addCacheInfo, changes the JSON and BSON output.
 */
package com.gartalix.service.config.raster_service;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.data_service.raster.IRasterDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.raster_service.dataset.RasterDataSetBean;
import com.gartalix.service.config.raster_service.layer.IRasterLayer;
import com.gartalix.service.config.raster_service.layer.RasterLayerBean;
import com.gartalix.service.config.raster_service.layer.RasterLayerShell;
import com.gartalix.service.config.vector_service.CacheInfoBean;
import com.gartalix.service.config.vector_service.CacheInfoShell;
import com.gartalix.service.config.vector_service.ICacheable;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.IGridSystem;
import com.gartalix.spatial.grid.QuadtreeGrid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class RasterServiceShell implements IRasterService {

  /**
   * Passed on to every layer shell and the cache shell.
   */
  protected Client client;
  protected RasterServiceBean rasterService;
  /**
   * Keyed by layer id and built from the bean at construction; later edits to the bean's layer map
   * do not show up here.
   */
  protected LinkedHashMap<String, IRasterLayer> layerMap;
  /**
   * Null when the bean has no cache configuration; the cache getters check for this.
   */
  protected ICacheable cacheInfo;
  protected IStorageInfo storageInfo;


  public RasterServiceShell(Client client, RasterServiceBean rasterService) {
    this.client = client;
    this.rasterService = rasterService;

    // The bean's layer map must not be null, since createLayerMap calls entrySet on it.
    layerMap = createLayerMap(client, rasterService.getDataSetMap(),
        rasterService.getLayerMap());
    cacheInfo = createCacheInfo(rasterService.getCacheInfo());
  }

  private LinkedHashMap<String, IRasterLayer> createLayerMap(Client client,
      Map<String, RasterDataSetBean> dataSetMap, LinkedHashMap<String, RasterLayerBean> layerBeanMap) {
    Set<Map.Entry<String, RasterLayerBean>> entries = layerBeanMap.entrySet();
    LinkedHashMap<String, IRasterLayer> layerMap = new LinkedHashMap<>(layerBeanMap.size());
    for (Map.Entry<String, RasterLayerBean> entry : entries) {
      RasterLayerShell layerShell = new RasterLayerShell(client, entry.getValue(), dataSetMap);
      // The key comes from the shell's getId, not the bean map key. Two layers with the same id
      // keep the later value in the position of the first.
      layerMap.put(layerShell.getId(), layerShell);
    }
    return layerMap;
  }

  private ICacheable createCacheInfo(CacheInfoBean cacheInfo) {
    // A null cache bean leaves cacheInfo null, so needImgCache and allowCache return false.
    if (cacheInfo==null) return null;
    return new CacheInfoShell(client,cacheInfo);
  }

  @Override
  public Constants.SERVICE_TYPE getServiceType() {
    return rasterService.getServiceType();
  }

  @Override
  public String toJson() {
    // Uses fastjson on the bean alone; the shells and the client are not included.
    return JSON.toJSON(rasterService).toString();
  }

  @Override
  public String mark() {
    return rasterService.getId();
  }

  @Override
  public Document toDocument() {
    // Re-parses the bean JSON into a BSON Document.
    return Document.parse(this.toJson());
  }

  @Override
  public void start() {
    this.rasterService.setState(CanStartStop.STATE_TYPE.run);
  }

  @Override
  public void stop() {
    this.rasterService.setState(CanStartStop.STATE_TYPE.stop);
  }

  @Override
  public String state() {
    return rasterService.getState().name();
  }

  public CanStartStop.STATE_TYPE getState() {
    return rasterService.getState();
  }

  /**
   * Sets any given state directly on the bean, with no checks.
   */
  public void rollback(CanStartStop.STATE_TYPE state) {
    rasterService.setState(state);
  }

  @Override
  public boolean needDataCache() {
    // Raster services never use a data cache; only the image cache depends on cacheInfo.
    return false;
  }

  @Override
  public boolean needImgCache() {
    if (cacheInfo==null) return false;
    return cacheInfo.needImgCache();
  }

  @Override
  public String getDataScript() {
    return null;
  }

  @Override
  public String getImgScript() {
    if (cacheInfo==null) return null;
    return cacheInfo.getImgScript();
  }

  @Override
  public IDataSourceInService getDataCacheSource() {
    return null;
  }

  @Override
  public IDataSourceInService getImgCacheSource() {
    if (cacheInfo==null) return null;
    return cacheInfo.getImgCacheSource();
  }

  @Override
  public CacheInfoBean getCacheInfoBean() {
    if (cacheInfo==null) return null;
    return cacheInfo.getCacheInfoBean();
  }

  /**
   * Empty body; dropping a raster service does nothing here.
   */
  @Override
  public void drop(String serverName, String styleId) throws Exception {

  }

  @Override
  public void setVersion(String version) {
    rasterService.setVersion(version);
  }

  @Override
  public String getId() {
    return this.rasterService.getId();
  }

  @Override
  public String getName() {
    return rasterService.getName();
  }

  @Override
  public String getVersion() {
    return this.rasterService.getVersion();
  }

  @Override
  public IGridSystem getGridTree() {
    String gridName = rasterService.getGridTreeName();

    // The grid is resolved on every call using the bean's origin and resolutions, which may be
    // null. A name with no matching grid throws.
    QuadtreeGrid quadtreeGrid = GridManager.getQuadtreeGrid(gridName, rasterService.getOrigin(),
        rasterService.getResolutions());
    if (quadtreeGrid == null) {
      throw new RuntimeException(StringUtils.join(new String[] { "没有找到格网为 ", gridName }));
    }
    return quadtreeGrid;
  }

  @Override
  public String getBbox() {
    return rasterService.getBbox();
  }

  @Override
  public Integer getBeginLevel() {
    return rasterService.getBeginLevel();
  }

  @Override
  public Integer getEndLevel() {
    return rasterService.getEndLevel();
  }

  @Override
  public LinkedHashMap<String, IRasterLayer> getLayerMap() {
    return layerMap;
  }

  @Override
  public Boolean isSinglelayer() {
    // Zero layers gives false, the same as two or more.
    return layerMap.entrySet().size()==1;
  }

  @Override
  public Boolean allowCache() {
    if (cacheInfo==null) return false;
    return true;
  }

  @Override
  public RasterServiceBean getBean() {
    return rasterService;
  }

  @Override
  public Client getClient() {
    return this.client;
  }

  public void refresh() {
    // A data service used by several levels or layers appears once per use and is refreshed each
    // time.
    List<IRasterDataService> rasterDataServices = getLayerMap().values().stream().flatMap(layer -> layer.getLevelMap().values().stream())
            .map(layerlevel -> layerlevel.getDataSet().getRasterDataService()).collect(Collectors.toList());
    rasterDataServices.forEach(dataService -> dataService.refresh());
  }

  @Override
  public void addCacheInfo(ICacheable cacheInfo) {
    // cacheInfo must not be null, because its bean is read on the next line. Writing the bean back
    // makes toJson include the new cache settings.
    this.cacheInfo = cacheInfo;
    this.getBean().setCacheInfo(cacheInfo.getCacheInfoBean());
  }

  @Override
  public ICacheable getCacheInfo() {
    return this.cacheInfo;
  }

  @Override
  public IStorageInfo getStorageInfo() {
    return this.storageInfo;
  }

  @Override
  public int[] getOrigin() {
    return this.rasterService.getOrigin();
  }

  @Override
  public double[] getResolutions() {
    return this.rasterService.getResolutions();
  }

  @Override
  public List<String> getDataServiceIds() {
    // Gives one id per data set in map order, so a data service used by two data sets appears
    // twice.
    return getBean().getDataSetMap().values().stream().map(dataSetBean -> dataSetBean.getDataServiceId())
        .collect(Collectors.toList());
  }

}

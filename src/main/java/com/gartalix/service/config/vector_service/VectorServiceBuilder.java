/*
 * Creates IVectorService instances in two ways: by binding stored json or a BSON document into a
 * VectorServiceBean, or by generating a new configuration from a list of data services. Both paths
 * end in a VectorServiceShell that holds the current client. fromDataService looks up data
 * services through that client, so the client must be set first, either through the constructor or
 * through setClient.
 */
package com.gartalix.service.config.vector_service;

import com.alibaba.fastjson.JSON;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.Constants.SERVICE_TYPE;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.service.config.vector_service.exception.DataServiceNameDuplicateException;
import com.gartalix.service.config.vector_service.exception.DataServiceNotFoundException;
import com.gartalix.service.config.vector_service.exception.LayerCreateException;
import com.gartalix.service.config.vector_service.exception.NoDataServiceNameException;
import com.gartalix.service.config.vector_service.exception.NoSpatialReferenceException;
import com.gartalix.service.config.vector_service.exception.SpatialReferenceConflictException;
import com.gartalix.service.config.vector_service.exception.VectorServiceNameInvalidException;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.config.vector_service.layer.LayerLevelBean;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;
import com.gartalix.spatial.grid.Constants.GRID_TYPE;
import com.gartalix.spatial.grid.Constants.GRID_UNIT;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.IGridSystem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * 矢量服务构造器
 */
public class VectorServiceBuilder implements JsonableBuilder<IVectorService>, DocumentableBuilder<IVectorService>, IBeanBuilder {

  /**
   * Null after the no-argument constructor until setClient is called.
   */
  private Client client;

  public VectorServiceBuilder() {
  }

  public VectorServiceBuilder(Client client) {
    this.client = client;
  }

  @Override
  public IVectorService fromJson(String json) throws Exception {
    return new VectorServiceShell(client, JSON.parseObject(json, VectorServiceBean.class));
  }

  @Override
  public IVectorService fromDocument(Document document) throws Exception {
    // Drops the storage key "_id" before binding, changing the caller's document in place.
    document.remove("_id");
    return this.fromJson(document.toJson());
  }

  @Override
  public void setClient(Client client) {
    this.client = client;
  }

  /**
   * 由数据服务创建矢量服务：每个数据服务一个图层（图层 id 为数据服务名称），图层的每个级别一个该数据服务上的数据集
   * （id 为 图层id_级别），级别取自格网（beginLevel..MAX_LEVEL），srid 取自数据服务。
   *
   * @param id 矢量服务 id，也是其名称
   * @param dataServiceIds 数据服务 id 列表，重复的 id 只算一次；为空时返回 null
   * @param origin 格网原点，与 resolutions 同时给出时使用 esri 格网，否则 tdt 格网
   * @param srid 数据服务都没有空间参考（originSrid 不大于 0）时使用的 srid
   */
  public IVectorService fromDataService(String id, List<String> dataServiceIds, int[] origin, double[] resolutions,
      int srid) throws Exception {
    // Rejects blank ids and any id containing "/"; for example, "roads/2" throws.
    if (StringUtils.isBlank(id) || id.contains("/")) {
      throw new VectorServiceNameInvalidException(id);
    }
    // Null or empty input returns null rather than throwing, so callers must check the result.
    if (dataServiceIds == null || dataServiceIds.isEmpty()) {
      return null;
    }
    List<IDataService> dataServices = new ArrayList<>();
    Set<String> names = new HashSet<>();
    Set<Integer> srids = new LinkedHashSet<>();
    // The LinkedHashSet removes repeated ids but keeps first-seen order. For example,
    // ["a","b","a"] looks up a and then b, and the layers follow that order.
    for (String dataServiceId : new LinkedHashSet<>(dataServiceIds)) {
      IDataService dataService = client.getDataServiceManager().get(dataServiceId);
      if (dataService == null) {
        throw new DataServiceNotFoundException(dataServiceId);
      }
      if (StringUtils.isBlank(dataService.getName())) {
        throw new NoDataServiceNameException();
      }
      // Layer ids are data service names, so two distinct data services that share a name would
      // collide in layerMap; such input is refused.
      if (!names.add(dataService.getName())) {
        throw new DataServiceNameDuplicateException(dataService.getName());
      }
      // A null service type is accepted; only a non-null type other than data_service is refused.
      if (dataService.getServiceType() != null && dataService.getServiceType() != SERVICE_TYPE.data_service) {
        throw new LayerCreateException(dataServiceId);
      }
      // Only a positive srid counts as a spatial reference. A value of 0 or below means the data
      // service has none, and it adds nothing to the set.
      if (dataService.getOriginSrid() > 0) {
        srids.add(dataService.getOriginSrid());
      }
      dataServices.add(dataService);
    }
    // All data services that have a reference must agree. For example, 4326 and 3857 together
    // throw the conflict exception.
    if (srids.size() > 1) {
      throw new SpatialReferenceConflictException(srids);
    }
    // The srid argument applies only when no data service supplied one. For example, with none
    // found and srid 4490, the service gets 4490; with srid 0 it throws.
    int serviceSrid = srids.isEmpty() ? srid : srids.iterator().next();
    if (serviceSrid <= 0) {
      throw new NoSpatialReferenceException();
    }

    // The esri grid needs both origin and resolutions; if either one is null, the tdt grid is
    // chosen.
    GRID_TYPE gridType = origin != null && resolutions != null ? GRID_TYPE.esri : GRID_TYPE.tdt;
    // The unit follows from the srid; an srid with no known unit falls back to meter.
    GRID_UNIT gridUnit = com.gartalix.spatial.Constants.getGridUnitBySrid(serviceSrid);
    if (gridUnit == null) {
      gridUnit = GRID_UNIT.meter;
    }
    String gridTreeName = gridType.name() + "_" + gridUnit.name() + "_base512";
    IGridSystem grid = GridManager.getQuadtreeGrid(gridTreeName, origin, resolutions);
    int beginLevel = grid.getBeginLevel();
    // The last level is capped both by MAX_LEVEL and by the grid's resolution count. For example,
    // with beginLevel 0, 25 resolutions give levels 0..20 and 12 resolutions give 0..11.
    int endLevel = Math.min(LayerBean.MAX_LEVEL, grid.getResolutions().length - 1);

    VectorServiceBean service = new VectorServiceBean();
    service.setId(id);
    service.setName(id);
    // The current time in milliseconds becomes the initial version string.
    service.setVersion(String.valueOf(System.currentTimeMillis()));
    service.setSrid(serviceSrid);
    service.setGridTreeName(gridTreeName);
    service.setOrigin(origin);
    // The bbox set next is derived from the grid, not from these arrays. It is written with
    // BigDecimal.toPlainString, so a value such as 1.0E7 appears as 10000000.
    service.setResolutions(resolutions);
    // 格网范围：原点为左上角，范围关于 (0, 0) 对称
    service.setBbox(Stream.of(grid.getMinX(), -grid.getMaxY(), -grid.getMinX(), grid.getMaxY())
        .map(d -> BigDecimal.valueOf(d).toPlainString()).collect(Collectors.joining(",")));
    service.setBeginLevel(beginLevel);
    service.setEndLevel(endLevel);
    // Each layer covers the full service level range and points to its own data service by id.
    for (IDataService dataService : dataServices) {
      LayerBean layer = new LayerBean();
      layer.setId(dataService.getName());
      layer.setDataServiceId(dataService.getId());
      layer.setBeginLevel(beginLevel);
      layer.setEndLevel(endLevel);
      for (int z = beginLevel; z <= endLevel; z++) {
        // A data set id joins the layer id and the level, so layer roads at level 3 uses data set
        // roads_3. Each data set stores the service srid as text.
        DataSetBean dataSet = new DataSetBean(layer.getId() + "_" + z, dataService.getId());
        dataSet.setSrid(String.valueOf(serviceSrid));
        service.getDataSetMap().put(dataSet.getId(), dataSet);
        LayerLevelBean level = new LayerLevelBean();
        level.setLevel(z);
        level.setDataSetId(dataSet.getId());
        layer.getLevelMap().put(z, level);
      }
      service.getLayerMap().put(layer.getId(), layer);
    }
    // A runtime failure while building the shell is rethrown as LayerCreateException.
    try {
      return new VectorServiceShell(client, service);
    } catch (RuntimeException e) {
      throw new LayerCreateException(e);
    }
  }
}

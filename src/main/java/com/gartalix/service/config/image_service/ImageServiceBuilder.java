/*
 * Builds an image-type raster service configuration and returns it wrapped in a
 * RasterServiceShell. There are two ways in: parse an XML stream with ImageServiceLoader, or
 * assemble the service from data service ids. The id path resolves each id through the client's
 * raster data service manager and picks a quadtree grid name. It then reads the begin level from
 * that grid, asks the inherited helpers for the data set map and then the layer map, and stores
 * both on the bean. Both paths stamp the version with the current time in milliseconds.
 */
package com.gartalix.service.config.image_service;

import com.gartalix.service.config.Constants.SERVICE_TYPE;
import com.gartalix.service.config.data_service.raster.IRasterDataService;
import com.gartalix.service.config.raster_service.IRasterService;
import com.gartalix.service.config.raster_service.RasterServiceBean;
import com.gartalix.service.config.raster_service.RasterServiceBuilder;
import com.gartalix.service.config.raster_service.RasterServiceShell;
import com.gartalix.service.config.raster_service.dataset.RasterDataSetBean;
import com.gartalix.service.config.raster_service.layer.RasterLayerBean;
import com.gartalix.service.config.vector_service.exception.DataServiceNotFoundException;
import com.gartalix.service.config.vector_service.exception.ServiceNameInvalidException;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.exception.LoadXmlException;
import com.gartalix.service.xmlloader.raster_service.ImageServiceLoader;
import com.gartalix.spatial.grid.Constants.GRID_TYPE;
import com.gartalix.spatial.grid.Constants.GRID_UNIT;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.IGridSystem;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 影像构造器
 */
public class ImageServiceBuilder extends RasterServiceBuilder {

  public IRasterService fromXmlInputStream(InputStream in) throws LoadXmlException {
    ImageServiceLoader loader = new ImageServiceLoader(client);
    RasterServiceBean service = loader.load(in);
    // The version is the current epoch time in milliseconds as a decimal string, so each load gets
    // a new version value.
    service.setVersion(String.valueOf(System.currentTimeMillis()));
    return new RasterServiceShell(client, service);
  }

  public IRasterService fromDataService(String serviceName,
                                        List<String> dataServiceIds) {
    // Passes null origin and resolutions, so the grid type stays tdt unless the first data service
    // carries its own grid tree name.
    return fromDataService(serviceName, dataServiceIds, null, null);
  }

  /**
   *
   * > 根据数据服务Id列表，添加所有数据服务的所有级别数据集为图层，并创建一个弱关联影像服务/地图服务
   *
   *
   * @param serviceName
   *          影像服务名称
   * @param dataServiceIds
   *          数据服务Id列表
   * @return
   */
  public IRasterService fromDataService(String serviceName,
                                        List<String> dataServiceIds, int[] origin, double[] resolutions) {
    // An empty id list returns null before the name is checked, so a blank name with no ids gives
    // null rather than an exception.
    if (dataServiceIds == null || dataServiceIds.isEmpty()) {
      return null;
    }
    if (StringUtils.isEmpty(serviceName)) {
      throw new ServiceNameInvalidException(serviceName);
    }
    // 影像配置项
    RasterServiceBean imageService = RasterServiceBean.initImage();
    imageService.setId(serviceName);
    imageService.setVersion(String.valueOf(System.currentTimeMillis()));

    // 根据第一个服务srid，生成对应的 XXX_base512
    List<IRasterDataService> rasterDataServices = new LinkedList<>();
    // Ids are handled in list order, and any failure aborts the whole build. An unknown id throws
    // DataServiceNotFoundException, a null service type counts as image, and any other type
    // throws. The first id in the list therefore decides the grid.
    dataServiceIds.stream().forEach(dataServiceId -> {
      IRasterDataService rasterDataService = client.getRasterDataServiceManager().get(dataServiceId);
      if (rasterDataService != null) {
        SERVICE_TYPE serviceType = rasterDataService.getServiceType();
        if (null == serviceType) {
          serviceType = SERVICE_TYPE.image_data_service;
        }
        if (serviceType == SERVICE_TYPE.image_data_service) {
          rasterDataServices.add(rasterDataService);
        } else {
          throw new RuntimeException(StringUtils.join(new String[] { "数据服务类型为：", serviceType.name(), "，不能作为影像服务成员" }));
        }
      } else {
        throw new DataServiceNotFoundException(dataServiceId);
      }
    });

    Integer srid = null;
    // Any exception from getSrid is rethrown unchecked.
    try {
      srid = getSrid(rasterDataServices);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    GRID_TYPE gridType = GRID_TYPE.tdt;
    // The esri grid type needs both origin and resolutions; if only one is supplied, the type
    // stays tdt.
    if (origin != null && resolutions != null) {
      gridType = GRID_TYPE.esri;
    }
    // An srid with no known unit falls back to meters.
    GRID_UNIT gridUnit = com.gartalix.spatial.Constants.getGridUnitBySrid(srid);
    if (null == gridUnit) {
      gridUnit = GRID_UNIT.meter;
    }
    // For example, tdt with meter gives "tdt_meter_base512".
    String gridTreeName = gridType.name() + "_" + gridUnit.name() + "_base512";

    if (rasterDataServices.size() > 0) {
      // 取第一个服务的格网定义作为总格网定义
      if (null != rasterDataServices.get(0).getBean().getGridTreeName()) {
        // The first data service's own grid tree name overrides the computed name, even when
        // origin and resolutions were supplied.
        gridTreeName = rasterDataServices.get(0).getBean().getGridTreeName();
      }
    }
    imageService.setGridTreeName(gridTreeName);
    imageService.setResolutions(resolutions);
    imageService.setOrigin(origin);
    // The grid is looked up by name only, and its begin level becomes the lowest layer level,
    // while the top level is fixed at LayerBean.MAX_LEVEL.
    IGridSystem grid = GridManager.getQuadtreeGrid(gridTreeName);
    Integer beginLevel = grid.getBeginLevel();
    Integer endLevel = LayerBean.MAX_LEVEL;

    // 对多个数据服务，取所有级别的数据集，共同组成影像服务的多个图层
    LinkedHashMap<String, RasterDataSetBean> dataSetMap = getDataSetMap(rasterDataServices);
    imageService.setDataSetMap(dataSetMap);
    LinkedHashMap<String, RasterLayerBean> layerMap = getLayerMap(rasterDataServices, dataSetMap,beginLevel, endLevel);
    imageService.setLayerMap(layerMap);
    return new RasterServiceShell(client, imageService);
  }

}

/*
 * Describes one raster data service: its images, bands, SRID, no-data values, pyramid and tiling
 * settings, and run state. The validating constructors open the first image through a GDAL shell
 * to learn the band count, no-data values and SRID. They then compute the union bounding box of
 * all images, check the requested bands against the band count and set the service type from the
 * terrain flag. The package-private no-argument constructor skips all of this. equals and hashCode
 * compare a subset of fields, including a string built from each image's data source id and file
 * name.
 */
package com.gartalix.service.config.data_service.raster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gartalix.resources.Image;
import com.gartalix.resources.image.raster.RasterImageConnection;
import com.gartalix.resources.image.raster.RasterImageGDALShell;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.spatial.grid.QuadtreeGrid;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RasterDataServiceBean {

  /**
   * 服务id,主键
   */
  private String id;

  /**
   * 服务名称
   */
  private String name;

  /**
   * 影像文件列表,一个影像就是一个`Image`实例
   */
  private List<Image> images;
  /**
   * 服务的波段，若要保证一定是RGB模式，则此波段应为1、2、3
   */
  protected Integer[] bands;

  /**
   * 是否是地形服务（也就是一个波段）
   */
  private Boolean terrain;

  /**
   * 影像服务坐标系参照
   */
  private Integer srid;

  /**
   * 影像分析得到的无数据值
   */
  private Double[] noDataValue;

  /**
   * 金字塔处理类型
   */
  private Constants.RASTER_HANDLE_TYPE rasterHandleType;


  /**
   * 起始级像素的起始分辨率
   */
  private Integer startLevel;
  private Double startResolution;

  /**
   * 结束级像素的最小分辨率
   */
  private Integer endLevel;
  private Double endResolution;


  /**
   * 影像最大包络框
   */
  private Double bbox[];

  /**
   * 切片网格
   */
  private QuadtreeGrid grid;

  private String gridTreeName;
  /**
   * 重采样配置
   */
  private List<ResampleConfig> resampleConfigs;
  /**
   * 消除影像边缘配置
   */
  private List<DispelEdgeConfig> dispelEdgedConfigs;
  /**
   * 统一色标（原始影像金字塔和色标彩色（伪彩色）影像金字塔）
   */
  private UniformColorTemplate uniformColorTemplate;
  /**
   * 服务类型(影像服务或地形服务）
   */
  private Constants.SERVICE_TYPE serviceType;

  /**
   * Starts as standby; RasterDataServiceShell's start, stop and rollback are what change it.
   */
  private CanStartStop.STATE_TYPE state = CanStartStop.STATE_TYPE.standby;

  /**
   * Plain bean form of the storage info. RasterDataServiceShell wraps it in a StorageInfoShell
   * when it is constructed and overwrites it in addStorageInfo.
   */
  private StorageInfoBean storageInfo;

  private String version;

  /**
   * 影像的总波段数
   */
  private Integer bandCount;

  private String bandValueToRGBAScript;

  private String mergeScript;
  
  /**
   * Leaves every field except state null and runs none of the checks; being package-private, it
   * can only be called from this package.
   */
  RasterDataServiceBean() {
  }

  /**
   * Delegates with isTerrain false and no bands, so bands stays null and the service type becomes
   * image_data_service.
   */
  public RasterDataServiceBean(String id, String name, List<Image> images) {
    this(id, name, images, false, null);
  }

  /**
   *
   * @param id
   * @param name
   * @param images
   * @param bands   请保证这里面的波段不超过总波段数，否则会抛异常
   */
  public RasterDataServiceBean(String id, String name, List<Image> images, Integer[] bands) {
    // Non-terrain variant; each listed band must lie in 1..bandCount, or the delegated constructor
    // throws.
    this(id, name, images, false, bands);
  }

  /**
   * @param id            服务id
   * @param name          服务名称
   * @param images        影像文件列表
   * @param isTerrain     是否为地形服务
   * @param bands         影像封面使用的波段，例如{1,1,1} 或 {8,7,5}
   */
  public RasterDataServiceBean(String id, String name, List<Image> images, boolean isTerrain,
      Integer[] bands) {
    // 无id
    if (StringUtils.isBlank(id)) {
      throw new RuntimeException("影像数据服务id不允许为空");
    }
    // 无影像
    if (images == null || images.isEmpty() || images.get(0) == null || images.get(0).empty()) {
      throw new RuntimeException("影像数据服务必须包含至少一个栅格文件");
    }
    
    // Only the first image is opened, so band count, no-data values and SRID for the whole service
    // come from it and the other images are not checked against them.
    String fileName = images.get(0).getFileName();
    RasterImageConnection connection = new RasterImageConnection(fileName);
    RasterImageGDALShell gdalShell = connection.getRasterImageGDALShell();
    try {
      // load must run before the getters below; an IOException is printed and rethrown as a
      // RuntimeException.
      gdalShell.load();
      this.bandCount = gdalShell.getBandCount();
      if (0 == bandCount) {
        throw new RuntimeException("非法影像文件：缺少波段（通道）信息");
      }
      this.noDataValue = gdalShell.getNoDataValue();
      // The SRID text must parse as a plain integer: "4326" is accepted, while "EPSG:4326" raises
      // NumberFormatException and leads to the message below, which quotes the file name and the
      // raw code.
      this.srid = Integer.parseInt(gdalShell.getSrid());
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (NumberFormatException e) {
      throw new RuntimeException(StringUtils.join(new String[]{"影像数据 ", fileName," 的坐标系代码 ", gdalShell.getSrid()," 不是标准的整型代码"}));
    }

    this.id = id;
    this.name = name;
    this.images = images;
    this.terrain = isTerrain;

    // Must follow the assignment of images, because calculateBBox reads this.images.
    this.bbox = calculateBBox();

    // Every band is checked against 1..bandCount; with 3 bands, {3,2,1} passes, while {4,3,2}
    // throws on 4.
    if (ArrayUtils.isNotEmpty(bands)) {
      for (Integer band : bands) {
        if (band <= 0 || band > bandCount) {
          throw new RuntimeException(StringUtils.join("栅格文件坡段数为：【", bandCount , "】；不存在波段：【", band, "】"));
        }
      }
      this.bands = bands;
    }

    // Terrain keeps a single band: the first requested one, or band 1 when none are given, so
    // {2,3} becomes {2}.
    if (isTerrain) {
      if (ArrayUtils.isEmpty(bands)) {
        this.bands = new Integer[]{1};
      } else {
        int terrainBand = bands[0];
        if (terrainBand <= 0 || terrainBand > bandCount) {
          throw new RuntimeException(StringUtils.join("栅格文件坡段数为：【", bandCount , "】；不存在波段：【", terrainBand, "】"));
        }
        this.bands = new Integer[]{terrainBand};
      }
      this.serviceType = Constants.SERVICE_TYPE.terrain_data_service;
    } else {
      this.serviceType = Constants.SERVICE_TYPE.image_data_service;
    }
  }

  /**
   * 计算影像包络框
   * return [x1,y1,x2,y2]
   */
  private Double[] calculateBBox() {
    // Slots start as null, so the first image's values are taken unconditionally and later images
    // only widen the box. Each image bbox is read as [minX,minY,maxX,maxY]; for example,
    // [0,0,10,10] and [5,-2,12,8] give [0,-2,12,10].
    Double bbox[] = new Double[4];
    int len = this.images.size();
    for (int i = 0; i < len; i++) {
      Image image = this.images.get(i);
      Double imageBbox[] = image.getBbox();
      if (null == bbox[0] || imageBbox[0] < bbox[0]) {
        bbox[0] = imageBbox[0];
      }
      if (null == bbox[1] || imageBbox[1] < bbox[1]) {
        bbox[1] = imageBbox[1];
      }
      if (null == bbox[2] || imageBbox[2] > bbox[2]) {
        bbox[2] = imageBbox[2];
      }
      if (null == bbox[3] || imageBbox[3] > bbox[3]) {
        bbox[3] = imageBbox[3];
      }
    }
    return bbox;
  }


  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Image> getImages() {
    return images;
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  public Boolean isTerrain() {
    return terrain;
  }

  public void setTerrain(Boolean terrain) {
    this.terrain = terrain;
  }

  public Integer getSrid() {
    return srid;
  }

  public void setSrid(Integer srid) {
    this.srid = srid;
  }

  public Double[] getNoDataValue() {
    return noDataValue;
  }

  public void setNoDataValue(Double[] noDataValue) {
    this.noDataValue = noDataValue;
  }

  public Constants.RASTER_HANDLE_TYPE getRasterHandleType() {
    return rasterHandleType;
  }

  public void setRasterHandleType(Constants.RASTER_HANDLE_TYPE rasterHandleType) {
    this.rasterHandleType = rasterHandleType;
  }

  public Integer getStartLevel() {
    return startLevel;
  }

  public void setStartLevel(Integer startLevel) {
    this.startLevel = startLevel;
  }

  public Double getStartResolution() {
    return startResolution;
  }

  public void setStartResolution(Double startResolution) {
    this.startResolution = startResolution;
  }

  public Integer getEndLevel() {
    return endLevel;
  }

  public void setEndLevel(Integer endLevel) {
    this.endLevel = endLevel;
  }

  public Double getEndResolution() {
    return endResolution;
  }

  public void setEndResolution(Double endResolution) {
    this.endResolution = endResolution;
  }

  public Double[] getBbox() {
    return bbox;
  }

  public void setBbox(Double[] bbox) {
    this.bbox = bbox;
  }

  public QuadtreeGrid getGrid() {
    return grid;
  }

  public void setGrid(QuadtreeGrid grid) {
    this.grid = grid;
  }

  public List<ResampleConfig> getResampleConfigs() {
    return resampleConfigs;
  }

  public void setResampleConfigs(List<ResampleConfig> resampleConfigs) {
    this.resampleConfigs = resampleConfigs;
  }

  public List<DispelEdgeConfig> getDispelEdgedConfigs() {
    return dispelEdgedConfigs;
  }

  public void setDispelEdgedConfigs(
      List<DispelEdgeConfig> dispelEdgedConfigs) {
    this.dispelEdgedConfigs = dispelEdgedConfigs;
  }

  public UniformColorTemplate getUniformColorTemplate() {
    return uniformColorTemplate;
  }

  public void setUniformColorTemplate(UniformColorTemplate uniformColorTemplate) {
    this.uniformColorTemplate = uniformColorTemplate;
  }

  public Constants.SERVICE_TYPE getServiceType() {
    return serviceType;
  }

  public CanStartStop.STATE_TYPE getState() {
    return state;
  }

  public void setState(CanStartStop.STATE_TYPE state) {
    this.state = state;
  }

  public StorageInfoBean getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(StorageInfoBean storageInfo) {
    this.storageInfo = storageInfo;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Serialises the bean through its getters with fastjson; IgnoreErrorGetter makes a getter that
   * throws be skipped instead of failing the whole call.
   */
  public String toJson() {
    return JSON.toJSONString(this, SerializerFeature.IgnoreErrorGetter);
  }

  /**
   * Concatenates each image's data source id and file name with no separator, so id "ds1" with
   * file "a.tif" gives "ds1a.tif". equals and hashCode compare this string, so image order
   * matters.
   */
  public String images() {
    StringBuilder imageStringBuilder = new StringBuilder();
    for (Image image : images) {
      imageStringBuilder.append(image.getDataSourceId());
      imageStringBuilder.append(image.getFileName());
    }
    return imageStringBuilder.toString();
  }

  public String getGridTreeName() {
    return gridTreeName;
  }

  public void setGridTreeName(String gridTreeName) {
    this.gridTreeName = gridTreeName;
  }

  /**
   * 此名称跟{@link RasterDataServiceBean#getGridTreeName()}是一样的
   */
  public String getGridName() {
    return gridTreeName;
  }

  public Integer[] getBands() {
    return bands;
  }

  public void setBands(Integer[] bands) {
    this.bands = bands;
  }

  public Integer getBandCount() {
    return bandCount;
  }

  public void setBandCount(Integer bandCount) {
    this.bandCount = bandCount;
  }

  public void setServiceType(Constants.SERVICE_TYPE serviceType) {
    this.serviceType = serviceType;
  }


  public String getBandValueToRGBAScript() {
    return bandValueToRGBAScript;
  }

  public void setBandValueToRGBAScript(String bandValueToRGBAScript) {
    this.bandValueToRGBAScript = bandValueToRGBAScript;
  }

  public String getMergeScript() {
    return mergeScript;
  }

  public void setMergeScript(String mergeScript) {
    this.mergeScript = mergeScript;
  }

  /**
   * Beans are equal when service type, SRID, grid name, terrain flag, handle type and the images()
   * string all match. Id, name, bands and version are ignored, so differently named services over
   * the same images compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RasterDataServiceBean that = (RasterDataServiceBean) o;
    return new EqualsBuilder()
        .append(serviceType, that.getServiceType())
        .append(srid, that.getSrid())
        .append(getGridName(), that.getGridName())
        .append(terrain, that.isTerrain())
        .append(rasterHandleType, that.getRasterHandleType())
        .append(this.images(),that.images())
        .isEquals();
  }

  /**
   * Built from the same fields that equals compares, so equal beans produce equal hashes.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(31, 51)
        .append(serviceType)
        .append(srid)
        .append(getGridName())
        .append(rasterHandleType)
        .append(terrain)
        .append(rasterHandleType)
        .append(images())
        .toHashCode();
  }
}

/*
 * Groups the enumerations that tag datasets, labels, service types, textures, fonts, vector
 * service levels and raster handling across the configuration.
 */
package com.gartalix.service.config;

public class Constants {

  public static enum DATASET_TYPE {
    db, shape, gdb;
  }

  public static enum LABEL_TYPE {
    point, line, area;
  }

  /**
   * The constants are lower-case, and Java's valueOf is case-sensitive, so a stored type string
   * must match these names exactly, for example vector_service.
   */
  public static enum SERVICE_TYPE {
    vector_service, // 矢量服务
    utfgrid_service, // grid服务
    data_service, // 数据服务
    multi_vectorService, // 多图层矢量服务
    tile_service, // 切片服务
    image_data_service, // 遥感影像管理
    terrain_data_service, // 地形管理
    image_service, // 栅格切片的金字塔服务
    terrain_service // 地形切片的金字塔服务
  }

  /**
   * svg appears here and in FONT_FILE_TYPE, but the two are separate enum types, so a value from
   * one never equals a value from the other.
   */
  public static enum TEXTURE_TYPE {
    png, svg
  }

  public static enum FONT_FILE_TYPE {
    ttf, eot, woff, svg, pbf
  }

  public static enum FONT_DATASOURCE_TYPE {
    file, mongodb, postgresql
  }

  public static enum FONT_STYLE {
    normal, italic;
  }

  public static enum FONT_WEIGHT {
    normal, bold;
  }

  /**
   * 用以标注矢量服务应该采用的服务级别
   * 
   */
  public static enum VECTOR_SERVICE_LEVEL {
    /**
     * 当服务级别标注为此值时,该级别服务的所有矢量数据通过瓦片直接获取(或者其他途径)
     * <br>该种级别服务的数据量通常较大,无法采用直接查询数据库的方式获取数据
     */
    tileOnly,
    /**
     * 当服务级别标注为此值时,该级别服务的矢量数据通常优先通过瓦片接口直接获取数据,
     * <br>若是瓦片中该级别的数据通过查询服务级别配置查询仍然无法获取数据,则直接查询数据源
     */
    fromDatasourceByTileNotFound,
    /**
     * 当服务级别标注为此值时,该级别服务的矢量数据通常优先通过vectorService中的存储配置直接获取数据
     * 对于没有配置存储的图层则会从数据源查询
     */
    fromDatasourceByXMLConfig,
    /**
     * 当服务级别标注为此值时,该级别服务的矢量数据通常优先通过vectorService中的存储配置直接获取数据
     * 对于没有配置存储的图层则会从数据源查询
     * 此级别的数据会无视sluice.vector.max_generate_total_by_system的限制，
     * 以无限的容限来进行生成
     */
    fromDatasourceByXMLConfigWithUnlimitEndLevel;
  }

  /**
   * Unlike the other enums here, these constants use mixed case, so their name() strings keep that
   * case.
   */
  public static enum RASTER_HANDLE_TYPE {
    SingleData_Rgba, // 单数据源按色带单色通道生成
    Rgb_Rgba, // 多通道数据源按特定通道组合视图生成
    SingleData_CesiumTerrain; // 单数据源按色带转成地形数据
  }
}

/*
 * Holds per-service tiling and labeling options whose defaults are set by the field initializers,
 * behind getters and setters that mostly convert between boxed fields and primitives.
 */
package com.gartalix.service.config.data_service;

/**
 * <p> 间隙数据服务配置
 * 
 */
public class DataServiceAdvancedOptions {

  /**
   * 瓦片的缓冲区大小, 默认5,即256*5,当然需要消耗资源
   * 
   */
  Integer bufferSize = 5;
  /**
   * 是否对线要素进行打断标注
   * 
   */
  Boolean hasLineLabel = true;

  /**
   * 是否对面要素进行标注
   * 
   */
  Boolean hasPolygonLabel = false;

  /**
   * 单独对面要素进行标注的level, 地图级别
   * 
   */
  Integer[] singlePolygonLabelLevel = new Integer[0];

  /**
   * 是否对在切片中仅包含一个点的要素忽略,不返回数据
   * 
   */
  Boolean ignoreOnePointFeature = true;

  /**
   * 瓦片化时要素简化的程度，表示绑定容差计算好的值。如果为 0，则表示不简化<br/>
   * 例如：0.00001 ，经纬度坐标系中为像素值的1/2^8,当level = 8,像素信息为无误差<br>
   * 坐标+barrier，后续相当于会把其中的细节要素过滤点,默认为0，也就是不过滤
   * 
   */
  Double simplify = 0.0;

  /**
   * 线要素在level为 12基础上裁切剔除距离边缘过近的点要素,default 400
   * 
   */
  Integer lineCutBase = 400;

  /**
   * Unboxes the Integer field, so it must be non-null; the same holds for every getter here that
   * returns a primitive.
   */
  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public boolean isIgnoreOnePointFeature() {
    return ignoreOnePointFeature;
  }

  public void setIgnoreOnePointFeature(boolean ignoreOnePointFeature) {
    this.ignoreOnePointFeature = ignoreOnePointFeature;
  }

  public boolean isHasLineLabel() {
    return hasLineLabel;
  }

  public void setHasLineLabel(boolean hasLineLabel) {
    this.hasLineLabel = hasLineLabel;
  }

  /**
   * Returns the boxed Double as it is, while the setter takes a primitive.
   */
  public Double getSimplify() {
    return simplify;
  }

  public void setSimplify(double simplify) {
    this.simplify = simplify;
  }

  public int getLineCutBase() {
    return lineCutBase;
  }

  public void setLineCutBase(int lineCutBase) {
    this.lineCutBase = lineCutBase;
  }

  /**
   * Both this accessor and its setter use Boolean, so this flag, unlike hasLineLabel, can hold
   * null.
   */
  public Boolean isHasPolygonLabel() {
    return hasPolygonLabel;
  }

  public void setHasPolygonLabel(Boolean hasPolygonLabel) {
    this.hasPolygonLabel = hasPolygonLabel;
  }

  /**
   * Returns the array itself, so a caller's changes alter this object's levels; the default is an
   * empty array, not null.
   */
  public Integer[] getSinglePolygonLabelLevel() {
    return singlePolygonLabelLevel;
  }

  /**
   * Stores the caller's array without copying it.
   */
  public void setSinglePolygonLabelLevel(Integer[] singlePolygonLabelLevel) {
    this.singlePolygonLabelLevel = singlePolygonLabelLevel;
  }

}

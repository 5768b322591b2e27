/*
 * Leaf node of the style layer tree. Its fixed type "layer" is the value the AbstractLayer Reader
 * looks for when it chooses this class.
 */
package com.gartalix.service.config.style.layer;

/**
 * 数据图层，data 为数据服务名称（注记图层为名称加 LayerBean.LABEL_SUFFIX）
 */
public class Layer extends AbstractLayer {
  private String data;

  @Override
  public String getType() {
    return "layer";
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}

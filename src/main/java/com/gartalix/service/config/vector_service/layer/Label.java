package com.gartalix.service.config.vector_service.layer;

/**
 * 图层的注记配置；图层有注记即 ILayer.isHaveLabel()，注记存储名带 LayerBean.LABEL_SUFFIX
 */
public class Label {
}

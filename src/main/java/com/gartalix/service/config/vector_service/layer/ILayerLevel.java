/*
 * One level of a layer: a level-wide simplify tolerance or one chosen per feature row from
 * name-aligned field and value arrays, a filter expression with its compiled filter, the dataset
 * read, and line-cutting parameters.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.resources.inmemoryold.IArrayFilter;
import com.gartalix.service.config.vector_service.dataset.IDataSet;

/**
 * 图层级别 公共内容
 */
public interface ILayerLevel {

  Double getSimplifyForLayerLevel();

  ISimplify[] getSimplifyArr();

  Double getSimplify(String[] fieldNames, Object[] row);

  Boolean isFeatureSave(String[] fieldNames, Object[] row) throws Exception;

  String getFilterExpression();

  void setFilterExpression(String filterExpression) throws Exception;

  Integer getLevel();

  IArrayFilter getFilter();

  Boolean isVirtual();

  IDataSet getDataSet();

  Integer getLineCutBase();

  Integer getMinCutPixel();

  Integer getMinCutPoint();
}

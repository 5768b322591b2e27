/*
 * Adapts one level's settings to ILayerLevel. Simple getters and setFilterExpression read and
 * write the shared LayerLevelBean. The data set shell is created once in the constructor and
 * returned by every getDataSet call. Simplify rules are wrapped in new shells each time they are
 * requested.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.inmemoryold.IArrayFilter;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.service.config.vector_service.dataset.DataSetShell;
import com.gartalix.service.config.vector_service.dataset.IDataSet;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Wraps a LayerLevelBean and the DataSetShell of its data set. Level and simplify filters are SQL
 * conditions run by the data source; no in-memory filter is compiled here, so getFilter gives null
 * and a row can only be judged when no filter applies.
 */
public class LayerLevelShell implements ILayerLevel {
  private final LayerLevelBean bean;
  private final IDataSet dataSet;

  public LayerLevelShell(Client client, LayerLevelBean bean, DataSetBean dataSet) {
    this.bean = bean;
    this.dataSet = new DataSetShell(client, dataSet);
  }

  @Override
  public Double getSimplifyForLayerLevel() {
    return bean.getSimplifyForLayerLevel();
  }

  @Override
  public ISimplify[] getSimplifyArr() {
    SimplifyBean[] arr = bean.getSimplifyArr();
    // Wraps each SimplifyBean in a new SimplifyShell on every call. A null array stays null, and
    // an empty array gives an empty result.
    return arr == null ? null : Arrays.stream(arr).map(SimplifyShell::new).toArray(ISimplify[]::new);
  }

  @Override
  public Double getSimplify(String[] fieldNames, Object[] row) {
    // With no per-row rules, whether the array is null or empty, every row gets the level-wide
    // value, which may itself be null.
    if (ArrayUtils.isEmpty(bean.getSimplifyArr())) {
      return bean.getSimplifyForLayerLevel();
    }
    // Reached only when at least one simplify rule is set; the rules are not evaluated per row
    // here.
    throw new NotSupport();
  }

  @Override
  public Boolean isFeatureSave(String[] fieldNames, Object[] row) throws Exception {
    // A null, empty or whitespace-only filter keeps every feature. Any other filter text leads to
    // NotSupport.
    if (StringUtils.isBlank(bean.getFilterSQL())) {
      return true;
    }
    throw new NotSupport();
  }

  @Override
  public String getFilterExpression() {
    return bean.getFilterSQL();
  }

  @Override
  public void setFilterExpression(String filterExpression) throws Exception {
    // Stores the text only. Nothing is parsed or checked here, so getFilter still returns null
    // afterwards.
    bean.setFilterSQL(filterExpression);
  }

  @Override
  public Integer getLevel() {
    return bean.getLevel();
  }

  @Override
  public IArrayFilter getFilter() {
    return null;
  }

  @Override
  public Boolean isVirtual() {
    return bean.getVirtual();
  }

  @Override
  public IDataSet getDataSet() {
    return dataSet;
  }

  @Override
  public Integer getLineCutBase() {
    return bean.getLineCutBase();
  }

  @Override
  public Integer getMinCutPixel() {
    return bean.getMinCutPixel();
  }

  @Override
  public Integer getMinCutPoint() {
    return bean.getMinCutPoint();
  }
}

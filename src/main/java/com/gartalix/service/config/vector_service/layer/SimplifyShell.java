package com.gartalix.service.config.vector_service.layer;

import com.gartalix.resources.inmemoryold.IArrayFilter;

/**
 * Wraps a SimplifyBean; its filter is an SQL condition, with no in-memory filter (see
 * LayerLevelShell).
 */
public class SimplifyShell implements ISimplify {
  private final SimplifyBean bean;

  public SimplifyShell(SimplifyBean bean) {
    this.bean = bean;
  }

  @Override
  public IArrayFilter getFilter() {
    return null;
  }

  @Override
  public String getFilterExpressionFilter() {
    return bean.getFilterSQL();
  }

  @Override
  public Double getSimplify() {
    return bean.getSimplify();
  }
}

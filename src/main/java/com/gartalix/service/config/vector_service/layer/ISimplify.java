/*
 * Pairs a filter and its expression text with a simplify tolerance.
 */
package com.gartalix.service.config.vector_service.layer;

import com.gartalix.resources.inmemoryold.IArrayFilter;

public interface ISimplify {
  IArrayFilter getFilter();

  String getFilterExpressionFilter();

  Double getSimplify();

}

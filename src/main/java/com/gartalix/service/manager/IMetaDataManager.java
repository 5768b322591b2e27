/*
 * Read-side contract for managers of id-keyed beans: lookup by id or as JSON, plus QueryFilter
 * lists, scrolls and single matches.
 */
package com.gartalix.service.manager;

import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.dao.IScroll;

import java.util.List;

public interface IMetaDataManager<T> extends IClientManager {

  T get(String id);

  String getJSON(String id);

  List<T> findAll();

  List<T> list(QueryFilter queryFilter);

  IScroll<T> scroll(QueryFilter queryFilter);

  /**
   * 查询单条符合要求的
   */
  T findOne(QueryFilter queryFilter);
}

/*
 * Adds a version check by id to the generic service-manager contract for data sources.
 */
package com.gartalix.service.manager.data_sources;

import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.manager.abstractclass.IServiceManager;

public interface IDataSourcesManager extends IServiceManager<IDataSourceInService> {
  boolean checkVersion(String id, String version);
}

/*
 * Declares the client-manager contract for style services: saving, updating and removing styles by
 * an id array, fetching by id and user name, listing with a query filter, reading JSON and
 * checking versions.
 */
package com.gartalix.service.manager.style;

import com.gartalix.resources.command.QueryFilter;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.manager.IClientManager;

import java.util.List;

public interface IStyleManager extends IClientManager{
    
    public void save(IStyleService style) throws Exception;

    public void remove(String[] ids) throws Exception;

    public IStyleService get(String id, String username);

    public boolean checkVersion(String id, String username, String version);

    public String getJSON(String id);

    public void update(IStyleService style) throws Exception;

    public List<IStyleService> list(QueryFilter filter);
}

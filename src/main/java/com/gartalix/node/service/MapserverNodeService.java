/*
 * Reports whether a Mapserver node answers a GET, sent through HttpUtils, on its status path.
 */
package com.gartalix.node.service;

import com.gartalix.commons.util.HttpUtils;
import com.gartalix.node.service.abstractclass.AbstractNode;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapserverNodeService extends AbstractNode{

    Logger log = LoggerFactory.getLogger(getClass());

    final String URL_STATUS_TEMPLATE = "{address}/mapserver/getCellStatus";


    public MapserverNodeService(String url) {
        super(url);
    }

    @Override
    public Boolean isActive() {
        try {
            // A base URL u is probed at u + "/mapserver/getCellStatus"; success means sendHttpGet
            // returned without throwing, and any exception, a null url included, yields false and
            // is logged at debug level.
            String url = URL_STATUS_TEMPLATE.replace("{address}",this.url);
            HttpUtils.sendHttpGet(new HttpGet(url));
            return true;
        } catch (Exception e) {
            log.debug(e.getMessage());
            return false;
        }
    }


}

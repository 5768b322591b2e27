package com.gartalix.node.service;

import com.gartalix.node.service.abstractclass.AbstractNode;

public class ManagerNodeService extends AbstractNode {

    final String URL_STATUS_TEMPLATE = "{address}/getCellStatus";

    public ManagerNodeService(String url) {
        super(url);
    }

    @Override
    public Boolean isActive() {
        // Probes {url}/getCellStatus. Only HTTP 200 counts as active, and any error counts as
        // inactive, a node without a URL too.
        String url = URL_STATUS_TEMPLATE.replace("{address}",String.valueOf(this.url));
        return client.isActive(url);
    }


}

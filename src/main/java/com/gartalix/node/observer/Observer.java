/*
 * Callback that receives a NodeBean when a subject notifies its observers.
 */
package com.gartalix.node.observer;

import com.gartalix.node.config.NodeBean;

public interface Observer {
    //update节点信息使其保持最新数据
    void update(NodeBean nodebean);
}

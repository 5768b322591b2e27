/*
 * Contract for a registry of cluster nodes, each identified by a type string and a name. It covers
 * registration, online, offline and refresh, statistics updates, lookups by query, version checks
 * and subscribing observers to node updates.
 */
package com.gartalix.service.manager.node;

import com.gartalix.node.config.INodeService;
import com.gartalix.node.config.NodeQuery;
import com.gartalix.node.observer.Observer;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.manager.IMetaNodeManager;

import java.util.List;

public interface INodeManager extends IMetaNodeManager<INodeService> {

  List<INodeService> list(NodeQuery queryFilter);

  /**
   * The Boolean flag marks whether the registered node is the local node returned by getLocalNode.
   */
  boolean register(String type, String name, String url, Boolean isActive);

  boolean unRegister(String type, String name);

  boolean online(String type, String name);

  boolean offline(String type, String name);

  boolean refresh(String type, String name);

  INodeService getLocalNode();

  boolean refreshStatisticsLog(String type, String name, StatisticsLog logData);

  INodeService get(String type, String name);

  INodeService findOne(NodeQuery query);

  boolean checkVersion(String type, String name, String version);

  /**
   * Observers added here are notified of node updates until they are removed.
   */
  void listenNodeUpdate(Observer observer);

  void removeListenNodeUpdate(Observer observer);
}

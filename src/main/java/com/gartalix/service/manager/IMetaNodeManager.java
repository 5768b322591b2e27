/*
 * Read-side contract for managers of beans addressed by NodeType plus id, or queried through a
 * NodeQuery.
 */
package com.gartalix.service.manager;

import com.gartalix.node.config.NodeQuery;
import com.gartalix.node.config.NodeType;

import java.util.List;

public interface IMetaNodeManager<T> extends IClientManager {

  T get(NodeType type, String id);

  String getJSON(NodeType type, String id);

  List<T> findAll();

  List<T> list(NodeQuery nodeQuery);

  /**
   * 查出排在第一位的那个节点
   */
  T findOne(NodeQuery nodeQuery);
}

/*
 * Keeps a registry of cluster nodes in a ZooKeeper-backed metadata DAO, keyed by an id built from
 * node type and name. setClient must run before init, because init builds the DAO from the
 * client's ZooKeeper connection. Without that connection metaDataDao stays null, and every DAO
 * call fails. Register, online, offline, refresh and statistics updates each load the node, change
 * its bean and write it back. The DAO also receives the ConcreteNodeMessage that listenNodeUpdate
 * observers subscribe to, so observers can only be added after init. Checked exceptions are
 * rethrown wrapped in RuntimeException.
 */
package com.gartalix.service.manager.node;

import com.gartalix.node.NodeZkDao;
import com.gartalix.node.config.INodeService;
import com.gartalix.node.config.NodeBean;
import com.gartalix.node.config.NodeQuery;
import com.gartalix.node.config.NodeType;
import com.gartalix.node.observer.ConcreteNodeMessage;
import com.gartalix.node.observer.Observer;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.client.Client;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class NodeManager implements INodeManager {

  Client client;
  protected QueryHashTableHeap<String, INodeService> table;
  private IMetaDataDao<INodeService> metaDataDao;
  private INodeService localNode;

  protected ConcreteNodeMessage nodeMessage;

  public NodeManager() throws Exception {
  }

  @Override
  public void setClient(Client client) throws Exception {
    this.client = client;

  }

  @Override
  public void init() throws Exception {
    this.metaDataDao = getMetaDataDao();
  }


  @Override
  public List<INodeService> list(NodeQuery query) {
    try {
      List<INodeService> list = metaDataDao.findAll();
      // A null query returns everything from findAll unfiltered, including nodes with a null bean.
      // With a query, nodes without a bean are dropped, and each non-null query field must equal
      // the bean's value. For example, a query with active=true and a type set keeps only active
      // nodes of that type.
      if (query != null && list != null && list.size() > 0) {
        list = list.stream().filter(item -> {
          NodeBean nodeBean = item.getBean();
          if (nodeBean == null) {
            return false;
          }
          if (query == null) {
            return true;
          }
          if (query.getActive() != null && !query.getActive().equals(nodeBean.getActive())) {
            return false;
          }
          if (query.getUrl() != null && !query.getUrl().equals(nodeBean.getUrl())) {
            return false;
          }
          if (query.getName() != null && !query.getName().equals(nodeBean.getName())) {
            return false;
          }
          if (query.getType() != null && !query.getType().equals(nodeBean.getType())) {
            return false;
          }
          return true;
        }).collect(Collectors.toList());
      }
      return list;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean register(String type, String name, String url, Boolean isLocal) {
    try {
      // NodeType.valueOf throws on an unknown type name. URL, type and name are all validated
      // before insert, so nothing is stored when any of them is missing.
      INodeService node = INodeService.create(url, NodeType.valueOf(type), name);
      if (StringUtils.isBlank(node.getBean().getUrl())) {
        throw new RuntimeException("地址未设置");
      }
      if (node.getBean().getType() == null) {
        throw new RuntimeException("节点服务类型未设置");
      }
      if (StringUtils.isBlank(node.getName())) {
        throw new RuntimeException("名称未设置");
      }
      // isLocal is unboxed here, so it must not be null.
      if (isLocal) {
        localNode = node;
      }
      metaDataDao.insert(node);
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean unRegister(String type, String name) {
    try {
      // The id joins type and name with an underscore. For example, type "A" and name "n1" delete
      // the key "A_n1".
      String id = type + "_" + name;
      metaDataDao.delete(id);
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean online(String type, String name) {
    try {
      // If no node exists for type and name, get returns null. The setter call then throws, and
      // the exception is wrapped.
      INodeService node = this.get(type, name);
      node.getBean().setActive(true);
      metaDataDao.update(node);
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean offline(String type, String name) {
    try {
      INodeService node = this.get(type, name);
      node.getBean().setActive(false);
      metaDataDao.update(node);
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean refresh(String type, String name) {
    try {
      INodeService node = this.get(type, name);
      // Only an active node gets its version set to the current time in milliseconds, which is the
      // value checkVersion compares against. An inactive node is written back unchanged. The
      // method returns the active flag.
      Boolean isActive = node.isActive();
      if (isActive) {
        node.getBean().setVersion(String.valueOf(System.currentTimeMillis()));
      }
      node.getBean().setActive(isActive);
      metaDataDao.update(node);
      return node.getBean().getActive();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean refreshStatisticsLog(String type, String name, StatisticsLog logData) {
    try {
      INodeService node = this.get(type, name);
      node.setStatistics(logData);
      metaDataDao.update(node);
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public IMetaDataDao<INodeService> getMetaDataDao() throws Exception {
    // The DAO and nodeMessage are created together and only once. After that the cached DAO is
    // returned.
    if (this.metaDataDao == null && this.client.getZoo() != null) {
      nodeMessage = new ConcreteNodeMessage();
      NodeZkDao zkDao = new NodeZkDao(this.table, this.client, this, nodeMessage);
      zkDao.init();
      this.metaDataDao = zkDao;
    }
    return this.metaDataDao;
  }

  @Override
  public INodeService get(String type, String name) {
    try {
      NodeType nodeType = NodeType.valueOf(type);
      String id = NodeBean.buildUUid(nodeType, name);
      return metaDataDao.findOne(id);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public INodeService get(NodeType type, String name) {
    try {
      String id = NodeBean.buildUUid(type, name);
      return metaDataDao.findOne(id);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getJSON(NodeType type, String id) {
    return get(type, id).toJson();
  }

  @Override
  public List<INodeService> findAll() {
    return this.list(null);
  }

  @Override
  public INodeService findOne(NodeQuery queryFilter) {
    List<INodeService> list = this.list(queryFilter);
    // Returns the first match in findAll order, or null when nothing matches.
    if (list.size() > 0) {
      return list.get(0);
    }
    return null;
  }

  @Override
  public boolean checkVersion(String type, String name, String version) {
    // Objects.equals makes a null version match a node whose version is null. A missing node gives
    // false.
    INodeService node = get(NodeType.valueOf(type), name);
    if (node != null) {
      return Objects.equals(version, node.getVersion());
    }
    return false;
  }

  @Override
  public void listenNodeUpdate(Observer observer) {
    this.nodeMessage.registerObserver(observer);
  }

  @Override
  public void removeListenNodeUpdate(Observer observer) {
    this.nodeMessage.removeObserver(observer);
  }

  @Override
  public INodeService getLocalNode() {
    // Set only by a register call on this instance with the local flag true, and null before that.
    return localNode;
  }


}

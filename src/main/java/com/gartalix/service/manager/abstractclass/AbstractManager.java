/*
 * Keeps an in-memory QueryHashTableHeap cache of id-keyed beans in front of a DAO that each
 * subclass supplies, and fires named events on changes. init hands the client to the builder, so
 * setClient comes first; it then builds the cache, loads every DAO bean into it and calls
 * addListener. Reads go to the cache, with get falling back to the DAO. doAdd, doUpdate and
 * doRemove change the cache before the DAO and fire their event only once the DAO call returns.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.commons.event.EventContainer;
import com.gartalix.commons.event.Listener;
import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.exception.Message;
import com.gartalix.exception.UException;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.exception.IdFieldValueEmptyException;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.Date;
import java.util.List;

import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManager<T extends Jsonable & Idable<String> & IDocumentAble, Builder extends JsonableBuilder<T> & DocumentableBuilder<T> & IBeanBuilder> implements
        IMetaDataManager<T> {
  Logger logger = LoggerFactory.getLogger(AbstractManager.class);
  // 服务缓存
  protected QueryHashTableHeap<String, T> table;
  /**
   * Key field of the cache; init reads it, so a subclass must set it before init.
   */
  protected String idFieldName = "id";
  protected Client client;
  protected Boolean readOnly = false;//标识manager是否只读
  // 根结点地址
  protected String managerRoot;

  // 注册中心监听器
  protected PathChildrenCache HolderCache;
  // 服务描述节点  存放json的  字段
  protected static final String INFO_FIELD = "data";

  protected Builder beanBuilder;
  //manager 是否已经ready
  protected Boolean isReady = false;
  /**
   * Listeners by event-type name; on adds them and the do* methods fire them with syncFireEvent.
   */
  protected EventContainer<Listener> eventContainer = new EventContainer<>();

  /**
   * Null until init sets it from getMetaDataDao, so exists, get and the do* methods need init
   * first.
   */
  protected IMetaDataDao<T> metaDataDao;

  public AbstractManager(Builder beanBuilder, String managerRoot) {
    this.managerRoot = managerRoot;
    this.beanBuilder = beanBuilder;
  }

  @Override
  public void init() throws Exception {
    this.beanBuilder.setClient(this.client);
    // A new table on each call, so a repeated init drops the old cache and reloads from the DAO.
    this.table = new QueryHashTableHeap<>(this.idFieldName);
    metaDataDao = getMetaDataDao();
    List<T> list = metaDataDao.findAll();
    for (T t : list) {
      saveBeanToHashTable(t);
    }
    addListener();
  }

  /**
   * Subclasses register their event listeners here; init calls it last.
   */
  protected void addListener() {
  }

  protected abstract IMetaDataDao<T> getMetaDataDao() throws Exception;

  /**
   * These cache helpers do nothing while the table is null, that is, before init.
   */
  protected void saveBeanToHashTable(T bean) {
    if (this.table == null) {
      return;
    }
    this.table.insert(bean);
  }

  protected void removeBeanToHashTable(String pk) {
    if (this.table == null) {
      return;
    }
    this.table.remove(pk);
  }

  protected void updateBeanToHashTable(T bean) {
    if (this.table == null) {
      return;
    }
    this.table.update(bean);
  }

  /**
   * A cache miss still asks the DAO, so a stored bean not yet cached counts as existing.
   */
  public Boolean exists(String id) throws Exception {
    //table中找到,那就一定是存在mongodb中的
    if (table.get(id) != null) {
      return true;
    }
    return metaDataDao.exists(id);
  }

  /**
   * Runs first in each do* method; here it does nothing, and a subclass can throw ZKException to
   * stop the write before any check.
   */
  protected void isReady() throws ZKException {
  }

  /**
   * Rejects a null id or one that exists already. An IVersionAble bean with no version gets the
   * current time in milliseconds as a decimal string; a version already set is kept.
   */
  protected void doAdd(T t) throws Exception {
    this.isReady();
    String id = t.getId();
    if (id == null) {
      throw new IdFieldValueEmptyException(this.idFieldName, t);
    }
    if (this.exists(id)) {
      throw new ExistsIdException(id);
    }
    if (t instanceof IVersionAble) {
      String version = ((IVersionAble) t).getVersion();
      if (version == null) {
        ((IVersionAble) t).setVersion(new Date().getTime() + "");
      }
    }
    // If the insert throws, the cached entry is removed and the error rethrown, so no register
    // event fires.
    saveBeanToHashTable(t);
    try {
      this.metaDataDao.insert(t);
    } catch (Exception e) {
      UException.printStackTrace(e);
      this.removeBeanToHashTable(id);
      throw e;
    }
    this.eventContainer.syncFireEvent(EventMessage.EVENT_TYPE.register.name(), new Object[]{id, t});
  }

  /**
   * Unlike doAdd, the id must already exist and the version is always replaced by the current time
   * in milliseconds.
   */
  protected void doUpdate(T t) throws Exception {
    this.isReady();
    String id = t.getId();
    if (id == null) {
      throw new IdFieldValueEmptyException(this.idFieldName, t);
    }
    if (!this.exists(id)) {
      throw new NotFoundException(id);
    }
    if (t instanceof IVersionAble) {
      IVersionAble versionAble = ((IVersionAble) t);
      versionAble.setVersion(new Date().getTime() + "");//更新时,刷新一下version
    }
    updateBeanToHashTable(t);

    // If the DAO throws, the bean leaves the cache, so the next get reads what the store holds;
    // the error is rethrown and no update event fires.
    try {
      this.metaDataDao.update(t);
    } catch (Exception e) {
      UException.printStackTrace(e);
      this.removeBeanToHashTable(id);
      throw e;
    }
    this.eventContainer.syncFireEvent(EventMessage.EVENT_TYPE.update.name(), new Object[]{id, t});
  }

  protected void doRemove(String id) throws Exception {
    this.isReady();
    if (!this.exists(id)) {
      throw new NotFoundException(id);
    }
    // Read before removal so the unRegister event can carry the bean; get may first load it from
    // the DAO into the cache.
    T removed = this.get(id);
    this.removeBeanToHashTable(id);
    try {
      // If delete throws, the bean stays out of the cache, so a later get reloads it from the DAO
      // if it is still stored.
      this.metaDataDao.delete(id);
    } catch (Exception e) {
      UException.printStackTrace(e);
      throw e;
    }
    this.eventContainer.syncFireEvent(EventMessage.EVENT_TYPE.unRegister.name(), new Object[]{id, removed});
  }

  /**
   * Adapts the container's Object[] callback: parameter[0] is the id and parameter[1] the bean,
   * possibly null, matching the {id, bean} arrays the do* methods fire.
   */
  public void on(EventMessage.EVENT_TYPE type, EventMessage<T> e) {
    this.eventContainer.on(type.name(), parameter -> {
      T t;
      if (parameter[1] == null) {
        t = null;
      } else {
        t = ((T) parameter[1]);
      }
      e.fire((String) parameter[0], t);
    });
  }

  /**
   * Queries the cache only, never the DAO; returns null before init.
   */
  @Override
  public List<T> list(QueryFilter queryFilter) {
    if (this.table != null) {
      return this.table.query(queryFilter);
    }
    return null;
  }

  @Override
  public List<T> findAll() {
    if (this.table != null) {
      return this.table.query(new QueryFilter());
    }
    return null;
  }

  @Override
  public T findOne(QueryFilter queryFilter) {
    IScroll<T> scroll = this.table.scroll(queryFilter);
    if (scroll.hasNext()) {
      return scroll.next();
    }
    return null;
  }

  @Override
  public IScroll<T> scroll(QueryFilter queryFilter) {
    if (this.table != null) {
      return this.table.scroll(queryFilter);
    }
    return null;
  }

  /**
   * On a cache miss, the DAO's findOne result is cached and returned; a DAO error becomes a
   * Message naming managerRoot and id. An id found nowhere returns null and is not cached, so each
   * lookup of it reaches the DAO again.
   */
  @Override
  public T get(String id) {
    //缓存中获取
    T t = table.get(id);
    if (t == null) {
      try {
        //mongodb中获取
        if("vector_service".equals(managerRoot)&&Log4jUtil.isDiagnoseEnable()){
          logger.info(Log4jUtil.MARKER_DIAG,"缓存穿透，开始查询mongodb获取服务 ({}) ",id);
        }
        t=metaDataDao.findOne(id);
      } catch (Exception e) {
        throw new Message(managerRoot + ": id为 " + id + "的数据拉取失败");
      }
      //缓存中插入数据
      if (t != null) {
        try {
          // An insert failure is only logged; the bean from the DAO is still returned.
          table.insert(t);
        }catch (Exception e){
          logger.warn("缓存中已经存在id为："+id+"的数据，忽略本次插入");
        }
      }
    }
    return t;
  }

  @Override
  public String getJSON(String id) {
    T bean = this.get(id);
    if (bean != null) {
      return bean.toJson();
    }
    return null;
  }

  @Override
  public void setClient(Client client) {
    this.client = client;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
}

/*
 * Keeps metadata beans in a replicated Ignite cache named managerRoot and hands them out as shells
 * built by subclasses through getShell. A write puts or removes the cache entry, then messages the
 * other server nodes and waits on a distributed countdown latch until each has handled it. On each
 * receiving node the listener reads the entry back, updates the local query hash table and may
 * forward an event. Events reach one external consumer through static futures shared by all
 * instances: setListener arms a future, and triggerEvent completes it once and clears it. init
 * must run before any cache access.
 */
package com.gartalix.service.dao;

import com.gartalix.bean.Idable;
import com.gartalix.commons.event.EventContainer;
import com.gartalix.commons.event.Listener;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.service.message.MetaDataChangeMessage;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.cache.Cache;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteCountDownLatch;
import org.apache.ignite.IgniteMessaging;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CachePeekMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.cache.QueryEntity;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.lang.IgniteBiPredicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * B is the cached bean type and must be the first type argument given by a direct subclass,
 * because createCache reads it by reflection; T is the shell exposing an id and its bean.
 */
public abstract class AbstractIgniteDao<B, T extends Idable<String> & IBeanShell<B>> implements IMetaDataDao<T> {

  Logger logger = LoggerFactory.getLogger(AbstractIgniteDao.class);
  /**
   * ignite集群实例
   */
  protected Ignite ignite;
  /**
   * 事件监听，当 bean 变动的时候， 通知到其他服务
   */
  protected IgniteMessaging rmtMsg;

  /**
   * 缓存
   */
  protected IgniteCache<String, B> cache;
  /**
   * 队列hash表，在读取查询时候，增加cache速度
   */
  protected QueryHashTableHeap<String, T> table;

  /**
   * 对象主键字段名称
   */
  protected String idFieldName;

  /**
   * 客户端实例
   */
  protected Client client;

  protected final Boolean readOnly;

  protected String managerRoot;

  protected Boolean isReady = false;


  /**
   * 事件容器
   */
  protected EventContainer<Listener> eventContainer = new EventContainer();

  protected IMetaDataManager<T> manager;

  /**
   * Static, so one setListener call enables event forwarding for every DAO in the process; nothing
   * here sets it back to false.
   */
  protected static boolean hasListener = false;

  /**
   * Pending future for the next event; null after triggerEvent consumes it, until setListener
   * creates another.
   */
  protected static CompletableFuture<String> listener;
  /**
   * Created by a getListener caller that found no pending future; setListener completes it with
   * the new future to wake that caller.
   */
  protected static CompletableFuture<CompletableFuture> listenerIsSet;
  private static final Object triggerLock = new Object();


  /**
   * One worker thread and up to 100000 queued tasks; a task submitted to a full queue throws a
   * RuntimeException at the caller.
   */
  protected static ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
          new ArrayBlockingQueue<>(100000), new RejectedExecutionHandler() {
    @Override public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
      throw new RuntimeException("队列已满");
    }
  });

  public AbstractIgniteDao(String idFieldName, QueryHashTableHeap<String, T> table, Client client,
          String managerRoot, Boolean readOnly, Ignite ignite) {
    this.idFieldName = idFieldName;
    this.table = table;
    this.readOnly = readOnly;
    this.managerRoot = managerRoot;
    this.client = client;
    this.ignite = ignite;
    // Messaging is scoped to remote nodes, so sends from this node do not reach its own listener.
    this.rmtMsg = ignite.message(ignite.cluster().forRemotes());
  }

  /**
   * 初始化方法 创建cache以及添加监听
   */
  @Override
  public void init() {
    try {
      // The cache may already exist in the cluster, so it is looked up by name first and created
      // only when absent.
      IgniteCache<String, B> cache = ignite.cache(managerRoot);
      if (cache == null) {
        this.cache = createCache();
      } else {
        this.cache = cache;
      }
      addIgniteMessageListener();
    } catch (Exception e) {
      // A setup error fails init, so the DAO is never left ready without its cache.
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    isReady = true;
  }

  /**
   * 创建cache
   */
  protected IgniteCache<String, B> createCache() throws Exception {
    // 创建缓存配置对象
    CacheConfiguration<String, B> cacheCfg = new CacheConfiguration<>();
    // 设置缓存实例名称
    cacheCfg.setName(managerRoot);
    // 设置缓存模式
    cacheCfg.setCacheMode(CacheMode.REPLICATED);
    // 设置缓存sqlschema
    cacheCfg.setSqlSchema("PUBLIC");
    // FULL_SYNC makes a put wait until all nodes hold the value, so a remote listener that reads
    // the entry after the message sees the new bean.
    cacheCfg.setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC);

    // 为缓存设定索引
    @SuppressWarnings("unchecked") Class<B> entityClass =
            (Class<B>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    // The value class comes from the first generic argument of the subclass's direct superclass.
    // Each declared field becomes a query field under its own name, and idFieldName marks the key
    // field.
    QueryEntity queryEntity = new QueryEntity(String.class, entityClass);
    Field[] declaredFields = entityClass.getDeclaredFields();
    for (Field field : declaredFields) {
      queryEntity.addQueryField(field.getName(), field.getType().getName(), null);
    }
    queryEntity.setKeyFieldName(idFieldName);
    queryEntity.setKeyType(String.class.getName());

    cacheCfg.setQueryEntities(Arrays.asList(queryEntity));

    return ignite.createCache(cacheCfg);
  }

  /**
   * 获取集群内全部数据的缓存
   */
  @Override public List<T> findAll() throws Exception {
    Iterator<Cache.Entry<String, B>> iterator = cache.iterator();
    // The list is presized to the cache's current entry count, and each entry becomes a shell
    // through getShell(key, value).
    List<T> list = new ArrayList<>(cache.size(new CachePeekMode[0]));
    while (iterator.hasNext()) {
      Cache.Entry<String, B> entry = iterator.next();
      list.add(getShell(entry.getKey(), entry.getValue()));
    }
    return list;
  }

  /**
   * 获取指定pk的缓存
   */
  @Override public T findOne(String id) throws Exception {
    // For an unknown id cache.get yields null, which is passed on to getShell unchecked.
    return getShell(id, cache.get(id));
  }

  /**
   * 添加cache数据
   */
  @Override public void insert(T t) throws Exception {
    cache.put(t.getId(), t.getBean());
    // insert and update do the same put and differ only in the change type sent to the other
    // nodes.
    syncWait(t.getId(), MetaDataChangeMessage.MetaDataChangeType.CHILD_ADDED);
  }

  @Override public boolean exists(String id) throws ZKException {
    return cache.containsKey(id);
  }

  /**
   * 删除指定pk的缓存
   */
  @Override public void delete(String id) throws Exception {
    cache.remove(id);
    // The entry is removed before the message goes out, so remote listeners only drop their hash
    // table entry and do not read the cache.
    syncWait(id, MetaDataChangeMessage.MetaDataChangeType.CHILD_REMOVED);
  }

  /**
   * 更新指定pk的缓存
   */
  @Override public void update(T t) throws ZKException {
    cache.put(t.getId(), t.getBean());
    syncWait(t.getId(), MetaDataChangeMessage.MetaDataChangeType.CHILD_UPDATED);
  }

  /**
   * 通知其他节点有元数据变化
   *
   * @param id          主键id
   * @param type        变化类型 CHILD_ADDED，CHILD_REMOVED，CHILD_UPDATED
   */
  private void syncWait(String id, MetaDataChangeMessage.MetaDataChangeType type) {
    // Server node count minus one: three servers give a latch of 2. With one server the message
    // and wait are skipped, and this path does not update this node's own hash table.
    int remoteNodesSize = ignite.cluster().forServers().nodes().size() - 1;
    if (remoteNodesSize > 0) { // 如果是多节点集群，则进行同步等待
      // The third argument joins path(id) with the current time in milliseconds, e.g.
      // "services/a1" followed by the millis.
      MetaDataChangeMessage msg = new MetaDataChangeMessage(type, id, path(id) + new Date().getTime());
      // The latch starts at the remote count, and each listener counts it down once. It is created
      // before the message goes out, so a listener always finds it. After 10 seconds the wait
      // ends without an error.
      IgniteCountDownLatch latch = ignite.countDownLatch(msg.getCountDownId(), remoteNodesSize, true, true);
      rmtMsg.send(managerRoot, msg);
      latch.await(10, TimeUnit.SECONDS);
    }
  }

  /**
   * 将元数据bean对象加入到hash表
   */
  protected void saveBeanToHashTable(T bean) {
    table.insert(bean);
  }

  /**
   * 将元数据bean对象从hash表移除
   */
  protected void removeBeanToHashTable(String pk) {
    table.remove(pk);
  }

  /**
   * 更新hash表中的元数据bean对象
   */
  protected void updateBeanToHashTable(T bean) {
    table.update(bean);
  }

  /**
   * 更具b对象获取 壳对象
   */
  protected abstract T getShell(B b);

  /**
   * 以缓存键（壳 id）获取壳对象，默认同 getShell(b)
   */
  protected T getShell(String id, B b) {
    // Subclasses that need the cache key to build a shell override this; findAll, findOne and the
    // listener all go through it.
    return getShell(b);
  }

  /**
   * 设置该manager所需的监听
   */
  @SuppressWarnings("unchecked")
  private void addIgniteMessageListener() throws Exception {

    // 监听其他节点数据变化，并更新本地缓存
    rmtMsg.localListen(managerRoot, new IgniteBiPredicate<UUID, MetaDataChangeMessage>() {
      @Override public boolean apply(UUID nodeId, MetaDataChangeMessage msg) {
        // create is false, so the sender's latch is only looked up; null means it does not exist,
        // and processing goes on without a count-down.
        IgniteCountDownLatch latch = ignite.countDownLatch(msg.getCountDownId(), 0, true, false);
        if (latch == null) {
          logger.error("同步计数器获取失败，请检查");
        }
        String id = msg.getId();
        path(id);
        MetaDataChangeMessage.MetaDataChangeType type = msg.getType();
        switch (type) {
          case CHILD_ADDED:
            // hash表添加新元素
            B bean = cache.get(id);
            try {
              // The bean is read from the replicated cache instead of travelling in the message;
              // for data services the source table is reloaded before the shell enters the hash
              // table.
              T shell = getShell(id, bean);
              if ( shell instanceof IDataService ) {
                IDataService dataService = (IDataService)shell;
                dataService.getDataSource().getBean().getTable(dataService.getTableName()).reload();
              }
              saveBeanToHashTable(shell);
              triggerEvent(id, type);
            } catch (Exception e) {
              logger.error(managerRoot + ":" + id + "元数据插入失败", e);
            }
            break;

          case CHILD_REMOVED:
            try {
              removeBeanToHashTable(id);
              triggerEvent(id, type);
            } catch (Exception e) {
              logger.error(managerRoot + ":" + id + "元数据删除失败", e);
            }
            break;

          case CHILD_UPDATED:
            // hash表更新元素
            B b = cache.get(id);
            // Mirrors CHILD_ADDED but replaces the existing hash table entry instead of inserting
            // one.
            try {
              T shell = getShell(id, b);
              if ( shell instanceof IDataService ) {
                IDataService dataService = (IDataService)shell;
                dataService.getDataSource().getBean().getTable(dataService.getTableName()).reload();
              }
              updateBeanToHashTable(shell);
              triggerEvent(id, type);
            } catch (Exception e) {
              e.printStackTrace();
              logger.error(managerRoot + ":" + id + "元数据更新失败", e);
            }

            break;
        }
        // Counted down after the hash table and event work, even when that work failed inside its
        // try block, so a logged failure does not hold the sender until its timeout.
        if (latch != null) {
          latch.countDown();
        }
        return true;
      }
    });
  }

  /**
   * 通知给引擎消息
   * @param id 更改数据的id
   * @param eventType 操作类型
   */
  private void triggerEvent(String id, MetaDataChangeMessage.MetaDataChangeType eventType) throws ExecutionException, InterruptedException {
    System.out.println(manager == null);
    System.out.println(hasListener);
    // Events are forwarded only after setListener has been called and a manager is set. Listeners
    // of several DAOs run at once, so one event at a time takes the pending future and resets it.
    if ( hasListener && manager != null ) synchronized (triggerLock) {
      CompletableFuture<String> future = null;
      EventMessage message = new EventMessage();
      try {
        // May block until setListener is called while holding triggerLock, so events from other
        // DAOs queue behind it.
        future = getListener();

        // 重置操作
        listener = null;
        // With listener and this field cleared, the next event waits for a fresh setListener call,
        // so each armed future carries one event.
        listenerIsSet = null;

        // 构造消息对象
        message.setBeanType(managerRoot);
        message.setEventType(eventType.name());
        message.setId(id);
        // Removals send only type and id; other changes add the manager's JSON for the id.
        if ( eventType != MetaDataChangeMessage.MetaDataChangeType.CHILD_REMOVED )
          message.setBean(manager.getJSON(id));
      } catch (Exception e) {
        logger.error("引擎同步触发异常",e);
        // Without a future the error propagates to the listener's catch block. With one, the
        // future fails, and the complete call below then has no effect because a completed future
        // ignores it.
        if (future == null) throw e;
        future.completeExceptionally(e);
      }
      future.complete(message.toString());
    }
  }

  /**
   * 连接元数据类型和id
   */
  private String path(String id) {
    return managerRoot + "/" + id;
  }

  /**
   * 获取监听事件
   *
   * @throws ExecutionException
   * @throws InterruptedException
   */
  public static CompletableFuture<String> getListener() throws ExecutionException, InterruptedException {
    // Returns the pending future; otherwise the caller waits on listenerIsSet until setListener
    // completes it. The check and the wait future are taken under setListener's lock, the wait
    // outside it.
    CompletableFuture<CompletableFuture> isSet;
    synchronized (AbstractIgniteDao.class) {
      if (listener != null) return listener;
      isSet = listenerIsSet = new CompletableFuture<>();
    }
    return isSet.get();
  }

  /**
   * 设置监听并添加回调
   * @param callback 消息回调
   * @param exception 异常处理
   */
  public static synchronized void setListener(Consumer callback, Function exception) {
    // Stays true once set; triggerEvent checks it before taking any future.
    hasListener = true;
    listener = new CompletableFuture<>();
    // thenAcceptAsync runs the callback on the common fork-join pool once the future completes
    // normally; exceptionally handles a failed completion.
    if (callback != null) listener.thenAcceptAsync(callback);
    if (exception != null) listener.exceptionally(exception);
    // Wakes a getListener caller that arrived before this future existed.
    if (listenerIsSet != null) listenerIsSet.complete(listener);
  }
}

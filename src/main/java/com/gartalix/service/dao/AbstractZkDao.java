/*
 * Keeps metadata beans in MongoDB as the record and mirrors each as a ZooKeeper node under
 * managerRoot, so every process watching that node can keep its in-memory table current. init
 * creates the root, copies Mongo beans that lack a node, then starts a PathChildrenCache whose
 * events run one at a time on a single-thread pool. Writes go to Mongo first, then to ZooKeeper as
 * one transaction. CHILD_ADDED reads the bean back from Mongo into the table, and CHILD_REMOVED
 * drops stale entries. Handled events are passed as message strings to one static listener future,
 * registered through setListener and shared by all subclasses.
 */
package com.gartalix.service.dao;

import com.github.javaparser.utils.Log;
import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.commons.event.EventContainer;
import com.gartalix.commons.event.Listener;
import com.gartalix.resources.datatable.operate.TableOperatorManager;
import com.gartalix.resources.exception.IdExistsException;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.config.data_service.DataServiceBean;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.manager.IMetaDataManager;
import com.gartalix.service.manager.abstractclass.Json2BeanFailedException;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.bson.BsonDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T must expose a string id and a JSON form; subclasses decide, through AddExtendsInfo2BeanNode,
 * which extra child nodes each bean node gets.
 */
public abstract class AbstractZkDao<T extends Jsonable & Idable<String> & IDocumentAble,
        Builder extends JsonableBuilder<T>> implements IMetaDataDao<T> {

    Logger logger = LoggerFactory.getLogger(AbstractZkDao.class);

    /**
     * In-memory beans keyed by id; only the ZooKeeper listener fills or empties it, while findAll
     * and findOne read Mongo directly.
     */
    protected QueryHashTableHeap<String, T> table;
    protected String idFieldName;
    protected Client client;
    protected final Boolean readOnly;
    protected String managerRoot;  //根节点路径
    /**
     * Watches the direct children of managerRoot, one per bean, with node data cached so each
     * event carries the id written at creation.
     */
    protected PathChildrenCache HolderCache;

    protected final static String VERSION_FIELD = "version";

    protected Builder beanBuilder;


    /**
     * init sets it true after all three of its steps and back to false when any step throws.
     */
    protected Boolean isReady = false;

    protected EventContainer<Listener> eventContainer = new EventContainer<>();
    protected IMetaDataManager<T> manager;
    protected IMongoDao<T> mongoDao;

    /**
     * Static, so one registered listener serves every DAO subclass and instance; setListener sets
     * it and nothing in this class clears it.
     */
    protected static boolean hasListener = false;
    protected static CompletableFuture<String> listener;
    /**
     * Completed by setListener to wake a getListener call that found no listener registered.
     */
    protected static CompletableFuture<CompletableFuture> listenerIsSet;


    protected  final Integer MAX_MONGO_RETRY = 200;   //zk同步数据可重试等待的最大次数


    /**
     * Only stores its arguments; no ZooKeeper call is made until init.
     */
    public AbstractZkDao(String idFieldName, Builder beanBuilder, QueryHashTableHeap<String, T> table,
                         Client client, String managerRoot, Boolean readOnly) {
        this.idFieldName = idFieldName;
        this.table = table;
        this.readOnly = readOnly;
        // Every DAO root sits under the shared "/gartalix_service_root" node, so the same
        // managerRoot always maps to the same ZooKeeper path.
        this.managerRoot = "/gartalix_service_root" + "/" + managerRoot;
        this.client = client;
        this.beanBuilder = beanBuilder;

    }

    /**
     * Order matters: the root must exist before sync writes child nodes under it, and the cache is
     * started last so the beans synced from Mongo are already nodes when it loads its initial
     * view.
     */
    @Override
    public void init() throws Exception {


        try {

            createRoot();
            syncToZK(); //同步数据到zookpeer
            addZKListener(); //创建zookeeper监听器
        } catch (Exception e) {

            isReady = false;
            throw e;
        }
        isReady= true;


    }


    /**
     * An empty BsonDocument filter matches every document in the collection.
     */
    @Override
    public   List<T> findAll() {
        return mongoDao.find(new BsonDocument());
    }

    @Override
    public    T  findOne(String id){
        return  mongoDao.findone(id);
    }




    /**
     * creatingParentsIfNeeded also creates the shared /gartalix_service_root parent on first use.
     */
    private void createRoot() throws Exception {

        if (client.getZoo().checkExists().forPath(managerRoot) == null) {
            client.getZoo().create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
                    .forPath(managerRoot);
        }

    }


    //同步Mongodb中数据到zookeeper
    private synchronized void syncToZK() throws Exception {

        isReady = false;
        //1、创建根节点
        createRoot(); //创建根路径

        //2、获取节点下的所有子节点ID
        List<String> nodes = client.getZoo().getChildren().forPath(managerRoot);
        // Cuts each child entry from its last slash on; Curator's getChildren returns bare child
        // names, which are matched against bean ids below.
        nodes = nodes.stream().map((node) -> {

            int index = node.lastIndexOf("/");

            if (index != -1)
                return node.substring(index);

            return node;

        }).collect(Collectors.toList());


        //3、获取Mongodb中的所有配置信息
         List<T> all = findAll();


        if (all != null && !all.isEmpty()) {

            Iterator<T> iterator = all.iterator();

            //4、遍历Mongodb集合，将新增的配置同步添加到ZK

            while (iterator.hasNext()) {

                T t = iterator.next();

                // A bean whose id is already a child name is taken as mirrored and skipped, even
                // if its version node differs.
                if(nodes.contains(t.getId()))
                    continue;

                // A node created meanwhile by another process is only logged and the loop goes on;
                // any other ZooKeeper error aborts the sync and so init.
                try {
                    insert2Zk(t);
                } catch (KeeperException.NodeExistsException e) {
                    Log.error("异常：同步mongo元数据信息到zookeeper失败，zookeeper中已存在" + managerRoot + "实体，Id=" + t.getId());
                }


            }

        }

         isReady = true;


    }


    //向表中插入一条记录
    @Override
    public void insert(T t) throws Exception {

        // Mongo is written first because the CHILD_ADDED handler loads the bean from Mongo when
        // the node appears; if insert2Zk throws, the Mongo document is not removed here.
        mongoDao.insertOne(t);
        insert2Zk(t);


    }


    //向表中插入一条记录同步到zk,子类可覆盖，可以拓展一些其他信息
    protected void insert2Zk(T t) throws Exception {


        // transactionOp only builds operations; nothing reaches ZooKeeper until forOperations
        // commits the whole list at once, so the bean node and its children appear together or not
        // at all.
        TransactionOp transaction = client.getZoo().transactionOp();
        List<CuratorOp> iList = createBeanNode(transaction, t);
        client.getZoo().transaction().forOperations(iList);

    }


    //从zoo中取版本号
    private String getVersionFromZK(String id) throws Exception {

        String path = path(id);

        String versionPath = path + "/" + VERSION_FIELD;

        byte[] versionBytes;
        // Any failure, such as a bean saved without a version node, yields null rather than an
        // exception.
        try {
            versionBytes = client.getZoo().getData().forPath(versionPath);
        } catch (Exception e) {
            return null; //不存在即为null
        }


        return new String(versionBytes, "utf-8");
    }


    //从Mongodb中获取数据到内存中

    private T getFromMongo(String id) throws Exception {

        // A null result is what the CHILD_ADDED retry loop waits out. If loading throws, a bean
        // whose id starts with temp_ is deleted from Mongo and ZooKeeper before the error is
        // rethrown as Json2BeanFailedException.
        try {



            return mongoDao.findone(id);

        } catch (Exception e) {


            logger.info(managerRoot + "/" + id + "反序列化失败:" + e.getMessage());
            if (id.startsWith("temp_")) {
                delete(id);
            }
            throw new Json2BeanFailedException(e);

        }


    }


    //保存到内存哈稀表中
    protected void saveBeanToHashTable(T bean) {


        table.insert(bean);
    }

    //从内存哈稀表中删除数据
    protected void removeBeanToHashTable(String pk) {

        table.remove(pk);
    }


    protected void updateBeanToHashTable(T bean) {
        table.update(bean);

    }

    /**
     * Every event is handled on the single thread of pool. Events therefore run one after another
     * in arrival order, and a slow handler, such as the Mongo retry loop or a wait in getListener,
     * holds up all later events.
     */
    private void addZKListener() throws Exception {

        // 创建监听器
        HolderCache = new PathChildrenCache(client.getZoo(), managerRoot, true);
        // 添加监听事件
        HolderCache.getListenable().addListener(
                (client, event) -> {

                    // Connection state events carry no child data, so they are dropped before
                    // getData is read.
                    if (event.getType() == PathChildrenCacheEvent.Type.CONNECTION_SUSPENDED ||
                            event.getType() == PathChildrenCacheEvent.Type.CONNECTION_RECONNECTED ||
                            event.getType() == PathChildrenCacheEvent.Type.CONNECTION_LOST) {
                        return;
                    }

                    ChildData data = event.getData();
                    // createBeanNode stores the id bytes as the node's data, so for nodes made by
                    // this class this text is the id itself.
                    String path = new String(data.getData(), "utf-8");

                    //将路径转换称id
                    int index = path.lastIndexOf("/");
                    String id = path;
                    if (index != -1) {
                        id = path.substring(index);
                    }



                    switch (event.getType()) {

                        case CHILD_ADDED:


                            // Mongo may lag behind ZooKeeper when another process wrote the node,
                            // so a null result is retried.
                            T bean = getFromMongo(id);


                            Integer retryTimes = 0; //当前重试次数


                            while (bean == null) {
                                // With MAX_MONGO_RETRY at 200 the check fails once retryTimes
                                // reaches 201, after 201 refetches spaced by 100 ms, about 20
                                // seconds; the exception then ends this event's handling.
                                if (retryTimes > this.MAX_MONGO_RETRY) {
                                    throw new RuntimeException("超过最大重试次数，Mongo业务库和zookeeper数据不同步，请检查引擎或矢量瓦片管理系统的Mongo业务库配置是否一致");
                                }
                                logger.warn(getClass().getName() + ":从mongo再次获取id为" + id + "的数据");
                                bean = getFromMongo(id);

                                Thread.sleep(100); //休息100ms再继续
                                retryTimes++;
                            }

                            //将新增的节点加入hashTable,存在的忽略
                            try {
                                // A bean already in the table, for example one put there by an
                                // earlier event, is left as it is.
                                if (table.get(id) == null) {
                                    saveBeanToHashTable(bean);
                                }

                                //如果是数据服务的消息，需要刷新内存中的数据源编目
                                if (bean instanceof IDataService) {
                                    IDataService dataService = (IDataService) bean;

                                    logger.info("刷新数据服务表" + dataService.getDataSource());

                                    // The cached table operator is dropped and the table reloaded,
                                    // using the external primary key column when the service
                                    // defines one.
                                    TableOperatorManager.getInstance().remove(dataService.getDataSource().getBean(), dataService.getTableName());
                                    DataServiceBean dataServiceBean = dataService.getBean();
                                    if (dataServiceBean.getExternalPKColumn() != null) {
                                        dataService.getDataSource().getBean().getTable(dataService.getTableName(), dataServiceBean.getExternalPKColumn()).reload();
                                    } else {
                                        dataService.getDataSource().getBean().getTable(dataService.getTableName()).reload();
                                    }

                                }

                            } catch (Exception ex) {

                                // Only an IdExistsException wrapped as the cause is swallowed; in
                                // that case the event is still passed on by triggerEvent below.
                                ex.printStackTrace();
                                //如果是主键冲突直接忽略
                                if (ex.getCause() != null && ex.getCause() instanceof IdExistsException)
                                    ;
                                else //其他异常抛出
                                    throw ex;
                            }

                            triggerEvent(id, event.getType());
                            break;


                        //已经删除的节点要进行校验，取最新的版本与缓存中的进行对比，如果不一致，需要同步更新
                        case CHILD_REMOVED:
                            // exists checks ZooKeeper and then Mongo, and deletes the node when
                            // Mongo no longer has the bean, so a bean gone from either store
                            // leaves the table.
                            boolean isExists = exists(id);
                            if (!isExists)
                                removeBeanToHashTable(id);
                            else {  //存在，如果版本号不匹配

                                // A node still present here was recreated, for example by
                                // update2Zk; a versioned cached bean is kept only if its version
                                // equals the one now in ZooKeeper.
                                String version = getVersionFromZK(id);
                                T cacheBean = table.get(id);

                                if (cacheBean instanceof IVersionAble) {

                                    IVersionAble service = (IVersionAble) cacheBean;

                                    // notEqual treats two nulls as equal, so a versioned bean with
                                    // a null version and no version node stays cached.
                                    if (ObjectUtils.notEqual(service.getVersion(), version)) {
                                        removeBeanToHashTable(id);

                                    }
                                } else if (cacheBean != null) {
                                    // Without a version there is nothing to compare: the bean is
                                    // dropped and read again from Mongo on CHILD_ADDED.
                                    removeBeanToHashTable(id);
                                }


                            }


                            triggerEvent(path, event.getType());
                            break;


                        // Other types, CHILD_UPDATED and INITIALIZED included, change nothing and
                        // raise no event.
                        default:

                            break;

                    }

                }, pool);
        // 开启监听器，并且在启动的时候创建监听的节点
        HolderCache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);


    }


    /**
     * Does nothing until setListener has run once and a manager is set. Otherwise it takes the
     * current listener future, waiting in getListener if none is registered, and clears it. Each
     * registration therefore receives one message, and later events wait for the next setListener
     * call.
     */
    private void triggerEvent(String id, PathChildrenCacheEvent.Type eventType) throws ExecutionException, InterruptedException {

        if (!hasListener)
            return;

        if (manager == null)
            return;

        CompletableFuture<String> future = null;

        EventMessage message = new EventMessage();

        try {
            //获取事件消费者
            future = getListener();


            //在没有新的监听之前，不恢复Listener
            listener = null;
            listenerIsSet = null;

            message.setBeanType(managerRoot);
            message.setEventType(eventType.name());
            message.setId(id);

            if (eventType != PathChildrenCacheEvent.Type.CHILD_REMOVED) {
                // Removed beans get no JSON body; for other events the manager supplies the bean's
                // current JSON by id.
                message.setBean(manager.getJSON(id));
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Failures before a future was obtained, such as an interrupted wait, propagate to the
            // caller; later ones complete the future exceptionally.
            if (future == null)
                throw e;
            future.completeExceptionally(e);
        }


        future.complete(message.toString());

    }


    /**
     * Besides answering, this cleans up: a node whose bean Mongo no longer returns is deleted from
     * ZooKeeper and reported as absent. Any failure is wrapped in ZKException.
     */
    @Override
    public boolean exists(String id) throws ZKException {

        boolean isExists = false;
        try {
            isExists = client.getZoo().checkExists().forPath(path(id)) != null;
             if(isExists){  //即判断zk是否存在

                 T bean = findOne(id);
                 if(bean==null) {  //zk有，数据库无，说明是无效的，要删掉
                     this.removeFromZk(id);
                     isExists = false;   //给个假
                 }
             }
            return isExists;
        } catch (Exception e) {
            throw new ZKException(e);
        }


    }

    /**
     * Node path of a bean; for example, id abc with managerRoot layers gives
     * /gartalix_service_root/layers/abc.
     */
    protected String path(String id) {
        return managerRoot + "/" + id;
    }

    private void isReady() throws ZKException {


        if (!this.isReady) {
            throw new ZKException("ZK客户端没有准备好");
        }
    }

    //事务添加节点，导则子类可以继承拓展
    protected List<CuratorOp> createBeanNode(TransactionOp transaction, T t) throws Exception {

        // Builds, without running, the operations that create the bean node with the id as data,
        // an id child, a version child for versioned beans, and whatever the subclass adds; the
        // caller commits them.
        String id = t.getId();
        String path = path(id);


        List<CuratorOp> iList = new ArrayList<>();

        CuratorOp createOp1 = transaction.create().withMode(CreateMode.PERSISTENT).forPath(path, id.getBytes("utf-8"));
        iList.add(createOp1);

        CuratorOp createOp2 = transaction.create().forPath(path + "/id", t.getId().getBytes("utf-8"));
        iList.add(createOp2);

        if(t instanceof IVersionAble){


            IVersionAble versioned = (IVersionAble) t;
            String version = versioned.getVersion();
            // A versioned bean without a version gets the current time in epoch milliseconds as
            // text, written only to ZooKeeper and not back to the bean.
            if(version==null)
                version = new Date().getTime()+"";


            CuratorOp createOp3 = transaction.create().forPath(path + "/" + VERSION_FIELD, version.getBytes("utf-8"));
            iList.add(createOp3);
        }

        AddExtendsInfo2BeanNode(path, iList, transaction, t);
        return iList;
    }


    //删除zoo节点
    protected List<CuratorOp> deleteBeanNode(TransactionOp transaction, String id) throws Exception {


        // ZooKeeper deletes only empty nodes, so each direct child is deleted before the bean
        // node; the child list is read now, before the transaction runs.
        String path = path(id);
        List<CuratorOp> iList = new ArrayList<>();

        List<String> nodes = client.getZoo().getChildren().forPath(path);

        for (String node : nodes) {

            String sub_path = path + "/" + node;
            CuratorOp delete_sub_node = transaction.delete().forPath(sub_path);
            iList.add(delete_sub_node);
        }

        CuratorOp delete = transaction.delete().forPath(path);
        iList.add(delete);


        return iList;
    }

    /**
     * 子类拓展，将额外信息添加到事务中
     *
     * @param iList
     * @param transaction
     */
    protected abstract void AddExtendsInfo2BeanNode(String path, List<CuratorOp> iList, TransactionOp transaction, T t) throws Exception;


    //在数据库和zk中删除某条记录
    @Override
    public void delete(String id) throws Exception {


        // Mongo is deleted first, so the CHILD_REMOVED check in other processes finds the bean
        // gone and drops it from their tables.
        mongoDao.deleteone(id);
        removeFromZk(id);


    }

    private void removeFromZk(String id) throws Exception {
        TransactionOp transaction = client.getZoo().transactionOp();
        List<CuratorOp> iList = deleteBeanNode(transaction, id);
        client.getZoo().transaction().forOperations(iList);
    }

    //修改内容
    @Override
    public void update(T t) throws Exception {


        String id = t.getId();
        String path = path(id);


        try {


            // Mongo is updated first; a missing node, for example for a bean never synced, is
            // created rather than replaced.
            mongoDao.updateOne(id, t);

            //判断节点是否存在，不存在就直接插入
            if (client.getZoo().checkExists().forPath(path) == null) {
                insert2Zk(t);
            } else update2Zk(t, id);


        } catch (Exception e) {


            throw e;
        }


    }


    //更新该节点,子类可重写，添加一些拓展信息
    protected void update2Zk(T t, String id) throws Exception {

        // Deletes the old node tree and creates the new one in one transaction, so no ZooKeeper
        // reader sees the bean without its node between the two steps.
        TransactionOp transaction = client.getZoo().transactionOp();

        List<CuratorOp> iListUpdate = new ArrayList<>();
        List<CuratorOp> iListDelete = deleteBeanNode(transaction, id); //删除zookeeper的配置
        iListUpdate.addAll(iListDelete);

        List<CuratorOp> iListAdd = createBeanNode(transaction, t); //添加zookeeper的配置
        iListUpdate.addAll(iListAdd);

        client.getZoo().transaction().forOperations(iListUpdate);

    }


    /**
     * One worker thread shared by every DAO, with a queue of 100000 tasks: cache events are
     * handled strictly in order, and once the queue is full, submitting a new event throws.
     */
    protected static ThreadPoolExecutor pool =
            new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(10000 * 10), new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                    throw new RuntimeException("队列已满");


                }
            });


    /**
     * Returns the registered future at once, or blocks until setListener completes the wait future
     * with a new one.
     */
    public static CompletableFuture<String> getListener() throws ExecutionException, InterruptedException {

        CompletableFuture<CompletableFuture> isSet;
        // The check and the wait future are taken under the lock that setListener holds, so its
        // wakeup can't fall between them; the wait itself runs outside the lock.
        synchronized (AbstractZkDao.class) {
            if (listener != null) {
                return listener;
            } else {

                isSet = listenerIsSet = new CompletableFuture<>();
            }
        }
        return isSet.get();

    }
    //设置回掉函数
    public static synchronized void setListener(Consumer callback, Function exception) {

        // Replaces any previous future. The callback runs asynchronously with the message string
        // once triggerEvent completes it, and the exception function handles failures.
        hasListener = true;

        listener = new CompletableFuture<>();

        if (callback != null)
            listener.thenAcceptAsync(callback);
        if (exception != null)
            listener.exceptionally(exception);

        // Wakes a getListener call blocked on the wait future.
        if (listenerIsSet != null) {
            listenerIsSet.complete(listener);
        }

    }


}

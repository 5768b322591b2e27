/*
 * Stores node service records in ZooKeeper through Curator, one subtree per record. All writes go
 * through lists of transaction ops, so each record's znodes appear or vanish together. insert
 * either creates the subtree or, for an existing id, has update delete it and recreate it in one
 * transaction. findOne rebuilds a service from the data child and version child. init must run
 * first: it creates the root and, when a URL prefix is set, starts a cache. The cache passes each
 * newly added record's bean to nodeMessage.
 */
package com.gartalix.node;

import com.gartalix.node.config.INodeService;
import com.gartalix.node.config.NodeBuilder;
import com.gartalix.node.observer.ConcreteNodeMessage;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IVersionAble;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.manager.IMetaNodeManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.TransactionOp;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores each node service under "/gartalix_service_root/node/{id}", with children "id",
 * optionally "version", and "data" holding JSON. The id node's own data is the id bytes.
 */
public class NodeZkDao implements IMetaDataDao<INodeService> {
    Logger log = LoggerFactory.getLogger(this.getClass());
    protected QueryHashTableHeap<String, INodeService> table;
    protected final String idFieldName = "id";

    protected Client client;

    protected Boolean readOnly = false;

    /**
     * Holds the relative name "node" only until the constructor prefixes it; every path built
     * afterwards is absolute.
     */
    protected String managerRoot="node";

    /**
     * Created only in addZKListener, so it stays null when the URL prefix is blank.
     */
    protected PathChildrenCache HolderCache;
    protected ConcreteNodeMessage nodeMessage;
    protected static final String DATA_FIELD = "data";
    protected static final String VERSION_FIELD = "version";

    public NodeZkDao(QueryHashTableHeap<String, INodeService> table,
                     Client client,
                     IMetaNodeManager<INodeService> manager, ConcreteNodeMessage nodeMessage) {
        this.table = table;
        // managerRoot becomes "/gartalix_service_root/node".
        this.managerRoot = "/gartalix_service_root" + "/" + managerRoot;
        this.client = client;
        this.nodeMessage = nodeMessage;
    }

    @Override
    public void init() throws Exception {
        // Transaction creates don't make missing parents, so the root must exist before any record
        // is written under it or the cache watches it.
        this.createRoot();


        if (StringUtils.isNotBlank(client.getMapServerAccess().getUrlPrifix())) {
            this.addZKListener();
        }
    }

    /**
     * 创建根目录
     *
     * @throws Exception
     */
    private void createRoot() throws Exception {
        if (this.client.getZoo().checkExists().forPath(managerRoot) == null) {
            // creatingParentsIfNeeded also creates "/gartalix_service_root" when it is absent.
            this.client.getZoo().create().creatingParentsIfNeeded()
                    .withMode(CreateMode.PERSISTENT).forPath(managerRoot);
        }
    }

    /**
     * 注册到zookeeper
     * @param data
     * @throws Exception
     */
    @Override
    public void insert(INodeService data) throws Exception {
        // For an existing id, update replaces the whole subtree. Otherwise every create op is
        // committed in a single transaction.
        if (this.exists(data.getId())) {
            log.debug("更新节点服务信息");
            this.update(data);
        } else {
            log.debug("新增节点服务信息");
            TransactionOp transaction = this.client.getZoo().transactionOp();
            List<CuratorOp> iList = this.createBeanNode(transaction,  data);
            this.client.getZoo().transaction().forOperations(iList);
        }
    }

    /**
     * 在同一事务中删除旧节点并重新创建
     *
     * @param data
     * @throws Exception
     */
    @Override
    public void update(INodeService data) throws Exception {
        TransactionOp transaction = this.client.getZoo().transactionOp();
        List<CuratorOp> iListUpdate = new ArrayList<>();

        // Delete ops come before create ops because the transaction applies them in order and the
        // same paths are recreated; the reverse order would fail on existing nodes. deleteBeanNode
        // reads children outside the transaction, so the record must already exist.
        List<CuratorOp> iListDelete = this.deleteBeanNode(transaction, data.getId());
        iListUpdate.addAll(iListDelete);

        List<CuratorOp> iListAdd = this.createBeanNode(transaction, data);
        iListUpdate.addAll(iListAdd);

        this.client.getZoo().transaction().forOperations(iListUpdate);
    }

    @Override
    public void delete(String id) throws Exception {
        TransactionOp transaction = this.client.getZoo().transactionOp();
        List<CuratorOp> iList = this.deleteBeanNode(transaction, id);
        this.client.getZoo().transaction().forOperations(iList);
    }

    /**
     * 根据ID 判断是否存在
     * @param id
     * @return
     * @throws Exception
     */
    @Override
    public boolean exists(String id) throws Exception {
        // Checks only the record znode, not its children.
        return this.client.getZoo().checkExists().forPath(this.path(id)) != null;
    }

    @Override
    public List<INodeService> findAll() throws Exception {
        // Child names are the ids, because createBeanNode names each record znode after its id.
        List<String> nodes = this.client.getZoo().getChildren().forPath(this.managerRoot);
        List<INodeService> list = new ArrayList<>();
        for (String node:
             nodes) {
            INodeService nodeService = this.findOne(node);
            list.add(nodeService);
        }
        return list;
    }

    @Override
    public INodeService findOne(String id) throws Exception {
        if (!this.exists(id)) return null;

        byte[] bytes = this.client.getZoo().getData().forPath(this.managerRoot+"/"+id+"/"+DATA_FIELD);

        // The version child is read for every record, though createBeanNode writes it only for
        // IVersionAble services.
        byte[] versionBytes = this.client.getZoo().getData().forPath(this.managerRoot+"/"+id+"/"+VERSION_FIELD);

        // The bytes are the toJson output stored by createBeanNode; the version lives apart from
        // the JSON and is set after parsing.
        INodeService nodeService = NodeBuilder.getInstance().fromBytes(bytes);
        nodeService.setVersion(new String(versionBytes, "utf-8"));

        return nodeService;
    }

    protected List<CuratorOp> createBeanNode(TransactionOp transaction, INodeService t) throws Exception {
        String id = t.getId();
        String path = this.path(id);
        List<CuratorOp> iList = new ArrayList<>();

        // The record znode's data is its id bytes, which the cache listener decodes to look the
        // record up.
        CuratorOp createOp1 = transaction.create().withMode(CreateMode.PERSISTENT)
                .forPath(path, id.getBytes("utf-8"));
        iList.add(createOp1);

        // The parent op precedes the child ops because the transaction applies them in order.
        CuratorOp createOp2 = transaction.create().forPath(path + "/id", t.getId().getBytes("utf-8"));
        iList.add(createOp2);

        if(t instanceof IVersionAble){
            //每次存入更新时间版本号到znode节点目录中
            String version = t.getVersion();
            if(version == null){
                // With no version set, the current time in milliseconds is stored as a decimal
                // string, for example a 13-digit number.
                version = new Date().getTime() +"";
            }
            CuratorOp createOp3 = transaction.create()
                    .forPath(path + "/" + VERSION_FIELD, version.getBytes("utf-8"));
            iList.add(createOp3);
        }

        CuratorOp createOp4 = transaction.create().forPath(path + "/" + DATA_FIELD, t.toJson().getBytes("utf-8"));

        iList.add(createOp4);
        return iList;
    }

    /**
     * 根据 ID 获取节点路径
     * @param id
     * @return
     */
    public String path(String id) {
        // For id "n1" this gives "/gartalix_service_root/node/n1".
        return this.managerRoot + "/" + id;
    }

    /**
     * Only one level of children is deleted, which matches the leaf-only layout built by
     * createBeanNode. Children go before the parent because ZooKeeper won't delete a znode that
     * still has children.
     */
    protected List<CuratorOp> deleteBeanNode(TransactionOp transaction, String id) throws Exception {
        String path = this.path(id);
        List<CuratorOp> iList = new ArrayList<>();
        // 节点的子节点
        List<String> nodes = this.client.getZoo().getChildren().forPath(path);
        for (String node: nodes) {
            String sub_path = path + "/" + node;
            CuratorOp delete_sub_node = transaction.delete().forPath(sub_path);
            iList.add(delete_sub_node);
        }
        CuratorOp delete = transaction.delete().forPath(path);
        iList.add(delete);
        return iList;
    }

    /**
     * 从zookeeper中 获取这个节点的版本号
     * @param id
     * @return
     */
    private String getVersionFromZK(String id) throws Exception {
        String path = this.path(id);
        String versionPath = path + "/" + VERSION_FIELD;
        byte[] versionBytes=null;
        try {
            versionBytes = this.client.getZoo().getData().forPath(versionPath);
        } catch (Exception e) {
            // A failed read, such as a missing version child, gives null instead of an exception.
            return null;
        }
        return new String(versionBytes, "utf-8");
    }

    /**
     * 添加zookeeper 事件监听器
     * @throws Exception
     */
    private void addZKListener() throws Exception {
        // cacheData is true, so each event's ChildData carries the znode bytes; without it the id
        // couldn't be decoded.
        HolderCache = new PathChildrenCache(this.client.getZoo(), this.managerRoot, true);

        HolderCache.getListenable().addListener((client, event) -> {
            // Connection-state events carry no ChildData, so returning here keeps the getData call
            // below from dereferencing null.
            if (event.getType() == PathChildrenCacheEvent.Type.CONNECTION_SUSPENDED
                    || event.getType() == PathChildrenCacheEvent.Type.CONNECTION_RECONNECTED
                    || event.getType() == PathChildrenCacheEvent.Type.CONNECTION_LOST) {
                return;
            }
            ChildData data = event.getData();
            String id = new String(data.getData(), "utf-8");
            switch (event.getType()) {
                // Records are created in one transaction, so their children already exist when the
                // added event triggers findOne.
                case CHILD_ADDED:
                    INodeService nodeService = this.findOne(id);
                    nodeMessage.setNodeBean(nodeService.getBean());

                    break;
                default:
                    break;
            }
        });

        // BUILD_INITIAL_CACHE fills the cache before start returns and posts no CHILD_ADDED for
        // records already present, so only records added later reach nodeMessage.
        HolderCache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);

}
}

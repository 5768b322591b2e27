/*
 * Builds the service client that connects storage and coordination back ends and hands them to a
 * set of manager objects. Each public constructor picks its own mix: MongoDB plus ZooKeeper with a
 * version check, ZooKeeper only, a debug MongoDB setup with three managers, or an embedded Ignite
 * node found by multicast. Every constructor opens its connections before creating managers, and
 * each manager receives this client so it can reach those connections through the getters. A
 * static volatile instance, set by the three-argument constructor, is shared through getInstance.
 */
package com.gartalix.service.client;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.gartalix.commons.conf.BaseConfig;
import com.gartalix.devtool.AbnormalCheck.CpuCheck;
import com.gartalix.devtool.AbnormalCheck.MongoCheck;
import com.gartalix.devtool.AbnormalCheck.ZookeeperCheck;
import com.gartalix.devtool.model.ZookeeperInfo;
import com.gartalix.resources.MongodbDataSourceManager;
import com.gartalix.resources.datasource.db.JDBCPoolManager;
import com.gartalix.resources.utils.MongoClientURI;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.cell.ITileDataCellManager;
import com.gartalix.service.manager.data_service.IDataServiceManager;
import com.gartalix.service.manager.data_sources.IDataSourcesManager;
import com.gartalix.service.manager.exception.ManagerDuplicateException;
import com.gartalix.service.manager.exception.ManagerNotFoundException;
import com.gartalix.service.manager.font.IFontManager;
import com.gartalix.service.manager.node.INodeManager;
import com.gartalix.service.manager.style.IStyleManager;
import com.gartalix.service.manager.task.ITaskManager;
import com.gartalix.service.manager.texture.ITextureManager;
import com.gartalix.service.manager.vector_service.IVectorServiceManager;
import com.gartalix.service.mapserver.MapServerAccess;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryNTimes;
import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.apache.ignite.cluster.ClusterState;
import org.apache.ignite.configuration.ClientConnectorConfiguration;
import org.apache.ignite.configuration.DataPageEvictionMode;
import org.apache.ignite.configuration.DataRegionConfiguration;
import org.apache.ignite.configuration.DataStorageConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.configuration.PageReplacementMode;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.multicast.TcpDiscoveryMulticastIpFinder;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Client {
	
	/**
	 * Integer.getInteger reads the named JVM system property and falls back to the default when it
	 * is absent or not a number; both timeouts go to the Curator builder in initZkClient.
	 */
	private final static int DEFAULT_SESSION_TIMEOUT_MS = Integer.getInteger("curator-default-session-timeout", 60000);
	private final static int DEFAULT_CONNECTION_TIMEOUT_MS = Integer.getInteger("curator-default-connection-timeout", 15000);
	protected String zkAddress;
	protected CuratorFramework zkClient;
	protected Ignite ignite;
	protected MongoDatabase mongoDatabase = null;
	protected MapServerAccess mapServerAccess;
	protected Logger logger = LoggerFactory.getLogger("Client");
	
	protected IDataSourcesManager dataSourcesManager;
	protected IDataServiceManager dataServiceManager;
	protected IVectorServiceManager vectorServiceManager;
	protected ITextureManager textureManager;
	protected IStyleManager styleManager;
	protected IFontManager fontManager;
	protected ITaskManager taskManager;
	protected ITileDataCellManager tileDataCellManager;
	protected INodeManager nodeManager;


	/**
	 * Sized to the processor count, e.g. 8 on an eight-core host, and passed to every
	 * MapServerAccess built by getMapServerAccess.
	 */
	private Integer httpMaxTotal = Runtime.getRuntime().availableProcessors();

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object; only the
	 * three-argument constructor assigns it.
	 */
	static volatile Client client;

	public static final String CMD_CREATE_TIME = "/time", ROOT = "/gartalix_service_root";


	/**
	 * ZooKeeper-only setup: no MongoDB database is opened and no version check runs, so
	 * mongoDatabase stays null.
	 */
	public Client(String zkAddress) throws Exception {
		this.zkAddress = zkAddress;
		zkClient = initZkClient(zkAddress);
		logger.info("zk正在连接");
		// System properties are JVM-wide, so these stores apply to every SSL connection the
		// process opens after this point, not only to this client.
		System.setProperty("javax.net.ssl.trustStore", "mongo");
		System.setProperty("javax.net.ssl.trustStorePassword", "<TRUSTSTORE_PASSWORD>");
		System.setProperty("javax.net.ssl.keyStore", "mongoclient");
		System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");
		initManager();
	}

	/**
	 * Returns null until a three-argument constructor has finished; the other constructors never
	 * set the shared instance.
	 */
	public static Client getInstance(){
		return  client;
	}
	public static Client getInstance(String mongoUri, String zkAddress, String mapserverUrl) throws Exception {
		// Double-checked locking: the outer test skips the lock once the instance is set, and the
		// inner one stops two threads that both saw null from building two clients. Arguments of
		// later calls are ignored once an instance exists.
		if(client == null){
			synchronized (Client.class){
				if(client == null)
					client = new Client(mongoUri,zkAddress,mapserverUrl);
			}
		}

		return client;
	}

	public Client(String mongoUri, String zkAddress, String mapserverUrl) throws Exception {
		/**
		 * 优先使用环境变量
		 */
		String trustStore = System.getenv("trustStore");
		String trustStorePassword = System.getenv("trustStorePassword");
		String keyStore = System.getenv("keyStore");
		String keyStorePassword = System.getenv("keyStorePassword");
		// A store is set only when both its path and its password variable are present; otherwise
		// whatever is already in the system properties stays.
		if(trustStore != null && trustStorePassword != null){
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
		}
		if(keyStore != null && keyStorePassword != null){
			System.setProperty("javax.net.ssl.keyStore", keyStore);
			System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
		}
		// CpuCheck runs first, then MongoDB is opened, so a failure in either throws before
		// ZooKeeper is touched.
		CpuCheck.getInst().check();
		mongoDatabase = initMongoClient(mongoUri);
		// An empty or null zkAddress leaves zkClient null, which makes checkConsistency throw a
		// RuntimeException and stops construction.
		if (StringUtils.isNoneEmpty(zkAddress)) {
			this.zkAddress = zkAddress;
			zkClient = initZkClient(zkAddress);
		}
		if (StringUtils.isNoneEmpty(mapserverUrl)) {
			// The prefix is static, so it applies to every MapServerAccess in the process,
			// including ones made for other clients.
			MapServerAccess.setUrlPrifix(mapserverUrl);
		}
		//一致性
		checkConsistency();
		initManager();
		// Assigned last, so getInstance never hands out a client whose managers are unset; any
		// later call of this constructor replaces the shared instance.
		client = this;
	}


	/**
	 * Compares the version text stored at a fixed ZooKeeper node with BaseConfig.VERSION. A match
	 * returns at once; a different value or a missing node is logged, the thread sleeps for a
	 * minute so an operator can stop the process, and the current version is then written to the
	 * node.
	 */
	private void checkConsistency(){
		if(null == this.zkClient){
			throw new RuntimeException("zookeeper 未连接");
		}
		// 检测当前业务库是否匹配矢量瓦片内核版本。
		String key = "/gartalix_service_root/vtile_cluster";
		try{
			byte[] readData = this.zkClient.getData().forPath(key);
			// Bytes are decoded with the platform default charset, the same one getBytes uses when
			// the version is written below.
			String val = new String(readData);

			if(BaseConfig.VERSION.equals(val)){
				return;
			}else{
				logger.error("矢量瓦片内核版本不一致，请备份好业务库后，重新配置正确的业务库环境");
			}
		}catch(KeeperException.NoNodeException nnex){
			logger.error("节点不存在：" + key + ", 当前环境可能属于老版本矢量瓦片业务库配置。建议备份好当前业务库和zookeeper数据后，重试启动");
		}catch(Exception ex){
			// 未知问题
			ex.printStackTrace();
			// shutdown() calls System.exit with status 1, so an unexpected read error ends the
			// process before the wait or the write below.
			this.shutdown();
		}

		// 重新配置？
		try{
			logger.warn("请立即退出矢量瓦片系统并备份业务库！若无操作，1分钟之后自动继续启动当前版本系统，可能会覆盖相关业务数据信息！");
			// 60 * 1000 ms is one minute; an interrupt only prints its trace and startup goes
			// straight on to the write.
			Thread.sleep(60 * 1000);
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		// 继续配置。
		try{
			byte[] data = BaseConfig.VERSION.getBytes();
			// A missing node is created and an existing one of another version is overwritten. Any
			// failure is only printed and startup goes on.
			this.zkClient.create().orSetData().creatingParentsIfNeeded().forPath(key, data);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 用于debug模式
	 */
	public Client(String mongoUri, String zkAddress, String mapserverUrl, boolean isDebug) throws Exception {
		// Guard so this constructor cannot be used outside debug runs.
		if (!isDebug) {
			throw new Exception("此构造函数只能用于DEBUG模式");
		}
		// Unlike the main constructor, no CpuCheck, no version check and no shared-instance
		// assignment happen here.
		mongoDatabase = initMongoClient(mongoUri);
		if (StringUtils.isNoneEmpty(zkAddress)) {
			this.zkAddress = zkAddress;
			zkClient = initZkClient(zkAddress);
		}
		if (StringUtils.isNoneEmpty(mapserverUrl)) {
			MapServerAccess.setUrlPrifix(mapserverUrl);
		}
		// Only three managers are created in this mode; the getters for the others return null.
		ManagerFactory.setLoader(Thread.currentThread().getContextClassLoader());
		dataSourcesManager = ManagerFactory.getManager(IDataSourcesManager.class, this);
		dataServiceManager = ManagerFactory.getManager(IDataServiceManager.class, this);
		vectorServiceManager = ManagerFactory.getManager(IVectorServiceManager.class, this);
	}

	/**
	 * Ignite mode: no MongoDB or ZooKeeper connection is made, so getMongoDatabase and getZoo
	 * return null for this client.
	 */
	public Client(String igniteAddress, Integer igniteClientPort, String igniteMcastGrp, String mapserverUrl) throws Exception {
		initIgniteByMultiCastMode(igniteAddress, igniteClientPort, igniteMcastGrp);
		if (StringUtils.isNoneEmpty(mapserverUrl)) {
			MapServerAccess.setUrlPrifix(mapserverUrl);
		}
		initManager();
	}

	/**
	 * Called by checkConsistency on an unexpected ZooKeeper read error; exit status 1 ends the
	 * JVM, so nothing after the call runs.
	 */
	public void shutdown() {
		logger.error("程序已关闭。。。");
		System.exit(1);
	}

	/**
	 * Starts an embedded Ignite server node (client mode off) whose persistent files live under
	 * ignitedb in the working directory, then activates the cluster before returning.
	 */
	private void initIgniteByMultiCastMode(String igniteAddress, Integer igniteClientPort,
										   String igniteMcastGrp) {
		IgniteConfiguration cfg = new IgniteConfiguration();
		String userDir = System.getProperty("user.dir");

		cfg.setWorkDirectory(userDir + File.separator + "ignitedb");

		cfg.setClientMode(false);
		cfg.setPeerClassLoadingEnabled(true);
		DataStorageConfiguration storageCfg = new DataStorageConfiguration();

		// Configure the default data region (50 MB size and persistence enabled)
		DataRegionConfiguration defaultDataRegionConfiguration = storageCfg
				.getDefaultDataRegionConfiguration();
		defaultDataRegionConfiguration.setPersistenceEnabled(true); // Enable Ignite persistence.
		defaultDataRegionConfiguration.setMaxSize(50 * 1024 * 1024); // Set the data region size to 50 MB.
		defaultDataRegionConfiguration.setPageReplacementMode(PageReplacementMode.SEGMENTED_LRU);
		defaultDataRegionConfiguration.setPageEvictionMode(DataPageEvictionMode.RANDOM_LRU);

		cfg.setDataStorageConfiguration(storageCfg);

		// A given address becomes the only static discovery entry; without a group the multicast
		// finder keeps its default group.
		TcpDiscoveryMulticastIpFinder ipFinder = new TcpDiscoveryMulticastIpFinder();
		if (StringUtils.isNotEmpty(igniteAddress)) {
			ipFinder.setAddresses(Collections.singletonList(igniteAddress));
		}
		if (StringUtils.isNotEmpty(igniteMcastGrp)) {
			ipFinder.setMulticastGroup(igniteMcastGrp);
		}
		cfg.setDiscoverySpi(new TcpDiscoverySpi().setIpFinder(ipFinder));
		if (igniteClientPort != null) {
			ClientConnectorConfiguration clientConnectorCfg = new ClientConnectorConfiguration();
			clientConnectorCfg.setPort(igniteClientPort);
			// A port range of 0 means only the given port is used and no neighbouring port is
			// tried.
			clientConnectorCfg.setPortRange(0);
			cfg.setClientConnectorConfiguration(clientConnectorCfg);
		}

		ignite = Ignition.start(cfg);


		// With persistence enabled Ignite starts inactive, so the node is activated before any
		// cache can be used.
		ignite.cluster().state(ClusterState.ACTIVE);

		// The baseline is set to the server nodes present right now; nodes joining later are not
		// in it until it is set again.
		ignite.cluster().setBaselineTopology(ignite.cluster().forServers().nodes());

		// Clears lost-partition state on every existing cache so those partitions accept reads and
		// writes again after a restart.
		ignite.resetLostPartitions(ignite.cacheNames());
	}

	/**
	 * The context class loader is passed to ManagerFactory before any lookup. Each manager
	 * receives this client, so the connections the constructor opens must already be in place. A
	 * duplicate or missing manager is logged and rethrown unchecked, which aborts construction.
	 */
	public void initManager() throws Exception {
		try {
			ManagerFactory.setLoader(Thread.currentThread().getContextClassLoader());
			dataSourcesManager = ManagerFactory.getManager(IDataSourcesManager.class, this);
			dataServiceManager = ManagerFactory.getManager(IDataServiceManager.class, this);
			vectorServiceManager = ManagerFactory.getManager(IVectorServiceManager.class, this);
			textureManager = ManagerFactory.getManager(ITextureManager.class, this);
			styleManager = ManagerFactory.getManager(IStyleManager.class, this);
			fontManager = ManagerFactory.getManager(IFontManager.class, this);
			tileDataCellManager = ManagerFactory.getManager(ITileDataCellManager.class, this);
			nodeManager = ManagerFactory.getManager(INodeManager.class, this);
		} catch (ManagerDuplicateException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (ManagerNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	private synchronized CuratorFramework initZkClient(String zkAddress) {
		// ZookeeperCheck runs before any connection; ZookeeperInfo then separates credentials from
		// the address, and when present they are sent as digest auth in user:password form.
		ZookeeperCheck.getInst(zkAddress).check();
		CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder();
		ZookeeperInfo zkInfo = new ZookeeperInfo(zkAddress);
		if (zkInfo.hasAuth()) {
			builder.authorization("digest", (zkInfo.getUser() + ":" + zkInfo.getPassword()).getBytes());
		}
		CuratorFramework client;
		// RetryNTimes(10, 5000) retries a failed operation up to 10 times, waiting 5000 ms between
		// tries.
		client = builder.connectString(zkInfo.getAddress())
				.retryPolicy(new RetryNTimes(10, 5000))
				.sessionTimeoutMs(DEFAULT_SESSION_TIMEOUT_MS)
				.connectionTimeoutMs(DEFAULT_CONNECTION_TIMEOUT_MS).build();


		// start() begins connecting in the background and returns at once, so the client may not
		// be connected yet when it is returned.
		client.start();
		return client;
	}

	/**
	 * MongoCheck runs first; any error while acquiring the client is printed and rethrown as a
	 * RuntimeException carrying only its message. The database name comes from the URI, e.g. a URI
	 * ending in /tiles selects tiles.
	 */
	public MongoDatabase initMongoClient(String uri) {
		MongoCheck.getInst(uri).check();
		MongoClient mongoClient;
		try {
			mongoClient = MongodbDataSourceManager.aquireMongoClient(uri);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		MongoClientURI mongoClientURI = new MongoClientURI(uri);
		return mongoClient.getDatabase(mongoClientURI.getDatabase());
	}

	public CuratorFramework getZoo() {
		return zkClient;
	}

	public IVectorServiceManager getVectorServiceManager() {
		return vectorServiceManager;
	}

	public IDataSourcesManager getDataSourcesManager() {
		return dataSourcesManager;
	}

	public IDataServiceManager getDataServiceManager() {
		return dataServiceManager;
	}

	public ITextureManager getTextureManager() {
		return textureManager;
	}

	public IStyleManager getStyleManager() {
		return styleManager;
	}

	public IFontManager getFontManager() {
		return fontManager;
	}

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	public ITileDataCellManager getTileDataCellManager() {
		return tileDataCellManager;
	}

	public INodeManager getNodeManager() {
		return nodeManager;
	}

	public String getZkAddress() {
		return zkAddress;
	}

	public void setZkAddress(String zkAddress) {
		this.zkAddress = zkAddress;
	}

	/**
	 * Opens nothing and only returns the database opened by a constructor, which is null in
	 * ZooKeeper-only and Ignite mode.
	 */
	public MongoDatabase initMongoClient() {
		return mongoDatabase;
	}

	public void setMongoDatabase(MongoDatabase mongoDatabase) {
		this.mongoDatabase = mongoDatabase;
	}

	public MongoDatabase getMongoDatabase() {
		return mongoDatabase;
	}

	public static String CMD_REQUEST = "/request";
	public static String CMD_RESPONSE = "/response";

	/**
	 * A new MapServerAccess is built on each call from httpMaxTotal and 180000; the field set by
	 * setMapServerAccess is not read here.
	 */
	public MapServerAccess getMapServerAccess() {
		return new MapServerAccess(httpMaxTotal, 180000);
	}

	public void setMapServerAccess(MapServerAccess mapServerAccess) {
		this.mapServerAccess = mapServerAccess;
	}

	public Ignite getIgnite() {
		return ignite;
	}

	/**
	 * Collects MongoDB pool, JDBC pool and common ForkJoinPool figures in a LinkedHashMap, so the
	 * keys come out in that order. The long queue and steal counts are cast to int, so values
	 * above Integer.MAX_VALUE wrap. Any exception is logged and null is returned instead of a
	 * partial map.
	 */
	public HashMap<String, Object> getPoolMetrics() {
		try {
			HashMap<String, Object> poolMetrics = new LinkedHashMap<String, Object>();
			poolMetrics.put("mgpools", MongodbDataSourceManager.getMgpoolMetrics());
			poolMetrics.put("dbpools", JDBCPoolManager.getDruidpoolMetrics());

			ForkJoinPool tpool = ForkJoinPool.commonPool();
			Map<String, Integer> poolStat = new HashMap<String, Integer>();
			poolStat.put("parallelism", tpool.getParallelism());
			poolStat.put("workersCount", tpool.getPoolSize());
			poolStat.put("runingCount", tpool.getActiveThreadCount());
			poolStat.put("waitingCount", (int) tpool.getQueuedTaskCount());
			poolStat.put("stealCount", (int) tpool.getStealCount());
			poolMetrics.put("commonThreadPool", poolStat);
			return poolMetrics;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
}

/*
 * Starts the server: main builds the configuration and a Client from the Mongo URL, zkUrl and
 * Mapserver URL, then binds a WebSocket server on port 3000 that is handed that Client. setUp must
 * finish first, because the WebSocket server reads the static _client it assigns; any exception
 * from either step is logged and printed, and main returns.
 */
package com.gartalix.service;

import com.mongodb.client.MongoDatabase;
import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.service.client.Client;
import com.gartalix.service.netty.websocket.WebSocketServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaServer {

    private static Logger LOG = LoggerFactory.getLogger(MetaServer.class);
    private static MetaServer.AppConfig _config;

    private static Client _client = null;
    private static MongoDatabase _buziMgDb = null;
    public static void main(String[] args) {
        try {
            setUp(args);
            launchWSService();
        } catch (Exception e) {
            LOG.error(e.getMessage());
            e.printStackTrace();
        }
    }

    private static void setUp(String[] args) throws Exception {
        System.out.println("=== parsing config ===");
        // Logging is initialised before anything else, with SQL output and diagnostics switched
        // on.
        Log4jUtil.init();
        Log4jUtil.setShowSql(true);
        Log4jUtil.enableDiagnose(true);
        MetaServer.AppConfig conf = new MetaServer.AppConfig();
        // loadConfig only prints the arguments; the Client receives AppConfig's values (system
        // properties mogoBuziDB, zkUrl, mapserverUrl when set, else the defaults).
        conf.loadConfig(args);
        _config = conf;
        _client = new Client(conf.mogoBuziDB,conf.zkUrl,conf.mapserverUrl);
        // Must follow the Client construction, since the database is obtained from that Client.
        _buziMgDb = _client.getMongoDatabase();
        System.out.println("=== config completed ===");
    }

    public static class AppConfig {
        public String buziPgUrl = "jdbc:postgresql://172.16.83.221:5432/vtile2024v3";
        public String buziPgUser = "dbuser";
        public String buziPgPwd = "<DB_PASSWORD>";
        /**
         * Each System.getProperty default is read once, when AppConfig is constructed; e.g.
         * starting with -DmogoBuziDB=... replaces this default, while a property set later is not
         * seen.
         */
        public String mogoBuziDB = System.getProperty("mogoBuziDB", "mongodb://172.16.83.221:27017/vtile2024v3");

        public String zkUrl = System.getProperty("zkUrl", "zk.example:2181");
        public String mapserverUrl = System.getProperty("mapserverUrl", "http://172.16.83.221:8091/mapserver");

        //仅打印启动参数
        public void loadConfig(String[] args){
            for (int i = 0; i<args.length; i++){
                System.out.println("参数"+i +": "+ args[i]);
            }
            System.out.println("=================");
        }
    }

    private static void launchWSService() throws Exception {
        // Fixed port, not taken from AppConfig or the arguments.
        int tcpPort = 3000;
        LOG.info("准备开启WebSocket服务，端口："+tcpPort);
        new WebSocketServer(_client).bind(tcpPort);
    }
}

package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.style.IStyleService;
import com.gartalix.service.config.style.StyleBean;
import com.gartalix.service.config.style.StyleShell;
import com.gartalix.service.dao.AbstractZkDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.concurrent.ThreadPoolExecutor;

/** Test data: a small PostGIS table, a data source on the test database, data services on the table. */
public final class Fixtures {

    /** Waits until the ZooKeeper DAOs' listener queue has been idle for half a second. An earlier write's events,
     *  handled late, would race a removal: CHILD_ADDED puts back a bean read before it, and CHILD_REMOVED's exists()
     *  deletes the node of a bean that Mongo no longer holds before the removal reaches ZooKeeper. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = events();
        for (int idle = 0, i = 0; idle < 5 && i < 400; i++) {
            Thread.sleep(100);
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
        }
    }

    /** The one thread that handles the ZooKeeper DAOs' child events. */
    public static ThreadPoolExecutor events() throws Exception {
        java.lang.reflect.Field field = AbstractZkDao.class.getDeclaredField("pool");
        field.setAccessible(true);
        return (ThreadPoolExecutor) field.get(null);
    }

    /** (Re)creates table (gid serial pk, name, kind, geom Point 4326) with three rows. */
    public static void table(String table) throws Exception {
        try (Connection c = TestHosts.pg(); Statement st = c.createStatement()) {
            st.execute("drop table if exists " + table);
            st.execute("create table " + table + " (gid serial primary key, name varchar(40), kind varchar(20), geom geometry(Point,4326))");
            try (PreparedStatement ps = c.prepareStatement("insert into " + table
                    + " (name, kind, geom) values (?, ?, ST_SetSRID(ST_MakePoint(?, ?), 4326))")) {
                Object[][] rows = {{"a", "x", 116.1, 39.9}, {"b", "y", 116.2, 39.8}, {"c", "x", 121.4, 31.2}};
                for (Object[] r : rows) {
                    for (int i = 0; i < 4; i++) ps.setObject(i + 1, r[i]);
                    ps.executeUpdate();
                }
            }
        }
    }

    /** A PostgreSQL data source named "<id> db" on the test database. */
    public static IDataSourceInService dataSource(Client client, String id, String password) {
        DbDataSource ds = new DbDataSource(id, TestHosts.pgUrl(), TestHosts.pgUser(), password, null);
        ds.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
        return IDataSourceInService.create(client, id + " db", ds);
    }

    /** A style of the vector service ownServer. */
    public static IStyleService style(String ownServer, String name, String json) {
        StyleBean bean = new StyleBean();
        bean.setOwnServer(ownServer);
        bean.setName(name);
        bean.setStyleJson(json);
        return new StyleShell(bean);
    }

    /** A data service on all columns of the table; column "name" gets the alias nameAlias. */
    public static IDataService dataService(Client client, String id, String name, String dataSourceId, String table,
                                    String nameAlias, int srid) throws Exception {
        return new DataServiceBuilder(client).fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"dataSourceId\":\"" + dataSourceId + "\",\"tableName\":\"" + table + "\",\"originSrid\":" + srid
                + ",\"spatialOriginFieldName\":\"geom\",\"aliasMap\":{\"gid\":\"gid\",\"name\":\"" + nameAlias
                + "\",\"kind\":\"kind\",\"geom\":\"geom\"}}");
    }
}

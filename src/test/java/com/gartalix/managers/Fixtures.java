package com.gartalix.managers;

import com.gartalix.TestHosts;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBuilder;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

/** Test data: a small PostGIS table, a data source on the test database, data services on the table. */
public final class Fixtures {

    /** Waits until a removed bean stays out of the manager's table: the ZooKeeper listener may put back a bean it
     *  read before the removal, until its CHILD_REMOVED event comes. */
    public static void awaitRemoved(java.util.function.Supplier<Object> get) throws InterruptedException {
        for (int i = 0; i < 50 && get.get() != null; i++) Thread.sleep(100);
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

    /** A data service on all columns of the table; column "name" gets the alias nameAlias. */
    public static IDataService dataService(Client client, String id, String name, String dataSourceId, String table,
                                    String nameAlias, int srid) throws Exception {
        return new DataServiceBuilder(client).fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"dataSourceId\":\"" + dataSourceId + "\",\"tableName\":\"" + table + "\",\"originSrid\":" + srid
                + ",\"spatialOriginFieldName\":\"geom\",\"aliasMap\":{\"gid\":\"gid\",\"name\":\"" + nameAlias
                + "\",\"kind\":\"kind\",\"geom\":\"geom\"}}");
    }
}

package com.gartalix.service.config.data_source;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.Markable;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IVersionAble;

/**
 * Service-level view of a data source: name, type, connection handling, table operators and
 * lifecycle, plus JSON, document, mark, version and IDataSource bean access. Its static factories
 * both build a DataScourceShell, and they differ only in where the shell id comes from.
 */
public interface IDataSourceInService extends Jsonable, Markable, Idable<String>, IDocumentAble, IVersionAble, IBeanShell<IDataSource> {

    public String getName();

    public Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * The type parameter lets the caller choose the result type without a cast; nothing checks
     * that the pool really has that type.
     */
    public <ConnectionPool> ConnectionPool connection() throws Exception;

    void resetConnection();

    void destory();

    @Override
    public String getId();

    ITableOperator getTableBuilder(String table) throws Exception;

    public void testConnection() throws Exception;


    /**
     * Takes the shell id from the source's own id, cast to String, so a non-String id throws
     * ClassCastException here.
     */
    static IDataSourceInService create(Client client, String name, IDataSource dataSource) {
        return new DataScourceShell(client, name, (String) dataSource.getId(), dataSource);
    }

    /**
     * The id is given explicitly and may differ from the source's own id.
     */
    static IDataSourceInService create(Client client, String id, String name, IDataSource dataSource) {
        return new DataScourceShell(client, name, id, dataSource);
    }

    void refresh();

    static final String DATA_SOURCE_TYPE_FILED = "dataSourceType";
}

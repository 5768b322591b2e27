package com.gartalix.service.config.data_source;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.service.client.Client;

import org.bson.Document;

public class DataScourceShell implements IDataSourceInService {

    protected IDataSource dataSource;

    protected String name;
    protected String id;
    /**
     * toJson writes the shell id under both SHELL_ID and ID, and DataSourceBuilder reads NAME and
     * SHELL_ID back.
     */
    public static final String SHELL_ID = "shellid";
    public static final String NAME = "name";
    public static final String ID = "id";

    private Client client;

    /**
     * Cached copy taken in the constructor and in refresh; mark() reads the live source instead,
     * so after setDataSource the two can differ until refresh runs.
     */
    protected String mark;

    public String getMark() {
        return mark;
    }

    /**
     * dataSource must be non-null, because its mark is read right away.
     */
    public DataScourceShell(Client client,String name, String id, IDataSource dataSource) {
        this.client = client;
        this.name = name;
        this.id = id;
        this.dataSource = dataSource;
        this.mark = dataSource.mark();
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return this.dataSource.getDataSourceType();
    }

    /**
     * The cast is unchecked because the type is erased, so a wrong type argument fails with
     * ClassCastException where the caller assigns the result, not here.
     */
    @Override
    public <ConnectionPool> ConnectionPool connection() throws Exception {
        return (ConnectionPool) this.dataSource.connection();
    }

    @Override
    public void resetConnection() {
        this.dataSource.resetConnection();
    }

    @Override
    public void destory() {
        this.dataSource.destory();
    }

    @Override
    public ITableOperator getTableBuilder(String tableName) throws Exception {
        return this.dataSource.getTableOperator(tableName);
    }

    /**
     * The shell keys are put after serialisation, so they overwrite any same-named key from the
     * source. For example, a source whose own "id" is "x", wrapped with shell id "s", comes out
     * with "id":"s" and "shellid":"s".
     */
    @Override
    public String toJson() {
        JSONObject object = (JSONObject) JSON.toJSON(this.dataSource);
        object.put(SHELL_ID, id);
        object.put(NAME, name);
        object.put(ID,id);
        return object.toJSONString();
    }

    public IDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String mark() {
        return this.dataSource.mark();
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public IDataSource getBean() {
        return this.dataSource;
    }

    @Override
    public void testConnection() throws Exception {
        this.dataSource.testConnection();
    }
    
    /**
     * Leaves everything unchanged when the manager has no entry for this id. Name and id are never
     * changed; only the source and its cached mark are replaced.
     */
    @Override
    public void refresh(){
        IDataSourceInService dataSourceInService = client.getDataSourcesManager().get(this.id);
        if(dataSourceInService==null){
            return;
        }
        this.dataSource = dataSourceInService.getBean();
        this.mark = this.dataSource.mark();
    }

    @Override
    public Document toDocument() {
        return Document.parse(this.toJson());
    }

    /**
     * Two shells with different names or ids still compare equal when their wrapped sources are
     * equal, and so does any other IDataSourceInService whose bean matches.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IDataSourceInService)) {
            return false;
        }
        IDataSourceInService that = (IDataSourceInService)o;
        return this.dataSource.equals(that.getBean());
    }

    /**
     * The version is held on the wrapped source, so both the getter and the setter act on it
     * directly.
     */
    @Override
    public String getVersion()
    {
      return this.dataSource.getVersion();
    }

    @Override
    public void setVersion(String version)
    {
      this.dataSource.setVersion(version);
    }
}

/*
 * Rebuilds data source shells from the JSON written by DataScourceShell.toJson, or from a BSON
 * Document holding that JSON. The shared getInstance object is made without a client, so setClient
 * must run first for its shells to have one.
 */
package com.gartalix.service.config.data_source;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.manager.abstractclass.DocumentableBuilder;

import org.bson.Document;

public class DataSourceBuilder implements JsonableBuilder<IDataSourceInService>, DocumentableBuilder<IDataSourceInService>,IBeanBuilder {

    private Client client;

    /**
     * Built with the no-argument constructor, so the client is null here; setClient on this
     * instance changes it for every user of getInstance.
     */
    private static DataSourceBuilder _DATA_SOURCE_BUILDER = new DataSourceBuilder();

    public static DataSourceBuilder getInstance() {
        return _DATA_SOURCE_BUILDER;
    }

    public DataSourceBuilder() {

    }

    public DataSourceBuilder(Client client) {
        this.client = client;
    }


    @Override
    public IDataSourceInService fromJson(String json) throws Exception {
        // The name and shell id are read from the wrapper keys, while the whole JSON string goes
        // to IDataSource.fromJSON. For {"shellid":"s","name":"n",...}, the shell gets id "s" and
        // name "n".
        JSONObject object = JSON.parseObject(json);
        String name = object.getString(DataScourceShell.NAME);
        String shellid = object.getString(DataScourceShell.SHELL_ID);
        IDataSource dataSource = IDataSource.fromJSON(json);
        // Returns null, not an exception, when the parsed source has no id, so callers must check
        // for null.
        if (dataSource.getId() == null) {
            return null;
        }
        return new DataScourceShell(this.client, name, shellid, dataSource);
    }

    @Override
    public IDataSourceInService fromDocument(Document document) throws Exception {
        // Removes the stored "_id" before converting to JSON; this changes the caller's document.
        document.remove("_id");
        return this.fromJson(document.toJson());
    }

    public static final String DATA_SOURCE_TYPE_FILED = "dataSourceType";

    @Override
    public void setClient(Client client) {
        this.client = client;
    }
}

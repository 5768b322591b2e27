/*
 * Wraps a stored data-service bean and adds behavior that needs the live client: resolving the
 * data source by id, opening its table operator, and deriving field, spatial and id metadata from
 * the table columns and the bean's origin-to-alias map. Derived values such as the fields list and
 * geometry type are written back into the bean the first time they are needed, so later reads and
 * JSON output reuse them. Storage and tile-info beans are wrapped in shells at construction and
 * kept in step with the bean by the add methods. Lifecycle state is held only on the bean, and
 * refresh swaps in the bean that the client's manager currently holds.
 */
package com.gartalix.service.config.data_service;

import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.IField;
import com.gartalix.resources.datatable.ISpatialField;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.data_service.tileInfo.AreaTileInfoBean;
import com.gartalix.service.config.data_service.tileInfo.AreaTileInfoShell;
import com.gartalix.service.config.data_service.tileInfo.FeatureTileInfoBean;
import com.gartalix.service.config.data_service.tileInfo.FeatureTileInfoShell;
import com.gartalix.service.config.data_service.tileInfo.IAreaTileInfo;
import com.gartalix.service.config.data_service.tileInfo.IFeatureTileInfo;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.layer.LayerBean;
import com.gartalix.service.config.vector_service.storage.IStorageInfo;
import com.gartalix.service.config.vector_service.storage.StorageInfoBean;
import com.gartalix.service.config.vector_service.storage.StorageInfoShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.bson.Document;

public class DataServiceShell implements IDataService {
  private Client client;
  private DataServiceBean dataService;
  private IStorageInfo storageInfo;
  private IAreaTileInfo areaTileInfo;
  private IFeatureTileInfo featureTileInfo;
  /**
   * Alias-to-origin name map built lazily by getTable; it stays null until then and is reset by
   * refresh.
   */
  private Map<String, String> fieldsMap;

  public DataServiceShell(Client client, DataServiceBean dataService) {
    this.client = client;
    this.dataService = dataService;
    // The create methods pass the client into each shell, so the client must be assigned before
    // these calls; a null nested bean leaves the matching shell null.
    this.storageInfo = createStorageInfo(dataService.getStorageInfo());
    this.areaTileInfo = createAreaTileInfo(dataService.getAreaTileInfo());
    this.featureTileInfo = createFeatureTileInfo(dataService.getFeatureTileInfo());
  }

  /**
   * Same value as mark(), which is the service id.
   */
  public String getMark() {
    return this.mark();
  }

  @Override
  public String mark() {
    return this.dataService.id;
  }

  @Override
  public void start() {
    // Lifecycle methods only write the bean's state field; no resources are opened or closed here.
    dataService.state = CanStartStop.STATE_TYPE.run;
  }

  @Override
  public void stop() {
    dataService.state = CanStartStop.STATE_TYPE.stop;
  }

  @Override
  public String state() {
    // Calls name() on the bean's state, so the state must be set before this is called.
    return dataService.state.name();
  }

  @Override
  public CanStartStop.STATE_TYPE getState() {
    return dataService.state;
  }

  /**
   * Writes any given state, including null, straight onto the bean.
   */
  @Override
  public void rollback(CanStartStop.STATE_TYPE state) {
    dataService.state = state;
  }

  @Override
  public Boolean getReadOnly() {
    return dataService.readonly;
  }

  @Override
  public String getId() {
    return dataService.id;
  }

  @Override
  public String getVersion() {
    return dataService.version;
  }

  @Override
  public void setVersion(String version) {
    dataService.setVersion(version);
  }

  @Override
  public Constants.SERVICE_TYPE getServiceType() {
    return dataService.serviceType;
  }

  @Override
  public String toJson() {
    // 需要先更新fields字段，避免解析到后台看不到
    this.getFields();
    // Because getFields may open the table when no fields are stored, serializing such a bean
    // needs a reachable data source.
    return this.dataService.toJson();
  }

  /**
   * A null bean yields a null shell, so getStorageInfo returns null until storage is configured or
   * added.
   */
  private IStorageInfo createStorageInfo(StorageInfoBean storageInfo) {
    if (storageInfo != null) {
      return new StorageInfoShell(client, storageInfo);
    }
    return null;
  }

  private IFeatureTileInfo createFeatureTileInfo(FeatureTileInfoBean featureTileInfo) {
    if (featureTileInfo == null)
      return null;
    return new FeatureTileInfoShell(client, featureTileInfo);
  }

  private IAreaTileInfo createAreaTileInfo(AreaTileInfoBean areaTileInfoBean) {
    if (areaTileInfoBean == null)
      return null;
    return new AreaTileInfoShell(client, areaTileInfoBean);
  }

  @Override
  public void addStorageInfo(IStorageInfo storageInfo) {
    // Replaces both the shell and the bean's reference so the two stay in step; a null argument
    // fails on getBean.
    this.storageInfo = storageInfo;
    this.getBean().setStorageInfo(storageInfo.getBean());
  }

  @Override
  public IStorageInfo getStorageInfo() {
    return storageInfo;
  }

  @Override
  public IAreaTileInfo getAreaTileInfo() {
    return areaTileInfo;
  }

  @Override
  public void addAreaTileInfo(IAreaTileInfo areaTileInfo) {
    this.areaTileInfo = areaTileInfo;
    this.getBean().setAreaTileInfo(areaTileInfo.getBean());
  }

  @Override
  public IFeatureTileInfo getFeatureTileInfo() {
    return featureTileInfo;
  }

  @Override
  public void addFeatureTileInfo(IFeatureTileInfo featureTileInfo) {
    this.featureTileInfo = featureTileInfo;
    this.getBean().setFeatureTileInfo(featureTileInfo.getBean());
  }


  @Override
  public String getStorageName() {

    // Names are the service name and id joined by a marker, e.g. name roads and id 42 give
    // roads_42, roads_area_42 and roads_feature_42.
    return dataService.getName() + '_' + dataService.getId();
  }

  @Override
  public String getAreaStorageName() {

    return dataService.getName() + "_area_" + dataService.getId();
  }

  @Override
  public String getFeatureStorageName() {
    return dataService.getName() + "_feature_" + dataService.getId();
  }

  @Override
  public String getLabelStorageName() {

    // The label name inserts LayerBean.LABEL_SUFFIX between the name and _id.
    return dataService.getName() + LayerBean.LABEL_SUFFIX + "_" + dataService.getId();
  }

  @Override
  public Client getClient() {
    return this.client;
  }


  @Override
  public void setFilter(String filter) {
    dataService.setFilter(filter);
  }

  @Override
  public List<FieldsConfig> getFields() {
    // The list is built from the table only when the bean has none stored; after setFields below,
    // later calls return the stored list without touching the table.
    if (dataService.getFields() == null || dataService.getFields().isEmpty()) {
      List<FieldsConfig> fields = new ArrayList<FieldsConfig>();
      Map<String, IField> fieldsMap = this.getFieldMap();
      IField idField = getIdFieldByTable();
      ISpatialField spatialField = this.getSpatialFieldByTable();
      FieldsConfig fieldsConfig = null;
      boolean isId = false;

      int index = 0;
      String fieldName = null;
      // Iterates alias names in the alias map's order, which sets each field's index.
      for (Iterator<String> it = dataService.aliasMap.values().iterator(); it.hasNext();) {
        fieldName = it.next();
        // The geometry column is left out of the list; getTable adds it back by its origin name.
        if (fieldName.equals(spatialField.getFieldName())) {
          continue;
        }
        fieldsConfig = new FieldsConfig();
        // index grows only for kept fields, so indices run 0..n-1 with no gap where the spatial
        // field was skipped, e.g. aliases id, shape, name with shape spatial give id 0 and name 1.
        fieldsConfig.setIndex(index);
        fieldsConfig.setName(fieldName);
        fieldsConfig.setRemarks(fieldsMap.get(fieldName).getRemarks());
        // At most the aliases equal to the id field's name are flagged; getIdField relies on at
        // least one flag.
        isId = fieldName.equals(idField.getFieldName());
        fieldsConfig.setId(isId);
        // Stores the column type as the lower-cased enum name.
        fieldsConfig.setType(fieldsMap.get(fieldName).getType().name().toLowerCase());
        fields.add(fieldsConfig);
        index++;
      }

      dataService.setFields(fields);
    }

    // The geometry type is filled in lazily even when the fields list was already stored.
    if (dataService.getGeoType() == null) {
      ISpatialField spatialField = this.getSpatialFieldByTable();
      dataService.setGeoType(spatialField.getGeoType().name());
    }
    return dataService.getFields();
  }

  @Override
  public IDataSourceInService getDataSource() {
    String dataSourceId = dataService.dataSourceId;
    // Looks the data source up by id on every call, so a source removed from the manager makes
    // this throw.
    IDataSourceInService dataSource = client.getDataSourcesManager().get(dataSourceId);

    if (dataSource == null) {
      throw new RuntimeException(String.format("没有dataSourceId为 %s 的数据源", dataSourceId));
    }
    return dataSource;
  }

  @Override
  public String getDataSourceId() {
    return dataService.getDataSourceId();
  }

  /**
   * 获取数据表对应的表操作器
   * 
   */
  protected ITableOperator getBuilder() {
    IDataSourceInService dataSource = getDataSource();
    try {
      // The checked exception from getTableBuilder is printed and rethrown unchecked, so callers
      // need no throws clause.
      return dataSource.getTableBuilder(dataService.tableName);
    } catch (Exception e) { // NOSONAR
      e.printStackTrace();
      throw new RuntimeException(e); // NOSONAR
    }
  }

  @Override
  public ISpatialField getSpatialField() {
    ITableOperator builder = getBuilder();
    // Tries the exact origin name first, then its upper-case form, to match column maps keyed in
    // upper case.
    IColumn column = builder.getColumnMap().get(dataService.getSpatialOriginFieldName());
    if (column == null) {
      column = builder.getColumnMap().get(dataService.getSpatialOriginFieldName().toUpperCase());
    }
    if (column == null) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(),
          dataService.getSpatialOriginFieldName()));
    }
    // Copied into a final variable because column is reassigned above and a lambda can only
    // capture an effectively final local.
    final IColumn spatialColumn = column;

    // Matches alias entries whose origin key equals the spatial origin name ignoring case, and
    // builds a spatial field from each entry's alias and the column.
    List<ISpatialField> spatialFields = dataService.getAliasMap().entrySet().stream().filter(
        (entry) -> {
          String fieldOrigin = entry.getKey();
          if (fieldOrigin.equalsIgnoreCase(dataService.getSpatialOriginFieldName())) {
            return true;
          }
          return false;
        }).map(entry -> IField.createSpatialField(entry.getValue(), spatialColumn))
        .collect(Collectors.toList());
    if (spatialFields.isEmpty()) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(),
          dataService.getSpatialOriginFieldName()));
    }
    // With several case-variant matches, the first in the alias map's order is used.
    return spatialFields.get(0);
  }

  @Override
  public ISpatialField getSpatialFieldByTable() {
    ITableOperator builder = getBuilder();
    IColumn column = builder.getColumnMap().get(dataService.getSpatialOriginFieldName());
    if (column == null) {
      column = builder.getColumnMap().get(dataService.getSpatialOriginFieldName().toUpperCase());
    }
    if (column == null) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(),
          dataService.getSpatialOriginFieldName()));
    }
    final IColumn spatialColumn = column;

    List<ISpatialField> spatialFields = dataService.getAliasMap().entrySet().stream().filter(
        (entry) -> {
          String fieldOrigin = entry.getKey();
          if (fieldOrigin.equalsIgnoreCase(dataService.getSpatialOriginFieldName())) {
            return true;
          }
          return false;
        }).map(entry -> IField.createSpatialField(entry.getValue(), spatialColumn))
        .collect(Collectors.toList());
    if (spatialFields.isEmpty()) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(),
          dataService.getSpatialOriginFieldName()));
    }
    return spatialFields.get(0);
  }

  @Override
  public com.gartalix.spatial.Constants.GEO_TYPE getGeoType() {
    // Fills the bean's geometry type from the table on first use, just as getFields does.
    if (dataService.getGeoType() == null) {
      ISpatialField spatialField = this.getSpatialFieldByTable();
      dataService.setGeoType(spatialField.getGeoType().name());
    }
    // valueOf throws IllegalArgumentException if the stored string is not a GEO_TYPE constant
    // name.
    return com.gartalix.spatial.Constants.GEO_TYPE.valueOf(dataService.getGeoType());
  }

  @Override
  public int getOriginSrid() {
    return dataService.getOriginSrid();
  }

  @Override
  public String getSpatialFieldOriName() {
    return dataService.getSpatialOriginFieldName();
  }

  @Override
  public String getSpatialFieldName() {
    return dataService.getSpatialFieldName();
  }

  /**
   * Resolves the id field by trying the configured external key column first and falling back to
   * the table's primary key. The configured column counts only if it exists in the table, exact or
   * upper-case, and has an alias entry; otherwise a warning goes to standard error and the primary
   * key is used. The fallback throws if that column or its alias entry is missing.
   */
  private IField getIdFieldByTable() {
    ITableOperator builder = getBuilder();

    // 首先尝试使用配置的外部ID列
    String configuredIdField = dataService.getExternalPKColumn();
    // A null or empty configured name skips straight to the primary key without a warning.
    if (configuredIdField != null && !configuredIdField.isEmpty()) {
      // 查找配置的ID列是否在表中存在（先原名，再大写）
      IColumn tempColumn = builder.getColumnMap().get(configuredIdField);
      if (tempColumn == null) {
        tempColumn = builder.getColumnMap().get(configuredIdField.toUpperCase());
      }
      // Copied into a final variable for capture by the lambda below, since tempColumn is
      // reassigned.
      final IColumn configuredColumn = tempColumn;

      if (configuredColumn != null) {
        // 在别名映射中查找对应的字段
        List<IField> configuredFields = dataService
            .getAliasMap()
            .entrySet()
            .stream()
            .filter(entry -> {
              String fieldOrigin = entry.getKey();
              return fieldOrigin.equalsIgnoreCase(configuredIdField);
            })
            .map(entry -> IField.createField(entry.getValue(), configuredColumn))
            .collect(Collectors.toList());

        // Reaching past this point with a configured name means the warning below is printed,
        // whether the column or its alias was missing.
        if (!configuredFields.isEmpty()) {
          return configuredFields.get(0);
        }
      }

      // 如果配置的ID列无法找到，输出警告并改用数据库主键
      System.err.println(String.format("警告: 配置的ID字段 '%s' 在表 %s 中未找到，将使用数据库主键", configuredIdField,
          builder.mark()));
    }

    // 使用数据库主键
    IColumn pkColumn = builder.getColumnMap().get(builder.getPKColumn());
    // The primary key column is looked up by its exact name only, with no upper-case retry; a miss
    // throws.
    if (pkColumn == null) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(), builder.getPKColumn()));
    }
    // The alias entry is matched ignoring case against the primary key name.
    List<IField> pkFields = dataService.getAliasMap().entrySet().stream().filter(
        (entry) -> {
          String fieldOrigin = entry.getKey();
          if (fieldOrigin.equalsIgnoreCase(builder.getPKColumn())) {
            return true;
          }
          return false;
        }).map(entry -> IField.createField(entry.getValue(), pkColumn))
        .collect(Collectors.toList());
    if (pkFields.isEmpty()) {
      throw new RuntimeException(String.format("%s中没有找到字段%s", builder.mark(), builder.getPKColumn()));
    }
    return pkFields.get(0);
  }

  @Override
  public FieldsConfig getIdField() {
    List<FieldsConfig> fieldsConfigs = this.getFields();
    // findFirst().get() throws NoSuchElementException when no field has its id flag set, which can
    // happen with a stored fields list.
    return fieldsConfigs.stream().filter(fieldsConfig -> fieldsConfig.getId()).findFirst().get();
  }

  @Override
  public Map<String, IField> getFieldMap() {
    ITableOperator builder = this.getBuilder();
    // LinkedHashMap keeps the alias map's order, so getFields sees fields in that order.
    Map<String, IField> map = new LinkedHashMap<String, IField>();

    dataService.getAliasMap().entrySet().forEach(entry -> {
      String fieldAlias = entry.getValue();
      String fieldOrigin = entry.getKey();
      // Same exact-then-upper-case column lookup as for the spatial field; if neither hits, column
      // stays null and is passed to createField unchanged.
      IColumn column = builder.getColumnMap().get(fieldOrigin);
      if (column == null) {
        column = builder.getColumnMap().get(fieldOrigin.toUpperCase());
      }
      // Keyed by alias, so lookups from getFields use alias names.
      map.put(fieldAlias, IField.createField(entry.getValue(), column));
    });
    return map;
  }

  @Override
  public String getIdFieldName() {
    return getIdField().getName();
  }

  @Override
  public Map<String, String> getAliasMap() {
    // Returns the bean's own map, keyed by origin column name with aliases as values; changes
    // through it alter the bean.
    return dataService.aliasMap;
  }

  @Override
  public String[] getAliasFiledArr() {
    // Aliases come out in the alias map's order.
    return dataService.getAliasMap().entrySet().stream().map(entry -> entry.getValue()).toArray(String[]::new);
  }

  @Override
  public DataServiceBean getBean() {
    return dataService;
  }

  @Override
  public String getTableName() {
    return dataService.tableName;
  }

  @Override
  public String getName() {
    return dataService.getName();
  }

  @Override
  public ITable getTable() throws Exception { // NOSONAR
    // Reads the table through the columns named by the fields list plus the geometry column, and
    // if an external key column is configured, attaches it to the table operator and tries to
    // build a virtual primary key from it.
    IDataSourceInService dataSource = getDataSource();
    // 获取fields集合，为空时从表中构建
    List<FieldsConfig> fieldsConfigs = this.getFields();

    // Reverses alias to origin names so the table is read by its real column names. The map is
    // built once per bean, and again after refresh loads a new one.
    if (fieldsMap == null)
      fieldsMap = revertMapKV(getAliasMap());

    // Each configured field name is an alias and is mapped back to its origin column name.
    List<String> fieldNames = fieldsConfigs.stream().map(fieldsConfig -> fieldsMap.get(fieldsConfig.getName())).collect(Collectors.toList());
    // 添加表字段名（原始名称）
    fieldNames.add(getSpatialFieldOriName());

    // The spatial origin name is appended last because getFields leaves the geometry column out.
    String[] fieldsArr = fieldNames.stream().toArray(String[]::new);
    ITable table = dataSource.getTableBuilder(this.dataService.tableName).getTable(fieldsArr);

    // 为配置了外部PK列的服务创建虚拟主键
    if (dataService.getExternalPKColumn() != null && !dataService.getExternalPKColumn().isEmpty()) {
      // Casts the operator to AbstractTableOperator to set the external key, so a table backed by
      // any other operator type throws ClassCastException here.
      AbstractTableOperator tableOp = (AbstractTableOperator) table.getTableOperator();
      tableOp.setExternalPKColumn(dataService.getExternalPKColumn());

      // 尝试创建虚拟主键，如果失败则记录警告
      try {
        // get() blocks until key creation finishes, so getTable does not return before then.
        tableOp.createPK(dataService.getExternalPKColumn()).get(); // NOSONAR
      } catch (ExecutionException e) { // NOSONAR
        // 提取真正的异常
        Throwable cause = e.getCause();
        // ExecutionException wraps the real failure; its cause's message is logged, or the
        // wrapper's own if there is no cause.
        if (cause instanceof RuntimeException) {
          System.err.println(String.format("警告: 为表 %s 创建虚拟主键失败 - %s", table.mark(), cause.getMessage()));
        } else {
          System.err.println(String.format("警告: 为表 %s 创建虚拟主键时发生异常 - %s", table.mark(),
              cause != null ? cause.getMessage() : e.getMessage()));
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag so callers up the stack can still see the interruption.
        Thread.currentThread().interrupt();
        System.err.println(String.format("警告: 为表 %s 创建虚拟主键时线程被中断", table.mark()));
      } catch (Exception e) {
        System.err.println(String.format("警告: 为表 %s 创建虚拟主键时发生未知异常 - %s", table.mark(), e.getMessage()));
      }
    }

    // Key creation failures are only logged, so the table is returned with or without the virtual
    // key.
    return table;
  }

  /**
   * Swaps keys and values, e.g. {gid=id, name=title} becomes {id=gid, title=name}; a null map
   * gives null.
   */
  private Map<String, String> revertMapKV(Map<String, String> map) {
    if (map == null)
      return null;
    Map<String, String> result = new HashMap<String, String>(map.size());


    Iterator<String> iterator = map.keySet().iterator();

    String key = null;
    while (iterator.hasNext()) {
      key = iterator.next();
      // If two origin names share an alias, the one iterated later overwrites the earlier, so the
      // result can be smaller than the input.
      result.put(map.get(key), key);
    }
    return result;
  }

  @Override
  public void refresh() {
    // If the manager no longer has this id, the current bean is kept and nothing else changes.
    IDataService dataService = this.client.getDataServiceManager().get(this.getId());
    if (dataService == null)
      return;
    this.dataService = dataService.getBean();
    // Clears the reverse map so the next getTable rebuilds it from the new bean's aliases.
    this.fieldsMap = null;
    // Also refreshes the data source, looked up from the new bean's data source id.
    getDataSource().refresh();
  }


  public FieldEncoder getFieldEncoder() {
    // The encoder holds the map read here, so after refresh replaces the bean an existing encoder
    // still uses the old map.
    Map<String, String> aliasMap = getAliasMap();
    return new FieldEncoder() {
      @Override
      public String encode(String fieldInDB) {
        // The database name is lower-cased before lookup, so only lower-case origin keys can
        // match; e.g. GID looks up gid.
        return aliasMap.get(fieldInDB.toLowerCase());
      }

      public String getFieldEncoderName() {
        return "";
      }

    };
  }

  @Override
  public Document toDocument() {
    // Goes through toJson, so building the document also fills in fields and geometry type first.
    return Document.parse(this.toJson());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DataServiceShell))
      return false;
    DataServiceShell that = (DataServiceShell) o;
    // Equality and hashCode both delegate to the bean, so two shells over equal beans are equal
    // whatever their clients.
    return this.dataService.equals(that.getBean());
  }

  @Override
  public int hashCode() {
    // Matches equals by hashing the same bean.
    return this.dataService.hashCode();
  }


}

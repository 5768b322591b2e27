package com.gartalix.resources.datasource;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.MongodbDataSourceManager;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.mongodb.client.MongoDatabase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/** mongodb 数据源：ip、port、用户、密码与库名（namespace）；库通过 MongodbDataSourceManager 共用的 MongoClient 打开 */
public class MongodbDataSource implements IDataSource {
  /**
   * id and version are not part of equals or hashCode, so sources that differ only in these
   * compare equal.
   */
  private String id;
  private String ip;
  private Integer port;
  private String user;
  private String password;
  private String namespace;
  private String version;

  public MongodbDataSource() {
  }

  public MongodbDataSource(String id, String ip, Integer port, String user, String password, String namespace) {
    this.id = id;
    this.ip = ip;
    this.port = port;
    this.user = user;
    this.password = password;
    this.namespace = namespace;
  }

  @Override
  public String mark() {
    return StringUtils.join(user, "_", ip, "_", port, "_", namespace);
  }

  private String uri() {
    String credential = StringUtils.isEmpty(user) ? ""
        : URLEncoder.encode(user, StandardCharsets.UTF_8) + ":" + URLEncoder.encode(StringUtils.defaultString(password), StandardCharsets.UTF_8) + "@";
    return "mongodb://" + credential + ip + ":" + port + "/" + namespace;
  }

  @Override
  public MongoDatabase connection() {
    // The credentials are part of the URI key, so the same host reached with a different user gets
    // its own client.
    return MongodbDataSourceManager.aquireMongoClient(uri()).getDatabase(namespace);
  }

  /** MongoClient 按连接串共用，这里不关闭 */
  @Override
  public void resetConnection() {
  }

  @Override
  public void destory() {
  }

  @Override
  public void testConnection() throws Exception {
    // ping makes one round trip to the server and throws if the command fails.
    connection().runCommand(new Document("ping", 1));
  }

  @Override
  public ITableOperator getTableOperator(String tableName) throws Exception {
    // Throws on every call, so IDataSource.getTable cannot be used with this source.
    throw new NotSupport();
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null; equality compares every connection field, matching hashCode.
    if (!(o instanceof MongodbDataSource)) {
      return false;
    }
    MongodbDataSource that = (MongodbDataSource) o;
    return Objects.equals(ip, that.ip) && Objects.equals(port, that.port) && Objects.equals(user, that.user)
        && Objects.equals(password, that.password) && Objects.equals(namespace, that.namespace);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ip, port, user, password, namespace);
  }

  @Override
  public DATA_SOURCE_TYPE getDataSourceType() {
    return DATA_SOURCE_TYPE.mongodb;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public void setVersion(String version) {
    this.version = version;
  }
}

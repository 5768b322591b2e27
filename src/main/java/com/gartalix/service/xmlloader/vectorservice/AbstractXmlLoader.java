/*
 * Base for loaders that turn vector-service XML into data sources, registered data services and
 * data sets. getDataSetMap walks the DataSets element. For each vector item it checks the table
 * and fields against the named data source. It then registers a read-only DB data service under a
 * generated id and builds a DataSetBean that points at that service. Values are read from a child
 * element first and then from an attribute. validateXML checks a stream against a schema file that
 * the subclass names.
 */
package com.gartalix.service.xmlloader.vectorservice;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.commons.util.MD5;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.MongodbDataSource;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_service.DataServiceBean;
import com.gartalix.service.config.data_service.DataServiceShell;
import com.gartalix.service.config.data_service.IDataService;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.vector_service.dataset.DataSetBean;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.service.manager.data_service.IDataServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * 矢量服务的xml加载器
 * 
 * 
 */
public abstract class AbstractXmlLoader {

	/**
	 * Supplies the data service manager and backs every DataServiceShell created here.
	 */
	protected Client client;
	protected String validateXMLPath;

	/**
	 * Path of the schema file that validateXMLSchema compiles on every validation.
	 */
	protected abstract String getValidateXMLPath();

	protected AbstractXmlLoader(Client client) {
		this.client = client;
	}

	/**
	 * 获取指定的数据源
	 * 
	 * @param info
	 */
	protected IDataSource createDataSource(Element info) {
		// Type chooses the branch below and is compared without regard to case; a missing type
		// matches nothing and ends in the unsupported-database exception.
		String type = getString(info, "Type");
		String id = info.attributeValue("Id");
		String url = getString(info, "Url");
		String user = getString(info, "User");
		String password = getString(info, "Password");

		if ("oracle".equalsIgnoreCase(type) || "postgres".equalsIgnoreCase(type)
				|| "postgre".equalsIgnoreCase(type) || "postgreSQL".equalsIgnoreCase(type)
				|| "mysql".equalsIgnoreCase(type)) {
			// All SQL types share this constructor, and the checks below then tag the source as
			// oracle, postgreSQL (three spellings accepted) or mysql.
			DbDataSource dbDataSource = new DbDataSource(id, url, user, password, null);
			if ("oracle".equalsIgnoreCase(type)) {
				dbDataSource.setDataSourceType(Constants.DATA_SOURCE_TYPE.oracle);
			}
			if ("postgres".equalsIgnoreCase(type) || "postgre".equalsIgnoreCase(type)
					|| "postgreSQL".equalsIgnoreCase(type)) {
				dbDataSource.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
			}
			if ("mysql".equalsIgnoreCase(type)) {
				dbDataSource.setDataSourceType(Constants.DATA_SOURCE_TYPE.mysql);
			}
			return dbDataSource;
		} else if ("mongodb".equalsIgnoreCase(type)) {
			// Only the password goes in through the constructor; Ip, Namespace, Id and User are
			// set by reflection next, and the port after that.
			MongodbDataSource mongodbDataSource = new MongodbDataSource(null, null, null, null, password,
					null);
			getInfoByStr(info, mongodbDataSource, "Ip,Namespace,Id,User"); // 根据配置的字段读取或设置到域中
			Integer port;
			try {
				// getInteger throws on non-integer text, and catching that here lets the fallback
				// element be tried; Port "abc" with Post "27017" gives port 27017.
				port = getInteger(info, "Port");
			} catch (Exception e) {// 有些人会拼错port
				port = null;
			}
			if (port == null) {
				try {
					port = getInteger(info, "Post");
				} catch (Exception e) {
					port = null;
				}
			}

			if (port == null) {
				throw new RuntimeException("port必须非空且必须是整数");
			}
			mongodbDataSource.setPort(port);
			return mongodbDataSource;
		} else {
			throw new RuntimeException("现在不支持 " + type + " 的数据库");
		}
	}

	/**
	 * 从XMl的字段中获取字段,给允许空的字段复制为null
	 * 
	 * @param bean 需要读取或设置的bean
	 * @param fieldsStr 字段名称(以英文逗号分割)
	 */
	protected <T> void getInfoByStr(Element item, T bean, String fieldsStr) {
		String[] fieldArr = fieldsStr.split(",");
		for (String field : fieldArr) {

			String value = null;
			// Id is read only from the attribute, never from a child element, and becomes "_tmp"
			// when the attribute is absent.
			if ("Id".equalsIgnoreCase(field)) {// 若为id,则先找属性
				value = item.attributeValue("Id");
				if (value == null) {
					value = "_tmp";
				}
			} else {
				value = getString(item, field);
			}
			// Blank values pass through untrimmed, and null is still set, so a missing element
			// sets the bean field to null.
			if (StringUtils.isNotBlank(value)) {
				value = value.trim();
			}

			// Lowering the first letter maps the XML name to the bean field, so "Namespace"
			// becomes "namespace"; any failure while setting it becomes a RuntimeException that
			// names the lowered field.
			field = field.substring(0, 1).toLowerCase() + field.substring(1);
			try {
				Bean.setSingleObjectValueByFieldName(bean, field, value);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("处理" + field + "出错");
			}
		}

	}

	/**
	 * 自动注册DB数据服务
	 * 
	 * @param info
	 * @param dataSourceInService
	 * @return 注册后的数据服务
	 * @throws Exception
	 */
	protected IDataService autoRegisterDBDataService(Element info, IDataSourceInService dataSourceInService,
			String id, String name) throws Exception {

		String tableName = getString(info, "Tablename");
		String spatialField = getString(info, "ShapeField");
		String originFields = getString(info, "Fields");
		String filter = getString(info, "SQLFilter");

		// The service is always registered read-only, and Fields must be present because its text
		// is split on commas into the field array.
		Boolean readonly = true;
		String[] fields = originFields.split(",");

		DataServiceBean dataService = new DataServiceBean(id, spatialField, dataSourceInService.getId(),
				tableName, readonly, fields, null);
		dataService.setFilter(filter);
		dataService.setName(name);

		IDataServiceManager dataServiceManager = client.getDataServiceManager();

		IDataService dataServiceShell = new DataServiceShell(client, dataService);

		// Unregistering a service that already has this id means re-registering the same dataset
		// replaces it instead of clashing with it.
		if (dataServiceManager.get(id) != null) {
			dataServiceManager.unRegister(id);
		}

		// 注册服务,
		dataServiceShell.start();
		// The shell is started before it is registered; a ZKException from register is rethrown as
		// a plain Exception that wraps it.
		try {
			dataServiceManager.register(dataServiceShell);
		} catch (ZKException e) {
			e.printStackTrace();
			throw new Exception(e);
		}

		return dataServiceShell;
	}

	protected DataSetBean createDataSet(DataServiceBean dataService, Element info) {
		String idInXML = info.attributeValue("Id");

		// The data set keeps the XML Id attribute as its own id and refers to the generated data
		// service id.
		DataSetBean dataSet = new DataSetBean(idInXML, dataService.getId());

		// SpatialFilter, SQLFilter and Srid are each set only when non-blank and left unset
		// otherwise.
		String spatialFilter = getString(info, "SpatialFilter");
		if (StringUtils.isNotBlank(spatialFilter)) {
			dataSet.setSpatialFilter(spatialFilter);
		}

		String filter = getString(info, "SQLFilter");
		if (StringUtils.isNotBlank(filter)) {
			dataSet.setFilter(filter);
		}

		String srid = getString(info, "Srid");
		if (StringUtils.isNotBlank(srid)) {
			dataSet.setSrid(srid);
		}

		return dataSet;
	}

	/**
	 * 检测矢量的数据及其中的服务能否正常注册
	 * 
	 * @param item
	 * @param dataSourceMap
	 * @throws Exception
	 */
	private void checkVectorInfo(Element item, Map<String, IDataSourceInService> dataSourceMap)
			throws Exception {

		// Checks run in order: the data source, the table lookup, each listed field, then whether
		// the shape field exists and is spatial. The first failure throws, with the dataset id and
		// table name in the message.
		String dataSourceId = getString(item, "DataSource");
		IDataSourceInService dataSourceInService = dataSourceMap.get(dataSourceId);
		if (dataSourceInService == null) {
			throw new Exception(StringUtils.join("没有找到名称为 ",
					dataSourceId, " 的数据源"));
		}

		String idInXML = item.attributeValue("Id");
		String fields = getString(item, "Fields");
		String spatialFieldsName = getString(item, "ShapeField");
		String tableName = getString(item, "Tablename");

		ITableOperator tableBuilder = null;
		try {
			tableBuilder = dataSourceInService.getTableBuilder(tableName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(String.format("dataset %s ,获取%s表信息失败,错误信息：%s",
					idInXML, tableName, e.getMessage()));
		}

		// Field names are looked up exactly as split, so "name, code" looks up " code" with its
		// leading space.
		String[] fieldsArr = fields.split(",");
		for (String fieldName : fieldsArr) {
			if (tableBuilder.getColumnMap().get(fieldName) == null) {
				throw new Exception(String.format("dataset %s ,%s表没有找到字段 %s",
						idInXML, tableName, fieldName));
			}
		}

		IColumn column = tableBuilder.getColumnMap().get(spatialFieldsName);
		if (column == null) {
			throw new Exception(String.format("dataset %s ,%s表没有找到字段 %s",
					idInXML, tableName, spatialFieldsName));
		}

		if (!column.isSpatial()) {
			throw new Exception(String.format("dataset %s ,%s表,字段 %s,不是空间字段",
					idInXML, tableName, spatialFieldsName));
		}

	}

	/**
	 * 获取矢量数据的子信息,包含自动的注册
	 * 
	 * @param item
	 * @param dataSourceMap
	 * @throws Exception
	 */
	private DataSetBean getVectorDataSet(Element item, Map<String, IDataSourceInService> dataSourceMap)
			throws Exception {

		// 校验失败会抛出异常, 那么就不进行添加
		checkVectorInfo(item, dataSourceMap);

		String idInXML = item.attributeValue("Id");
		String dataSourceId = getString(item, "DataSource");
		IDataSourceInService dataSourceInService = dataSourceMap.get(dataSourceId);

		String fields = getString(item, "Fields");
		// 因为ID 采用 autocreate_id@dataSourceKey_字段md5 的形式来更新和插入,避免自动注册后出现冲突
		String id = StringUtils.join("autocreate_", idInXML, "@", dataSourceInService.mark(), "_",
				MD5.getMD5String(fields));
		// For Id "roads" whose data source mark is "m1", the service id is autocreate_roads@m1_
		// followed by the MD5 of the Fields text, and "roads" becomes the service name.
		IDataService dataServiceShell = autoRegisterDBDataService(item, dataSourceInService, id, idInXML);

		DataServiceBean dataService = dataServiceShell.getBean();
		return createDataSet(dataService, item);
	}

	/**
	 * 获取当前应用的数据内容集合(元素转换)
	 * 
	 * @param root
	 * @throws Exception
	 */
	protected Map<String, DataSetBean> getDataSetMap(Element root,
			Map<String, IDataSourceInService> dataSourceMap) throws Exception {
		// A LinkedHashMap keeps XML order; a repeated Id replaces the earlier data set but keeps
		// the first position.
		Map<String, DataSetBean> dataSetMap = new LinkedHashMap<String, DataSetBean>();

		// The root must contain a DataSets element, and every child of it is examined whatever its
		// tag name.
		List<Element> items = root.element("DataSets").elements();
		for (Element item : items) {
			String type = getString(item, "Type");
			// 如果type为空,默认认为是空间数据
			if (StringUtils.isBlank(type) || "vector".equalsIgnoreCase(type)) {
				// Items of any other type are skipped; an exception here aborts the whole map, and
				// the services registered for earlier items are not unregistered here.
				DataSetBean dataSet = getVectorDataSet(item, dataSourceMap);

				dataSetMap.put(dataSet.getId(), dataSet);

			}
		}

		return dataSetMap;
	}

	/**
	 * 从XMl的字段中获取字符串,优先获取标签,然后找属性
	 * 
	 * @param info
	 * @param elementName
	 */
	protected String getString(Element info, String elementName) {
		// Element text comes back trimmed, an attribute value comes back as written, and null
		// results when neither exists.
		String valueStr = info.elementTextTrim(elementName);
		if (StringUtils.isBlank(valueStr)) {// 如果标签内获取不到数据，那么就看看属性有没有
			valueStr = info.attributeValue(elementName);
		}

		return valueStr;
	}

	protected Integer getInteger(Element info, String elementName) {
		String valueStr = getString(info, elementName);
		// A blank or missing value gives null rather than an error, so each caller decides whether
		// the value is required, as createDataSource does for the port.
		if (StringUtils.isBlank(valueStr)) {
			return null;
		}

		Integer value;
		try {
			// Integer.valueOf accepts no surrounding spaces, so "27017" parses but " 27017" taken
			// from an attribute throws here.
			value = Integer.valueOf(valueStr);
		} catch (Exception e) {
			throw new RuntimeException("xml中" + elementName + "必须是Integer类型");
		}

		return value;
	}

	protected Double getDouble(Element info, String elementName) {
		String valueStr = getString(info, elementName);
		if (StringUtils.isBlank(valueStr)) {
			return null;
		}

		Double value;
		try {
			value = Double.valueOf(valueStr);
		} catch (Exception e) {
			throw new RuntimeException("xml中" + elementName + "必须是Double类型");
		}

		return value;
	}

	protected Boolean getBoolean(Element info, String elementName) {
		String valueStr = getString(info, elementName);
		if (StringUtils.isBlank(valueStr)) {
			return null;
		}

		Boolean value;
		// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" yields
		// false.
		try {
			value = Boolean.valueOf(valueStr);
		} catch (Exception e) {
			throw new RuntimeException("xml中" + elementName + "必须是Boolean类型");
		}

		return value;
	}

	/**
	 * 校验xml的格式
	 * 
	 * @param inXMl
	 * @throws SAXException
	 * @throws IOException
	 */
	private void validateXMLSchema(InputStream inXMl) throws SAXException, IOException {

		// Compiles the schema from getValidateXMLPath on each call, using the W3C XML Schema
		// language, and then validates the whole stream.
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = factory.newSchema(new File(getValidateXMLPath()));
		Validator validator = schema.newValidator();
		// 禁止待校验的xml访问外部实体
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		validator.validate(new StreamSource(inXMl));
	}

	/**
	 * 验证入参的xml格式正确性
	 * 
	 * @param inXMl
	 * @throws Exception
	 */
	public void validateXML(InputStream inXMl) throws Exception {
		// SAX errors are rethrown with the parse-exception class prefix removed from the message;
		// any IOException becomes one fixed message about the schema file.
		try {
			validateXMLSchema(inXMl);
			inXMl.markSupported();
		} catch (SAXException e) {
			throw new Exception(
					"xml格式错误:" + e.toString().replaceAll("org.xml.sax.SAXParseException;", ""));
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("没有找到XML校验文件");
		} finally {
			// The stream is closed whether or not validation passes, so loading the XML needs a
			// fresh stream.
			inXMl.close();
		}
	}

}

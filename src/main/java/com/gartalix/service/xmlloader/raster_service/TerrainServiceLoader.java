/*
 * Parses terrain service definitions from XML into RasterServiceBean objects. load reads one
 * service: the root element itself, or, for a vindex index document, the first child of
 * TerrainServices. loadList parses every child of TerrainServices. Each service goes through
 * parseInfo, which resolves the grid name and then builds data sources, data sets and layers in
 * that order, because data sets are resolved against the data source map and layer levels against
 * the data set map. Data sources are matched by their mark to ones the client's data sources
 * manager already holds, and new ones are registered there.
 */
package com.gartalix.service.xmlloader.raster_service;

import com.gartalix.resources.command.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.service.client.Client;
import com.gartalix.service.config.data_source.DataScourceShell;
import com.gartalix.service.config.data_source.IDataSourceInService;
import com.gartalix.service.config.raster_service.RasterServiceBean;
import com.gartalix.service.config.raster_service.dataset.RasterDataSetBean;
import com.gartalix.service.config.raster_service.layer.RasterLayerBean;
import com.gartalix.service.config.raster_service.layer.RasterLayerLevelBean;
import com.gartalix.service.exception.LoadXmlException;
import com.gartalix.service.exception.XmlDefException;
import com.gartalix.service.manager.abstractclass.ZKException;
import com.gartalix.service.manager.data_sources.IDataSourcesManager;
import com.gartalix.service.xmlloader.XmlLoader;
import com.gartalix.service.xmlloader.vectorservice.AbstractXmlLoader;
import com.gartalix.spatial.grid.GridManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class TerrainServiceLoader extends AbstractXmlLoader implements XmlLoader<RasterServiceBean>
{
    public static final String VERSION="v1.0";
    public static final String SERVICE_TYPE="terrain_service";
    public static final String LAYER_SUFFIX = "_layer";

    public static final String STORAGE_PREFIX="storage_";

    public TerrainServiceLoader(Client client){
        super(client);
    }

    @Override
    public RasterServiceBean load(InputStream inXml) throws LoadXmlException {

        try {
            SAXReader reader = createReader();
            Document document = reader.read(inXml);
            Element root = document.getRootElement();
            RasterServiceBean terrainService = null;

            if ("vindex".equalsIgnoreCase(root.getName())) {//index document: take the first terrain service

                // Only the first element under TerrainServices is used, so later services in the
                // index are ignored by load; an empty list makes get(0) throw, which ends as
                // XmlDefException.
                Element item =(Element) root.element("TerrainServices").elements().get(0);

                terrainService = parseInfo(item);

            } else {
                terrainService = parseInfo(root);
            }

            return terrainService;
        }catch (DocumentException de){
            throw new LoadXmlException("加载XML出错"+de.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new XmlDefException(e.getMessage());
        }

    }

    @Override
    public List<RasterServiceBean> loadList(InputStream inXMl) throws LoadXmlException {


        try {
            SAXReader reader = createReader();
            Document document = reader.read(inXMl);
            Element root = document.getRootElement();
            // Each child of TerrainServices, whatever its tag, is parsed as a service in document
            // order, and the first failing child aborts the whole list.
            List<Element> items = root.element("TerrainServices").elements();
            List<RasterServiceBean> terrainServerRegisterBeanArr = new ArrayList<RasterServiceBean>();
            for (Element item : items) {
                RasterServiceBean terrainServerRegisterBean = parseInfo(item);
                terrainServerRegisterBeanArr.add(terrainServerRegisterBean);
            }
            return terrainServerRegisterBeanArr;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LoadXmlException(e.getMessage());
        }


    }

    /**
     * Returns a fresh reader with external general and parameter entities turned off and external
     * DTD loading disabled; setFeature can throw SAXException, which the callers' catch blocks
     * convert.
     */
    private SAXReader createReader() throws SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    @Override
    protected String getValidateXMLPath()
    {
        // Builds the schema location from the URL path of this class's package resource plus the
        // file name terrain_service_register.xsd.
        return this.getClass().getResource("").getPath()+"terrain_service_register.xsd";
    }

    private RasterServiceBean parseInfo(Element item) throws Exception {
        RasterServiceBean terrainService = RasterServiceBean.initTerrain();

        //id
        getInfoByStr(item, terrainService, "Id");

        //grid: taken from Grid, otherwise derived from GridUnit
        try {
            String gridTreeName = "";
            // Grid wins when present; otherwise the name is assembled from GridUnit, e.g. with
            // neither element given the name is tdt_degree_base512.
            if (item.elementText("Grid") != null) {
                gridTreeName = item.elementText("Grid");
            } else {
                String gridBase = "degree";
                if (item.elementText("GridUnit") != null) {
                    gridBase = item.elementText("GridUnit");
                }
                gridTreeName = "tdt_" + gridBase + "_base512";
            }
            // The name must match a grid known to GridManager, so an unknown name fails the
            // service before any data source is registered.
            if(GridManager.getQuadtreeGrid(gridTreeName) == null){
                throw new RuntimeException("没有找到网格 "+gridTreeName);
            }
            terrainService.setGridTreeName(gridTreeName);

            //DataSource
            Map<String, IDataSourceInService> dataSourceShellMap = this.getDataSourceMap(item);
            //DataSet
            Map<String, RasterDataSetBean> dataSetMap = getRasterDataSetMap(item, dataSourceShellMap);
            // Layers are resolved against these data sets, just as data sets were resolved against
            // the data source map above, so this order of steps must be kept.
            terrainService.setDataSetMap(dataSetMap);

            //Layer
            LinkedHashMap<String, RasterLayerBean> layerMap = this.getLayerMap(item, dataSetMap);
            terrainService.setLayerMap(layerMap);

        }catch (Exception e){
            e.printStackTrace();
            // The id was parsed before this block, so the message can name the service for every
            // grid, data source, data set or layer error.
            throw new LoadXmlException(terrainService.getId() + "解析" + e.getMessage());
        }
        return terrainService;
    }

    /**
     * Keys are the ids written in the XML, so data sets can refer to sources by document id, while
     * the values are the registered shells, whose ids may differ; a repeated XML id keeps the last
     * source.
     */
    protected Map<String, IDataSourceInService> getDataSourceMap(Element root) throws Exception {
        Map<String, IDataSourceInService>  dataSourceMap = new HashMap<String, IDataSourceInService>();
        List<Element> items = root.element("DataSources").elements();
        for (Element item : items) {

            IDataSource dataSource  = createDataSource(item);
            String idInXML = (String) dataSource.getId();

            IDataSourceInService dataScourceShell = this.autoRegisterDataSource(dataSource);
            dataSourceMap.put(idInXML, dataScourceShell);
        }
        return dataSourceMap;
    }

    //registers the data source unless one with the same mark already exists
    protected IDataSourceInService autoRegisterDataSource(IDataSource dataSource)throws Exception {
        String mark = dataSource.mark();
        //look up an existing data source by its mark
        QueryFilter queryFilter = new QueryFilter();
        queryFilter.addFilter("mark", Constants.OPERATION.EQ, mark);
        IDataSourcesManager dataSourcesManager = this.client.getDataSourcesManager();
        IDataSourceInService dataScourceShell = dataSourcesManager.findOne(queryFilter);
        if(dataScourceShell == null) {
            // The generated id is derived from the mark, e.g. mark m1 gives autocreate_m1.
            String id = "autocreate_" + mark;
            dataScourceShell = new DataScourceShell(client, id, id, dataSource);
            //the generated id is already taken
            if(dataSourcesManager.get(id) != null ){
                //taken by a different data source: register under a unique id
                if(!dataScourceShell.equals(dataSourcesManager.get(id))){
                    // Appending the current milliseconds turns autocreate_m1 into autocreate_m1
                    // followed by the timestamp digits, giving a new id for this source.
                    id += System.currentTimeMillis();
                    dataScourceShell = new DataScourceShell(client, id, id, dataSource);
                    dataSourcesManager.register(dataScourceShell);
                }
                // When the stored entry equals the new shell, nothing is registered and the newly
                // built shell object is returned.
                return dataScourceShell;
            }

            try {
                dataSourcesManager.register(dataScourceShell);
            } catch (ZKException e) {
                e.printStackTrace();
                // A registry failure is rethrown unchecked, so parseInfo reports it prefixed with
                // the service id.
                throw new RuntimeException(e);
            }
        }
        return dataScourceShell;
    }

    private LinkedHashMap<String, RasterLayerBean> getLayerMap(Element root,  Map<String, RasterDataSetBean> dataSetMap) throws Exception {
        // LinkedHashMap keeps layers in document order; a repeated layer id replaces the earlier
        // value but keeps its first position.
        LinkedHashMap<String, RasterLayerBean> layerMap = new LinkedHashMap<String, RasterLayerBean>();
        List<Element> items = root.element("Layers").elements();
        for (Element item : items) {
            RasterLayerBean layer =  createLayer(item,dataSetMap);
            if(layer !=null) {layerMap.put(layer.getId(), layer);}
        }

        return layerMap;
    }


    private RasterLayerBean createLayer(Element info,Map<String, RasterDataSetBean> dataSetMap) throws Exception {

        // Read as an attribute up front, so the error message can name the layer even if later
        // parsing fails.
        String layerId = info.attributeValue("Id");
        try {
            RasterLayerBean layer = new RasterLayerBean();
            getInfoByStr(info, layer, "Id,BeginLevel,EndLevel");
            Map<Integer, RasterLayerLevelBean> allLayerLevel = new HashMap<Integer, RasterLayerLevelBean>();
            // Levels are inclusive: BeginLevel 0 and EndLevel 3 create beans for levels 0, 1, 2
            // and 3, each still without a data set.
            for (Integer i = layer.getBeginLevel(); i <= layer.getEndLevel(); i++) {
                RasterLayerLevelBean layerLevel = new RasterLayerLevelBean();
                layerLevel.setLevel(i);
                allLayerLevel.put(i,layerLevel);
            }
            allLayerLevel = addDataSetToLayerLevel(info, allLayerLevel,dataSetMap);
            layer.setLevelMap(allLayerLevel);
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
            // Rewraps the error with the layer id; parseInfo then adds the service id in front.
            throw new Exception(String.format("图层%s:%s", layerId,e.getMessage()));
        }
    }

    private Map<Integer, RasterLayerLevelBean> addDataSetToLayerLevel(Element info, Map<Integer, RasterLayerLevelBean> allLayerLevel, Map<String, RasterDataSetBean> dataSetMap)throws  Exception {
        // A DataSet element without child elements holds one data set id as text, and that id is
        // applied to every level.
        if (info.element("DataSet").elements().size() == 0) {
            //a single data set id applies to every level
            String dataSetId = info.element("DataSet").getTextTrim();
            if (dataSetMap.get(dataSetId) == null) {
                throw new Exception(String.format("没有找到数据集%s", dataSetId));
            }
            allLayerLevel.entrySet().forEach(entry -> entry.getValue().setDataSetId(dataSetId));
        } else {
            List<Element> items = info.element("DataSet").elements();
            List<String> fieldsList = null;
            // Each child maps a level range to a data set, and later children overwrite earlier
            // ones on shared levels: for levels 0 to 5, A with begin 0 end 3 followed by B with
            // begin 3 end 5 leaves levels 0 to 2 on A and 3 to 5 on B, while uncovered levels keep
            // no data set id.
            for (Element item : items) {
                String dataSetId = getDataSetId(item);
                RasterDataSetBean dataSet = dataSetMap.get(dataSetId);
                if (dataSet == null) {
                    throw new Exception(String.format("没有找到数据集%s", dataSetId));
                }
                // The lowercase attribute name is tried first, and the capitalized one only when
                // it yields null.
                Integer begin = getInteger(item, "begin");
                if(begin == null){ begin = getInteger(item, "Begin");};
                Integer end = getInteger(item, "end");
                if(end == null){ end = getInteger(item, "End");};
                for (Integer level = begin; level <= end; level++) {
                    // The range must lie inside the layer's BeginLevel to EndLevel, since only
                    // those levels have beans in the map.
                    RasterLayerLevelBean layerLevel = allLayerLevel.get(level);
                    layerLevel.setDataSetId(dataSetId);
                }
            }
        }
        return allLayerLevel;
    }

    private String getDataSetId(Element item) {
        String dataSetName ;
        // A leaf element carries the id as its text; an element with children carries it in a
        // DataSetId child.
        if (item.elements().isEmpty()) {
            dataSetName = item.getStringValue();
        } else {
            dataSetName = item.elementText("DataSetId");
        }
        return dataSetName;
    }

}

/*
 * Manages font metadata through AbstractManager. Ids are built by FontBean.buildId, so lookups by
 * family, style, weight and file type reduce to id lookups. The DAO is chosen lazily: ZooKeeper
 * with GridFS file content when the client has a ZooKeeper connection, otherwise Ignite with the
 * content inside the bean. The remaining methods scan findAll to answer family, alias and flag
 * queries, and shape the results into sorted JSON maps of style_weight to file type to id.
 * Starting, stopping and renaming throw NotSupport.
 */
package com.gartalix.service.manager.font;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.exception.NotSupport;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.font.FontBean;
import com.gartalix.service.config.font.FontBuilder;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.dao.AbstractMongoGridFSDao;
import com.gartalix.service.dao.IMetaDataDao;
import com.gartalix.service.dao.font.FontIgniteDao;
import com.gartalix.service.dao.font.FontZkDao;
import com.gartalix.service.manager.abstractclass.AbstractManager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;

/**
 * 字体管理器。字体 id 为 family_style_weight.fileType（FontBean.buildId），
 * 以 family、style、weight、fileType 查找的方法按此组成 id。
 */
public class FontManager extends AbstractManager<IFontService, FontBuilder> implements IFontManager {
    protected static final String MANAGER_ROOT = "font";

    public FontManager() {
        super(new FontBuilder(), MANAGER_ROOT);
    }

    @Override
    protected IMetaDataDao<IFontService> getMetaDataDao() throws Exception {
        // Created once and cached. ZooKeeper wins when both ZooKeeper and Ignite are present, and
        // with neither the DAO stays null.
        if (metaDataDao == null) {
            if (client.getZoo() != null) {
                // Passes this as the manager so the DAO can call back into it.
                FontZkDao zkDao = new FontZkDao(idFieldName, beanBuilder, table, client, managerRoot, readOnly, this);
                zkDao.init();
                this.metaDataDao = zkDao;
            } else if (client.getIgnite() != null) {
                FontIgniteDao igniteDao = new FontIgniteDao(idFieldName, table, client, managerRoot, readOnly, client.getIgnite(), this);
                igniteDao.init();
                this.metaDataDao = igniteDao;
            }
        }
        return metaDataDao;
    }

    @Override
    public void register(IFontService font) throws Exception {
        this.doAdd(font);
    }

    @Override
    public void unRegister(String id) throws Exception {
        this.doRemove(id);
    }

    @Override
    public void unRegister(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE type) throws Exception {
        // Removes exactly one font, with the family name used as the first part of the id.
        this.doRemove(FontBean.buildId(id, style, weight, type));
    }

    @Override
    public void unRegisterByFamily(String family) throws Exception {
        // Compares only the family, not the alias; family must not be null.
        for (IFontService font : this.findAll()) {
            if (family.equals(font.getFamily())) {
                this.doRemove(font.getId());
            }
        }
    }

    /**
     * GridFS 中的字体替换时要重新写入文件内容，未带内容的按原内容写入
     */
    @Override
    public void update(IFontService font) throws Exception {
        if (font.getContent() == null) {
            // The stored content is fetched by id before updating, so a replace in GridFS does not
            // write an empty file.
            font.getBean().setContent(this.getContent(font.getId()));
        }
        this.doUpdate(font);
    }

    @Override
    public void start(String serviceName) {
        throw new NotSupport();
    }

    @Override
    public void stop(String serviceName) {
        throw new NotSupport();
    }

    @Override
    public void rename(String oldServiceName, String newServiceName) {
        throw new NotSupport();
    }

    @Override
    public IFontService get(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE type) {
        return this.get(FontBean.buildId(id, style, weight, type));
    }

    @Override
    public boolean checkVersion(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, String version, Constants.FONT_FILE_TYPE type) {
        // Builds the id and delegates, so both forms of checkVersion give the same answer.
        return this.checkVersion(FontBean.buildId(id, style, weight, type), version);
    }

    @Override
    public boolean checkVersion(String id, String version) {
        IFontService font = this.get(id);
        // A missing font never matches. A null version matches only a font whose version is also
        // null.
        return font != null && Objects.equals(version, font.getVersion());
    }

    /**
     * 字体文件内容：ZooKeeper 模式下取自 GridFS（文件名即字体 id），Ignite 模式下在 FontBean 中
     */
    @Override
    public byte[] getContent(String id) {
        IFontService font = this.get(id);
        if (font == null) {
            return null;
        }
        // Content already in the bean is returned as is; outside the ZooKeeper DAO this may be
        // null.
        if (font.getContent() != null || !(metaDataDao instanceof FontZkDao)) {
            return font.getContent();
        }
        // GridFS stores each font file under its font id as the filename.
        return ((AbstractMongoGridFSDao<?, ?>) ((FontZkDao) metaDataDao).getMongoDao()).getContent(new Document("filename", id));
    }

    /**
     * fontName（字体族名或别名，未注册时取默认字体）在 start-end 字形区间的 pbf 路径：family/start-end.pbf
     */
    @Override
    public String map(String fontName, Integer start, Integer end) {
        List<IFontService> fonts = this.family(fontName);
        // Uses the first matching font's family, so an alias resolves to its real family. With no
        // match it falls back to the default font's family, and with no default the result is
        // null. For example, "Serif", 0, 255 gives "Serif/0-255.pbf".
        String family = fonts.isEmpty() ? this.flagged(IFontService::isDefaultFont) : fonts.get(0).getFamily();
        return family == null ? null : family + "/" + start + "-" + end + ".pbf";
    }

    /**
     * 字体族（名称或别名为 fontName）的字体：{"style_weight": {"fileType": id}}
     */
    @Override
    public String fontsMap(String fontName) {
        return JSON.toJSONString(faces(this.family(fontName)));
    }

    @Override
    public String getDefaultFont() {
        return this.flagged(IFontService::isDefaultFont);
    }

    @Override
    public String getForeendUnCommon() {
        return this.flagged(IFontService::isForeendUnCommon);
    }

    @Override
    public String getBackendUnCommon() {
        return this.flagged(IFontService::isBackendUnCommon);
    }

    /**
     * {"defaultFont", "foreendUnCommon", "backendUnCommon": 字体族, "fonts": {family: {"style_weight": {"fileType": id}}}}
     */
    @Override
    public String getFontConfig() {
        // The true argument makes fastjson keep insertion order, so the three flags come before
        // fonts in the output.
        JSONObject config = new JSONObject(true);
        config.put("defaultFont", getDefaultFont());
        config.put("foreendUnCommon", getForeendUnCommon());
        config.put("backendUnCommon", getBackendUnCommon());
        // TreeMap sorts families by name in the output.
        Map<String, Object> fonts = new TreeMap<>();
        this.findAll().stream().collect(Collectors.groupingBy(IFontService::getFamily)).forEach((family, list) -> fonts.put(family, faces(list)));
        config.put("fonts", fonts);
        return config.toJSONString();
    }

    private List<IFontService> family(String name) {
        // Matches either the family or its alias; name must not be null.
        return this.findAll().stream().filter(f -> name.equals(f.getFamily()) || name.equals(f.getFamilyAlias())).collect(Collectors.toList());
    }

    private String flagged(Function<IFontService, Boolean> flag) {
        // Boolean.TRUE.equals treats a null flag as false. When several fonts are flagged, the
        // first in findAll order wins.
        return this.findAll().stream().filter(f -> Boolean.TRUE.equals(flag.apply(f))).map(IFontService::getFamily).findFirst().orElse(null);
    }

    private static Map<String, Map<String, String>> faces(List<IFontService> fonts) {
        Map<String, Map<String, String>> faces = new TreeMap<>();
        fonts.forEach(f -> faces.computeIfAbsent(f.getStyle() + "_" + f.getWeight(), k -> new TreeMap<>()).put(String.valueOf(f.getFileType()), f.getId()));
        return faces;
    }
}

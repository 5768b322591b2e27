/*
 * Font configuration stored as JSON metadata; the font bytes sit in content but are excluded from
 * the JSON. The id is either set directly or built on first read from family, style, weight and
 * file type. Style and weight default to normal. The three flag fields are boxed and may be null.
 */
package com.gartalix.service.config.font;

import com.alibaba.fastjson.annotation.JSONField;
import com.gartalix.service.config.Constants;

/**
 * 字体配置。字体文件内容不写入 json（GridFS 中它是文件体，json 是文件的 metadata）。
 */
public class FontBean {
  protected String id;
  protected String filename;
  protected String family;
  protected String familyAlias;
  /**
   * These defaults apply when JSON omits style or weight, and they become part of the built id.
   */
  protected Constants.FONT_STYLE style = Constants.FONT_STYLE.normal;
  protected Constants.FONT_WEIGHT weight = Constants.FONT_WEIGHT.normal;
  protected Constants.FONT_FILE_TYPE fileType;
  protected String version;
  protected Boolean defaultFont;
  protected Boolean foreendUnCommon;
  protected Boolean backendUnCommon;
  protected byte[] content;

  /** 字体 id：family_style_weight.fileType，例如 SimHei_normal_bold.ttf */
  public static String buildId(String family, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE fileType) {
    // Each part is joined through its string form, enums included.
    return family + "_" + style + "_" + weight + "." + fileType;
  }

  // 未设置 id 时由 family、style、weight、fileType 组成并保存
  public String getId() {
    // The built id is stored, so later changes to family, style, weight or file type do not alter
    // it. After setId(null) the next read rebuilds it.
    if (id == null) {
      id = buildId(family, style, weight, fileType);
    }
    return id;
  }

  public void setId(String id) { this.id = id; }
  public String getFilename() { return filename; }
  public void setFilename(String filename) { this.filename = filename; }
  public String getFamily() { return family; }
  public void setFamily(String family) { this.family = family; }
  public String getFamilyAlias() { return familyAlias; }
  public void setFamilyAlias(String familyAlias) { this.familyAlias = familyAlias; }
  public Constants.FONT_STYLE getStyle() { return style; }
  public void setStyle(Constants.FONT_STYLE style) { this.style = style; }
  public Constants.FONT_WEIGHT getWeight() { return weight; }
  public void setWeight(Constants.FONT_WEIGHT weight) { this.weight = weight; }
  public Constants.FONT_FILE_TYPE getFileType() { return fileType; }
  public void setFileType(Constants.FONT_FILE_TYPE fileType) { this.fileType = fileType; }
  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }
  public Boolean getDefaultFont() { return defaultFont; }
  public void setDefaultFont(Boolean defaultFont) { this.defaultFont = defaultFont; }
  public Boolean getForeendUnCommon() { return foreendUnCommon; }
  public void setForeendUnCommon(Boolean foreendUnCommon) { this.foreendUnCommon = foreendUnCommon; }
  public Boolean getBackendUnCommon() { return backendUnCommon; }
  public void setBackendUnCommon(Boolean backendUnCommon) { this.backendUnCommon = backendUnCommon; }
  /**
   * Only the getter carries the annotation, which fastjson reads for output, so setContent still
   * accepts bytes.
   */
  @JSONField(serialize = false)
  public byte[] getContent() { return content; }
  public void setContent(byte[] content) { this.content = content; }
}

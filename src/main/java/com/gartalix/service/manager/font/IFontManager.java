/*
 * Contract for managing font services on top of the generic service manager. A single font is
 * addressed by id together with style, weight and file type, and fonts can be removed as a whole
 * family. Other methods return name-based mappings, JSON, raw content bytes, version checks and
 * several configuration strings.
 */
package com.gartalix.service.manager.font;

import com.gartalix.service.config.Constants;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.manager.abstractclass.IServiceManager;

public interface IFontManager extends IServiceManager<IFontService> {


  /**
   * Removes one variant of a font. The full key is id plus style, weight and file type.
   */
  void unRegister(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE type) throws Exception;

  void unRegisterByFamily(String family) throws Exception;

  /**
   * The start and end arguments bound the mapping for the named font.
   */
  String map(String fontName, Integer start, Integer end);

  String fontsMap(String fontName);

  IFontService get(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE type);

  String getJSON(String fontName);

  /**
   * This overload checks the version of one variant. The two-argument form checks by id alone.
   */
  boolean checkVersion(String id, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, String version, Constants.FONT_FILE_TYPE type);

  boolean checkVersion(String id, String version);

  byte[] getContent(String id);

  String getDefaultFont() throws Exception;

  String getForeendUnCommon() throws Exception;

  String getBackendUnCommon() throws Exception;
  String getFontConfig() throws Exception;

}

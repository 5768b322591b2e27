/*
 * Describes a stored font: its binary content, version, filename, family and alias, weight, style
 * and file type, and three Boolean flags, along with JSON, id, document and FontBean bean-shell
 * access.
 */
package com.gartalix.service.config.font;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IBinaryContent;
import com.gartalix.service.config.IDocumentAble;

public abstract interface IFontService extends Jsonable, Idable<String>, IDocumentAble, IBinaryContent, IBeanShell<FontBean>
{
  @Override
  public abstract byte[] getContent();
  
  public abstract String getVersion();
  
  public abstract String getFilename();
  
  public abstract String getFamily();
  
  public abstract String getFamilyAlias();
  
  public abstract Constants.FONT_WEIGHT getWeight();
  
  public abstract Constants.FONT_STYLE getStyle();
  
  public abstract Constants.FONT_FILE_TYPE getFileType();
  
  /**
   * The flags are boxed Boolean, so implementations may return null, and unboxing such a result in
   * a condition throws NullPointerException.
   */
  public abstract Boolean isDefaultFont();
  
  public abstract Boolean isForeendUnCommon();
  
  public abstract Boolean isBackendUnCommon();
}

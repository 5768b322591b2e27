/*
 * Plain fastjson bean for a texture image. The byte content goes through the paired binary value
 * serializer and deserializer, and the other fields bind directly.
 */
package com.gartalix.service.config.texture;

import com.alibaba.fastjson.annotation.JSONField;
import com.gartalix.service.config.Constants;
import com.gartalix.service.config.serializer.BinaryValueDeserializer;
import com.gartalix.service.config.serializer.BinaryValueSerializer;

/**
 * 纹理。content 在 json 中为 Base64；dirty 表示纹理新增或改动后尚未被 clearDirty 确认。
 */
public class TextureBean {
  protected String id;
  protected Constants.TEXTURE_TYPE type;
  @JSONField(deserializeUsing = BinaryValueDeserializer.class, serializeUsing = BinaryValueSerializer.class)
  protected byte[] content;
  /**
   * Boxed, so it reads null when the json has no dirty key, as distinct from false.
   */
  protected Boolean dirty;
  protected String version;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public Constants.TEXTURE_TYPE getType() { return type; }
  public void setType(Constants.TEXTURE_TYPE type) { this.type = type; }
  public byte[] getContent() { return content; }
  public void setContent(byte[] content) { this.content = content; }
  public Boolean getDirty() { return dirty; }
  public void setDirty(Boolean dirty) { this.dirty = dirty; }
  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }
}

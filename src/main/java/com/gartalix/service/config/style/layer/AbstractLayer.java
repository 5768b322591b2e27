/*
 * Models the layer tree of a style as nodes bound by fastjson. A custom Reader first reads a node
 * into a JSONObject, picks the concrete class from its "type" value, and then binds the node to
 * that class. Children are typed as AbstractLayer, so each nested node goes through the same
 * Reader. Keys that have no setter are handed to setProperty.
 */
package com.gartalix.service.config.style.layer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 样式图层树的节点。json 中 "type" 为 "layer" 的是数据图层 Layer，其余是带 children 的分组 Group；
 * 节点的其他属性原样保留在 properties 中。
 */
@JSONType(deserializer = AbstractLayer.Reader.class)
public abstract class AbstractLayer {
  private List<AbstractLayer> children;
  /**
   * LinkedHashMap keeps the extra keys in the order they were read.
   */
  private final Map<String, Object> properties = new LinkedHashMap<>();

  public abstract String getType();

  public List<AbstractLayer> getChildren() {
    return children;
  }

  public void setChildren(List<AbstractLayer> children) {
    this.children = children;
  }

  @JSONField(unwrapped = true)
  public Map<String, Object> getProperties() {
    return properties;
  }

  @JSONField(unwrapped = true)
  public void setProperty(String key, Object value) {
    // The "type" key is skipped because each subclass reports its own type through getType, so
    // properties can never hold a second, conflicting type.
    if (!"type".equals(key)) {
      properties.put(key, value);
    }
  }

  public static class Group extends AbstractLayer {
    @Override
    public String getType() {
      return "group";
    }
  }

  public static class Reader implements ObjectDeserializer {
    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
      JSONObject o = parser.parseObject();
      // Only the exact string "layer" selects Layer; any other value, or a missing type, becomes a
      // Group. The node is re-serialized to text and parsed a second time with the chosen class.
      return (T) JSON.parseObject(o.toJSONString(), "layer".equals(o.get("type")) ? Layer.class : Group.class);
    }

    @Override
    public int getFastMatchToken() {
      // Tells fastjson that a node starts with an opening brace.
      return JSONToken.LBRACE;
    }
  }
}

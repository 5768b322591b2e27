/*
 * Deserializes style entries polymorphically. The Reader looks up the json "type" in TYPES to
 * choose a concrete class and binds the object to it. getType does the reverse lookup from the
 * runtime class, so the two stay consistent through the one shared map. Unmatched keys are kept in
 * the ordered properties map through setProperty.
 */
package com.gartalix.service.config.style.style;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.gartalix.service.config.style.style.style.LineLabelStyle;
import com.gartalix.service.config.style.style.style.LineStyle;
import com.gartalix.service.config.style.style.style.PointLabelStyle;
import com.gartalix.service.config.style.style.style.PointStyle;
import com.gartalix.service.config.style.style.style.PolygonStyle;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 样式。json 中 "type"（line、point、polygon、lineLabel、pointLabel）决定具体的样式类，其他 type 的为 Style；
 * 其他属性原样保留在 properties 中。
 */
@JSONType(deserializer = AbstractStyle.Reader.class)
public abstract class AbstractStyle {
  /**
   * Immutable map shared by Reader and getType. Each class must appear only once, so the reverse
   * lookup in getType finds a single key.
   */
  static final Map<String, Class<? extends Style>> TYPES = Map.of("line", LineStyle.class, "point", PointStyle.class,
          "polygon", PolygonStyle.class, "lineLabel", LineLabelStyle.class, "pointLabel", PointLabelStyle.class);

  private final Map<String, Object> properties = new LinkedHashMap<>();

  public String getType() {
    // Compares the runtime class for exact equality, so a plain Style, or any subclass not listed,
    // returns null. For example, a PointStyle returns "point".
    return TYPES.entrySet().stream().filter(e -> e.getValue() == getClass()).map(Map.Entry::getKey).findFirst().orElse(null);
  }

  @JSONField(unwrapped = true)
  public Map<String, Object> getProperties() {
    return properties;
  }

  @JSONField(unwrapped = true)
  public void setProperty(String key, Object value) {
    // For a mapped class the "type" key is dropped because getType already reports it. For a plain
    // Style getType is null, so the unmapped type string from the json is kept in properties
    // rather than lost.
    if (!"type".equals(key) || getType() == null) {
      properties.put(key, value);
    }
  }

  public static class Reader implements ObjectDeserializer {
    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
      JSONObject o = parser.parseObject();
      // String.valueOf turns a missing type into "null", which is not a key, so such objects also
      // fall back to Style. Matching is case-sensitive: "Line" does not select LineStyle.
      return (T) JSON.parseObject(o.toJSONString(), TYPES.getOrDefault(String.valueOf(o.get("type")), Style.class));
    }

    @Override
    public int getFastMatchToken() {
      return JSONToken.LBRACE;
    }
  }
}

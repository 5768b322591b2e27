/*
 * Contract for objects that serialize themselves to a JSON string and expose an untyped id.
 */
package com.gartalix.bean;

/**
 * 可序列化为json的对象
 */
public interface Jsonable {
  String toJson();

  Object getId();
}

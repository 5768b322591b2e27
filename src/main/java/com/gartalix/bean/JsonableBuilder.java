/*
 * Contract for building a T from JSON text; parsing may throw any exception.
 */
package com.gartalix.bean;

/**
 * 从json构建对象
 */
public interface JsonableBuilder<T> {
  T fromJson(String json) throws Exception;
}

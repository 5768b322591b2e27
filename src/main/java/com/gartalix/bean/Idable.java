/*
 * Interface for objects that expose a primary key of type T.
 */
package com.gartalix.bean;

/**
 * 拥有主键的对象
 */
public interface Idable<T> {
  T getId();
}

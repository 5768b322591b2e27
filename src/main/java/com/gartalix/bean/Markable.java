/*
 * Contract for objects that return a short identifying string.
 */
package com.gartalix.bean;

/**
 * 返回对象的简短标识
 */
public interface Markable {
  String mark();
}

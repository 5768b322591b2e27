/*
 * Exposes the underlying object of type T held by an implementation.
 */
package com.gartalix.service.config;

public interface IBeanShell<T> {
  T getBean();
}

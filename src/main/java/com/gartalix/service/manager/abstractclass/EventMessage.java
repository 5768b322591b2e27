/*
 * Typed callback that receives an id and a bean for one event type.
 */
package com.gartalix.service.manager.abstractclass;

public interface EventMessage<T> {
  enum EVENT_TYPE {
    register, unRegister, update, start, stop
  }

  void fire(String id, T bean);
}

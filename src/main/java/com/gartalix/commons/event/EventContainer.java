/*
 * Keeps listeners per event name and, on syncFireEvent, calls each one on the caller's thread in
 * registration order, passing the arguments through. The map and the copy-on-write lists let
 * registration and firing run at the same time, and a fire iterates a snapshot of the list.
 */
package com.gartalix.commons.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按事件名登记监听器，syncFireEvent 在调用线程中按登记顺序逐个通知
 */
public class EventContainer<T extends Listener> {
  private final Map<String, List<T>> listeners = new ConcurrentHashMap<>();

  public void on(String eventName, T listener) {
    // computeIfAbsent creates the list at most once per name, so concurrent first registrations
    // keep all their listeners; a listener added twice is called twice.
    listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void syncFireEvent(String eventName, Object... args) {
    // An unknown name fires nothing; an exception from one listener stops the rest.
    for (T listener : listeners.getOrDefault(eventName, List.of())) {
      listener.fire(args);
    }
  }
}

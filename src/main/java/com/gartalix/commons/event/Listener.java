/*
 * Callback invoked by EventContainer with the event's variable arguments.
 */
package com.gartalix.commons.event;

public interface Listener {
  void fire(Object... params);
}

/*
 * Lets a component be started, stopped, asked for its state, or rolled back to a given state.
 */
package com.gartalix.service.config;

public interface CanStartStop {

  public enum STATE_TYPE {
    run, stop, standby;
  }

  public void start();

  public void stop();

  public String state();

  public STATE_TYPE getState();

  public void rollback(STATE_TYPE state);
}

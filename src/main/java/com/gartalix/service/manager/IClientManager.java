/*
 * Contract for managers that take a Client and are then initialised.
 */
package com.gartalix.service.manager;

import com.gartalix.service.client.Client;

public interface IClientManager {
  void setClient(Client client) throws Exception;

  void init() throws Exception;
}

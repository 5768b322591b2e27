/*
 * Exposes an object's content as a raw byte array.
 */
package com.gartalix.service.config;

public interface IBinaryContent {
  byte[] getContent();
}

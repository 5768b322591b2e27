/*
 * Holds the operator enum for QueryFilter conditions; only equality is defined.
 */
package com.gartalix.resources.command;

public class Constants {
  /** 查询条件的操作符 */
  public static enum OPERATION {
    EQ
  }
}

/*
 * Grid type and unit enums whose names GridManager joins into grid names.
 */
package com.gartalix.spatial.grid;

public class Constants {
  public static enum GRID_TYPE {
    tdt, esri, gvtile
  }

  public static enum GRID_UNIT {
    degree, meter
  }
}

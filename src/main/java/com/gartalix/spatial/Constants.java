/*
 * Defines the geometry and layer type enums, plus a lookup from a spatial reference id to the grid
 * unit that the grid classes use.
 */
package com.gartalix.spatial;

import com.gartalix.spatial.grid.Constants.GRID_UNIT;

public class Constants {
  public static enum GEO_TYPE {
    POINT, LINESTRING, POLYGON, MULTIPOINT, MULTILINESTRING, MULTIPOLYGON, GEOMETRY
  }

  public static enum LAYER_TYPE {
    VECTOR, RASTER
  }

  /**
   * 地理坐标系返回 degree，投影坐标系返回 meter，未知返回 null
   */
  public static GRID_UNIT getGridUnitBySrid(Integer srid) {
    if (srid == null) {
      return null;
    }
    // Only these four ids map to a unit: for example, 4326 gives degree, 900913 gives meter and
    // 2000 gives null.
    switch (srid) {
      case 4326:
      case 4490:
        return GRID_UNIT.degree;
      case 3857:
      case 900913:
        return GRID_UNIT.meter;
      default:
        return null;
    }
  }
}

/*
 * Adds the geometry type and srid to a field; Field implements it.
 */
package com.gartalix.resources.datatable;

import com.gartalix.spatial.Constants.GEO_TYPE;

/** 空间字段 */
public interface ISpatialField extends IField {
  GEO_TYPE getGeoType();

  int getSrid();
}

/*
 * Describes one column: its name, value type and remarks, plus the geometry type and srid for
 * spatial columns.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datatable.IField.FIELD_TYPE;
import com.gartalix.spatial.Constants.GEO_TYPE;

/** 表中的一列，空间列带几何类型和 srid */
public interface IColumn {
  String getName();

  FIELD_TYPE getType();

  String getRemarks();

  boolean isSpatial();

  GEO_TYPE getGeoType();

  int getSrid();
}

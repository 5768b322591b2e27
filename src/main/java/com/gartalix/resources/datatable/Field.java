/*
 * Backs both IField and ISpatialField with a single class. The alias is kept as given, and every
 * other property is read from the wrapped column. With no column, remarks, type and geometry type
 * are null and srid is 0.
 */
package com.gartalix.resources.datatable;

import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.spatial.Constants.GEO_TYPE;

class Field implements ISpatialField {
  private final String fieldName;
  private final IColumn column;

  Field(String fieldName, IColumn column) {
    this.fieldName = fieldName;
    this.column = column;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public String getRemarks() {
    return column == null ? null : column.getRemarks();
  }

  @Override
  public FIELD_TYPE getType() {
    return column == null ? null : column.getType();
  }

  @Override
  public GEO_TYPE getGeoType() {
    return column == null ? null : column.getGeoType();
  }

  @Override
  public int getSrid() {
    return column == null ? 0 : column.getSrid();
  }
}

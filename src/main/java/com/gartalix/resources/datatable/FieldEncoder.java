/*
 * Maps a database field name to its outward name and reports the encoder's own name.
 */
package com.gartalix.resources.datatable;

/** 把数据库字段名编码为对外的字段名（别名） */
public interface FieldEncoder {
  String encode(String fieldInDB);

  String getFieldEncoderName();
}

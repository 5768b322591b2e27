/*
 * Turns a byte-array field into a Base64 JSON string for fastjson, and BinaryValueDeserializer
 * reads that string token back into bytes.
 */
package com.gartalix.service.config.serializer;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Base64;

public class BinaryValueSerializer implements ObjectSerializer {
	// Writes the byte array as a Base64 string; null values write nothing
	@Override
	public void write(JSONSerializer jsonSerializer, Object object,
			Object fieldName, Type type, int features) throws IOException {
		
		if (object == null)
			return;
		byte[] value = (byte[]) object;
		// For example, the bytes {1, 2, 3} are written as the string "AQID".
		jsonSerializer.write(Base64.getEncoder().encodeToString(value));
	}
}

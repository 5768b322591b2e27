package com.gartalix.service.config.serializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * Reads a fastjson string token back into the raw bytes that BinaryValueSerializer wrote.
 */
public class BinaryValueDeserializer implements ObjectDeserializer {
	// The lexer decodes the current Base64 string token into bytes
	public byte[] deserialze(DefaultJSONParser defaultJSONParser, Type type, Object fieldName) {
		return defaultJSONParser.getLexer().bytesValue();
	}
	
	public int getFastMatchToken() {
		return 0;
	}
}

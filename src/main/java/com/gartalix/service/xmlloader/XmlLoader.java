package com.gartalix.service.xmlloader;

import com.gartalix.service.exception.LoadXmlException;

import java.io.InputStream;
import java.util.List;

/**
 * XML文件加载器
 * 
 *
 * @param <T>
 */
public interface XmlLoader<T> {

	/**
	 * 加载xml信息,返回对应类型的信息
	 * 
	 * @param xml
	 * @throws LoadXmlException 
	 */
	T load(InputStream xml) throws LoadXmlException;
	
	/**
	 * 加载xml信息,返回对应类型的信息列表形式
	 * 
	 * @param xml
	 * @throws LoadXmlException
	 */
	List<T> loadList(InputStream xml) throws LoadXmlException;
	
}
